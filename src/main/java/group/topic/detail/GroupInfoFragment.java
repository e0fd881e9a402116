/*
 * Shows one group's details screen: a header with the group's name, join verification, public
 * state and admin controls, a list of members laid out four per row, and a footer for paging and
 * for quitting or dismissing. The group arrives as a parcelable argument; initView builds the
 * views, then a fresh group fetch replaces that group and member pages follow through the footer.
 * Every server call runs through the LoaderManager under its own loader id, which is destroyed
 * before each new request and again in its callback, and each callback writes back into the shared
 * group, members and views. Sub-screens for the name, members and admins report back through
 * onActivityResult, which also drives the avatar flow: picture menu, then capture or pick, then
 * crop, then upload.
 */
package group.topic.detail;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.GroupNameEditActivity;
import com.elnoren.mobile.group.ui.GroupQRCodeActivity;
import com.elnoren.mobile.group.ui.SetGroupAdminActivity;
import com.elnoren.mobile.group.ui.ViewGroupInfoFooter;
import com.elnoren.mobile.group.ui.ViewGroupInfoHeader;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.PopupManager;
import app.base2.task.TaskCallback;
import app.api.ApiUrls;
import app.anim.AnimationEndListener;
import app.attachment.convert.JoinGroupDialog;
import app.attachment.convert.TopicCacheManager;
import app.attachment.convert.DeleteMemberData;
import app.group.cache.GroupUnreadCache;
import app.ui.common.GroupInfoRequester;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import common.imageloader.ImageLoader2;
import common.imageloader.ImageLoadListener;
import app.ext.file.AppFileManager;
import app.common.file.PathUtils;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@NBSInstrumented
public class GroupInfoFragment extends Fragment implements OnClickListener {

    /**
     * Request code for the member list screen. onActivityResult routes on this and the other
     * REQUEST_ codes; all their values differ, so its if-chain and its switch never both act on
     * one code.
     */
    public static final int REQUEST_MEMBERS = 0xbffc;

    /**
     * Loader ids, one per kind of server call, so a pending request of one kind is never replaced
     * by a request of another kind. Each starter method destroys its own id before starting it
     * again.
     */
    public static final int LOADER_MEMBERS = 1;
    public static final int LOADER_JOIN = 2;
    public static final int LOADER_QUIT = 3;
    public static final int LOADER_DELETE_MEMBER = 4;
    public static final int LOADER_DISMISS = 5;
    public static final int LOADER_GROUP_INFO = 6;
    public static final int LOADER_PUBLIC = 7;
    public static final int LOADER_VERIFY_MODE = 8;

    /**
     * Members fetched per page. The next page number is derived from members.size() divided by
     * this value, so 0 to 39 loaded members ask for page 1 and 40 to 79 ask for page 2.
     */
    public static final int PAGE_SIZE = 40;
    public static final int REQUEST_EDIT_NAME = 0xff01;
    public static final int REQUEST_ADD_MEMBER = 0xff11;
    public static final int REQUEST_SET_ADMIN = 0xff31;
    public static final int REQUEST_CAPTURE_IMAGE = 0xff33;
    public static final int REQUEST_PICK_IMAGE = 0xff32;
    public static final int REQUEST_CROP = 0xff34;

    /**
     * Bounds in pixels for the square crop of a picked picture. Large pictures are cropped to
     * 1024; smaller ones are cropped to their short side, but never below 180. Camera captures
     * always use the upper bound.
     */
    public static final int MAX_AVATAR_SIZE = 1024;
    public static final int MIN_AVATAR_SIZE = 180;

    /**
     * Permissions of the current user in this group, copied from group by updateJoinButton. It
     * stays null until that method runs. It is read when setting the adapter flags and when
     * choosing between quit and dismiss.
     */
    GroupAuth groupAuth = null;
    private Activity activity;
    private LoaderManager loaderManager;
    private Bundle args;
    private View containerView;
    private Button btnLeft;
    private TextView tvTitle;
    private Button btnRight;
    private View menuView;
    private PopupWindow menuPopup;
    private View menuButtons;
    /**
     * True while the menu's slide-out animation runs, so a second close request doesn't restart
     * it.
     */
    private boolean menuAnimating;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private RelativeLayout rlContainer;
    private RelativeLayout rlMain;
    private View overlayView;
    private View loadingView;
    private View loadingView2;
    private View reloadView;

    private Group group;
    /**
     * Set after a successful join, quit or dismiss, so the host can tell that the group changed.
     */
    private boolean groupChanged;
    private TextView titleView;
    private GroupHead groupHead;

    private ListView listView;
    private ViewGroupInfoHeader header;
    private ViewGroupInfoFooter footer;
    private MemberAdapter adapter;
    /**
     * Flat list of loaded members. memberRows holds the same members grouped four per row; it is
     * the list object the adapter was built with, so it is refilled in place rather than replaced.
     */
    private List<GroupMember> members;
    private List<GroupMember[]> memberRows;
    /**
     * Totals reported by the last successful member page. Together they decide whether the footer
     * offers to load more.
     */
    private int memberTotal;
    private int pageCount;
    /**
     * Whether the adapter is in edit mode; toggleInvitePanel flips it.
     */
    private boolean invitePanelOpen;

    private GroupInfoRequester groupRequester;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Files used by the avatar flow: where the camera writes its picture, where the crop screen
     * writes its result, and then the local path of that result for upload.
     */
    private File cameraFile;
    private File cropFile;
    private String photoPath;
    private NBSTraceUnit _nbs_trace;

    /**
     * The arguments must carry the group under the key groupInfo; otherwise onCreateView closes
     * the screen.
     */
    public static GroupInfoFragment newInstance(Bundle bundle) {
        GroupInfoFragment fragment = new GroupInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Caches the activity and the loader manager. Every later step uses these fields, and the
     * fragment lifecycle runs this before onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.loaderManager = getLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each return path closes the instrumentation span opened here, which is why the end call
        // is repeated before every return.
        NBSFragmentSession.fragmentOnCreateViewBegin(GroupInfoFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment",container);
        // With no parent container there is nothing to attach to, so no view is made.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(GroupInfoFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
            return null;
        }
        AccountManager accountManager = AccountManager.getInstance();
        // A guest (no signed-in account) is sent to login and the screen closes before any group data is read.
        if (accountManager.isGuest()) {
            accountManager.handleNotLoggedIn();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(GroupInfoFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
            return null;
        }
        // Without arguments, or without a groupInfo entry, the screen has nothing to show. The
        // user sees a failure toast and the host is backed out.
        args = getArguments();
        if (args == null) {
            Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(GroupInfoFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
            return null;
        }
        group = args.getParcelable("groupInfo");
        if (group == null) {
            Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(GroupInfoFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_group_info, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupInfoFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
        return view;
    }

    /**
     * Wires the views in a fixed order. updateJoinButton needs group and fills groupAuth, which
     * the adapter flags below read. The header and footer are added before setAdapter.
     * loadGroupInfo runs last, after every view it touches exists.
     */
    private void initView(View view) {
        containerView = view.findViewById(R.id.viewContainer);

        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);

        btnLeft = (Button) view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                activity.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvTitle = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        tvTitle.setText("小组信息");

        btnRight = (Button) view.findViewById(R.id.btnRight);
        btnRight.setTextSize(14);

        // Must come before the adapter flag setup, because this call is what assigns groupAuth.
        updateJoinButton();

        rlContainer = (RelativeLayout) view.findViewById(com.gartetor.R.id.rlContainer);
        listView = (ListView) view.findViewById(R.id.lvGroupUser);
        loadingView = view.findViewById(R.id.viewLoading);
        loadingView2 = view.findViewById(R.id.viewLoading2);
        reloadView = view.findViewById(R.id.viewReload);

        initPopupMenu();

        // Header and footer views are added before setAdapter, which ListView requires on older
        // platform versions.
        header = createHeader();
        listView.addHeaderView(header);

        footer = createFooter();
        listView.addFooterView(footer);

        members = new ArrayList<>();
        memberRows = new ArrayList<>();
        adapter = new MemberAdapter(activity, memberRows);
        // Any member action from the adapter starts a server delete for that uid and position,
        // whatever the action code is. The invite toggle flips edit mode.
        adapter.setActionListener(new MemberAdapter.MemberActionListener() {
            @Override
            public void onMemberAction(String uid, int position, int action) {
                deleteMember(uid, position);
            }

            @Override
            public void onInviteToggle() {
                toggleInvitePanel();
            }
        });
        // The flags are bitwise ORs of the permission values. With values of 0 or 1, quit 1 and
        // dismiss 0 give 1, and a null groupAuth gives 0.
        adapter.setManageFlags(groupAuth == null ? 0 : (groupAuth.getQuit() | groupAuth.getDismiss()));
        adapter.setDeleteFlags(groupAuth == null ? 0 : groupAuth.getDelMem());
        listView.setAdapter(adapter);

        // Starts the fresh group fetch; member pages are requested later through the footer.
        loadGroupInfo();
    }

    /**
     * Builds the header and routes its callbacks. The name, add-member and admin screens start for
     * a result that onActivityResult handles. The QR screen starts without one. Verify, invite,
     * menu and public toggles are handled in place, and the menu callback opens the avatar picture
     * menu.
     */
    private ViewGroupInfoHeader createHeader() {
        ViewGroupInfoHeader header = new ViewGroupInfoHeader(activity);
        header.setGroupInfoHeaderListener(new ViewGroupInfoHeader.GroupInfoHeaderListener() {
            @Override
            public void onNameClick(Group group) {
                // The header passes its own group; with none there is nothing to edit.
                if (group == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                Intent intent = new Intent(activity, GroupNameEditActivity.class);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            }

            @Override
            public void onVerifyClick() {
                showVerifyModePopup();
            }

            @Override
            public void onAddMemberClick() {
                Intent intent = new Intent(activity, GroupAddMemberActivity.class);
                Bundle bundle = new Bundle();
                // The from value tells the add-member screen who opened it; it is passed as is.
                bundle.putInt("from", 1);
                bundle.putParcelable("groupInfo", group);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_ADD_MEMBER);
            }

            @Override
            public void onSetAdminClick() {
                Intent intent = new Intent(activity, SetGroupAdminActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_SET_ADMIN);
            }

            @Override
            public void onQrCodeClick() {
                Intent intent = new Intent(activity, GroupQRCodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                intent.putExtra("args", bundle);
                startActivity(intent);
            }

            @Override
            public void onToggleInvite() {
                toggleInvitePanel();
            }

            @Override
            public void onMenuClick() {
                showMenu(true);
            }

            @Override
            public void onPublicToggle(int newState) {
                updatePublicState(newState);
            }
        });
        return header;
    }

    /**
     * Built from the group passed in the arguments, before the fresh fetch; GroupInfoCallback
     * binds it again with the fetched group.
     */
    private ViewGroupInfoFooter createFooter() {
        final ViewGroupInfoFooter footer = new ViewGroupInfoFooter(activity);
        footer.setInitialState(true);
        footer.setQuitGroupBtnState(group);
        footer.bindGroup(group);
        footer.setGroupInfoFooterListener(new ViewGroupInfoFooter.GroupInfoFooterListener() {
            @Override
            public void onLoadMore() {
                loadMemberPage();
            }

            @Override
            public void onOpenMemberList() {
                openMemberList();
            }

            @Override
            public void onQuitOrDismissClick() {
                final CustomerDialog dialog = new CustomerDialog(activity);
                // The dismiss permission picks the prompt: holders are asked to dismiss the group,
                // everyone else to quit it.
                if (groupAuth != null && groupAuth.getDismiss() == 1) {
                    dialog.setMessageText("真的要解散小组吗(>﹏<)");
                } else {
                    dialog.setMessageRes(R.string.topiclist_quite);
                }
                dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(getString(com.gartetor.R.string.comment_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Permission is checked again when the user confirms, using groupAuth as
                        // it stands at that moment.
                        if (groupAuth != null && groupAuth.getDismiss() == 1) {
                            dismissGroup();
                        } else {
                            quitGroup();
                        }
                    }
                });
                dialog.show();
            }
        });
        return footer;
    }

    /**
     * Returns the app's images directory, creating it on first use. The result of mkdirs isn't
     * checked, so a failed create still returns the path.
     */
    private String getImageDirectory() {
        File dir = AppFileManager.getInstance().getDir("images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.toString();
    }

    /**
     * Reloads groupAuth from group and sets up the right title button. It is hidden when there are
     * no permissions. It becomes a join button when status_join isn't 1 and join is allowed. It
     * gets the quit or dismiss setup when status_join is 0 and quit is 1. Any other case hides it.
     */
    private void updateJoinButton() {
        groupAuth = group.getGroupAuth();
        if (groupAuth == null) {
            btnRight.setVisibility(View.GONE);
        } else if (group.getStatus_join() != 1 && groupAuth.getJoin() == 1) {//加入权限
            btnRight.setText(getString(R.string.grouplist_join));
            btnRight.setTextColor(Color.parseColor("#FF0099FF"));
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Groups with isCheck 1 need an application, so a dialog collects it; other
                    // groups are joined directly.
                    if (group.getIsCheck() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("group", group);
                        JoinGroupDialog joinDialog = JoinGroupDialog.newInstance(bundle);
                        joinDialog.setListener(new JoinGroupDialog.JoinListener() {
                            @Override
                            public void onJoinSuccess(Group group, String msg) {
                                // The dialog's group parameter hides the field, so this change
                                // goes to the group object the dialog reports back.
                                group.setCheck(0);
                                if (StringUtils3.isEmpty(msg)) {
                                    msg = getString(R.string.grouplist_apply_send);
                                }
                                ToastUtils2.showToast(activity, msg);
                            }

                            @Override
                            public void onJoinError(String errorMessage) {
                                if (StringUtils3.isEmpty(errorMessage)) {
                                    errorMessage = getString(R.string.grouplist_apply_send_failure);
                                }
                                ToastUtils2.showToast(activity, errorMessage);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onResult(TData<String> result) {

                            }

                            @Override
                            public void onRequestStart() {

                            }
                        });
                        joinDialog.show(getFragmentManager(), "tag");
                    } else {
                        joinGroup();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (group.getStatus_join() == 0 && groupAuth.getQuit() == 1) {
            if (groupAuth != null && groupAuth.getDismiss() == 1) {
                btnRight.setText(getString(R.string.grouplist_Dismiss));
            } else {
                btnRight.setText(getString(com.gartetor.R.string.grouplist_Quit));
            }
            btnRight.setTextColor(Color.parseColor("#FF999999"));
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    final CustomerDialog dialog = new CustomerDialog(activity);
                    if (groupAuth != null && groupAuth.getDismiss() == 1) {
                        dialog.setMessageText(getString(R.string.grouplist_dissolution_group));
                    } else {
                        dialog.setMessageRes(R.string.topiclist_quite);
                    }
                    dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(getString(com.gartetor.R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (groupAuth != null && groupAuth.getDismiss() == 1) {
                                dismissGroup();
                            } else {
                                quitGroup();
                            }
                        }
                    });
                    dialog.show();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.GONE);
        }
    }

    /**
     * The header's invite button is enabled only while the panel is closed. The adapter redraws
     * its rows in or out of edit mode.
     */
    public void toggleInvitePanel() {
        invitePanelOpen = !invitePanelOpen;
        header.setBtnInvitEnableState(!invitePanelOpen);
        adapter.setEditMode(invitePanelOpen);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opened for a result. The member screen reports the member count, deleted members and admin
     * changes, which onActivityResult merges under REQUEST_MEMBERS.
     */
    private void openMemberList() {
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("intent_from", 44028);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_MEMBERS);
    }

    /**
     * Two dispatch stages run in turn on the same request code. The if-chain handles the name,
     * add-member and admin screens; the switch handles the member list and the avatar steps.
     * Because the codes differ, at most one stage acts, and an early return in either stage ends
     * the method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name screen's result is used whenever it returns data, whatever the result code.
        if (requestCode == REQUEST_EDIT_NAME && data != null) {
            Bundle bundle = data.getBundleExtra("args");
            if (bundle != null) {
                Group g = bundle.getParcelable("groupInfo");
                if (g != null) {
                    group = g;

                    // 更新标题
                    header.setData(group);
                    if (titleView != null) {
                        titleView.setText(group.getName());
                    }
                }
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getBundleExtra("args");
            Group g = null;
            if (null != bundle) {
                g = bundle.getParcelable("groupInfo");
            }
            if (null == g) {
                ToastUtils2.showToast(activity, "邀请失败了");
                return;
            } else {
                group = g;
            }

            // 更新组信息
            header.setData(group);
            adapter.notifyDataSetChanged();
            // The footer is reset to a loading state with more members available.
            footer.setHasMore(true);
            footer.startLoading();
        } else if (requestCode == REQUEST_SET_ADMIN && resultCode == Activity.RESULT_OK) {
            members.clear();
            loadMemberPage();
        }


        switch (requestCode) {
            case REQUEST_MEMBERS:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("args");
                        // The group's own count is the default, so a result without member_count
                        // changes nothing.
                        int memCount = bundle.getInt("member_count", group.getMem_count());
                        List delMembers = (List) bundle.getSerializable("delMembers");
                        List setAdmins = (List) bundle.getSerializable("setAdminMembers");
                        boolean changed = false;
                        if (memCount != group.getMem_count()) {
                            group.setMem_count(memCount);
                            footer.bindGroup(group);
                        }
                        // Each deleted member removes at most one loaded entry with the same uid;
                        // uids that aren't loaded are ignored.
                        if (delMembers != null && !delMembers.isEmpty()) {
                            for (int i = 0; i < delMembers.size(); i++) {
                                for (int j = 0; j < members.size(); j++) {
                                    if (((GroupMember) delMembers.get(i)).getUid().equals(members.get(j).getUid())) {
                                        members.remove(j);
                                        changed = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Admin changes: entries with manager 1 are appended if their uid isn't
                        // loaded yet, and entries with manager 0 are removed. Any nonempty list
                        // counts as a change, even if nothing matched.
                        if (setAdmins != null && !setAdmins.isEmpty()) {
                            for (int i = 0; i < setAdmins.size(); i++) {
                                //添加成员
                                if (((GroupMember) setAdmins.get(i)).getManager() == 1) {
                                    boolean isExist = false;
                                    for (int j = 0; j < members.size(); j++) {
                                        if (((GroupMember) setAdmins.get(i)).getUid().equals(members.get(j).getUid())) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        ((List) members).add(setAdmins.get(i));
                                    }
                                } else if (((GroupMember) setAdmins.get(i)).getManager() == 0) {//删除成员
                                    for (int j = 0; j < members.size(); j++) {
                                        if (((GroupMember) setAdmins.get(i)).getUid().equals(members.get(j).getUid())) {
                                            members.remove(j);
                                            break;
                                        }
                                    }

                                }
                            }
                            changed = true;
                        }
                        // Rows are rebuilt only when something changed, since arrangeMemberRows
                        // regroups the whole list.
                        if (changed) {
                            arrangeMemberRows(members);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case REQUEST_CAPTURE_IMAGE:
                // There is no result code check; the step goes ahead whenever the capture file
                // exists. The upper size is used because the capture's size isn't measured.
                if (cameraFile != null && cameraFile.exists()) {
                    cropImage(Uri.fromFile(cameraFile).toString(), MAX_AVATAR_SIZE, REQUEST_CROP);
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                // The picture is loaded only to read its size. It is kept in neither the memory
                // nor the disk cache, and it is recycled right after measuring.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .cacheOnDisk(false)
                        .build();
                imageLoader.loadImage(uri.toString(), null, options, new ImageLoadListener() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            int newWidth;
                            // Worked crop sizes: 1200x1100 gives 1024. 1200x900 gives 900, the
                            // shorter side. 150x2000 gives 150, which is raised to 180.
                            if (w >= MAX_AVATAR_SIZE && h >= MAX_AVATAR_SIZE) {
                                newWidth = MAX_AVATAR_SIZE;
                            } else {
                                newWidth = w > h ? h : w;
                                if (newWidth < MIN_AVATAR_SIZE) {
                                    newWidth = MIN_AVATAR_SIZE;
                                }
                            }
                            bitmap.recycle();
                            cropImage(imageUri, newWidth, REQUEST_CROP);
                        }
                    }
                }, null);
                break;
            case REQUEST_CROP:
                // The cropped picture is read from cropFile, which cropImage set; data is only
                // checked for presence.
                if (data == null) {
                    return;
                }
                // Uri.fromFile gives a file URI, so the file-prefix branch below applies. A
                // content URI would instead be resolved through its _data column.
                Uri imageUri = Uri.fromFile(cropFile);
                if (imageUri == null) {
                    return;
                }
                String path = imageUri.toString();
                if (path.startsWith("content://")) {
                    String[] columns = new String[]{"_data"};
                    Cursor cursor = activity.getContentResolver().query(Uri.parse(path), columns, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int column_index = cursor.getColumnIndexOrThrow(columns[0]);
                            cursor.moveToFirst();
                            path = cursor.getString(column_index);
                        }
                        cursor.close();
                    }
                } else if (path.startsWith("file://")) {
                    path = path.substring("file://".length());
                }
                // An empty path means nothing usable came back, so the upload is not attempted.
                if (path == null || path.trim().equals("")) {
                    ToastUtils2.showToast(activity, activity.getString(R.string.message_upload_group_photo_error));
                    return;
                }
                photoPath = path;
                // The header previews the new picture while the upload runs; a failed upload
                // resets it.
                imageLoader.loadImage(Uri.fromFile(new File(photoPath)).toString(), new ImageLoadListener() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            getHeaderOf(GroupInfoFragment.this).setGroupAvatar(bitmap);
                        }
                    }
                });
                uploadGroupAvatar();
                break;
        }
    }

    /**
     * Starts the system crop action on originUri for a square of size pixels. It writes a JPEG to
     * a new timestamped file in the images directory instead of returning the bitmap in the
     * intent. The result comes back under requestCode.
     */
    private void cropImage(String originUri, int size, int requestCode) {
        String tempDir = getImageDirectory();
        if (tempDir == null) {
            Toast.makeText(activity, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }
        cropFile = new File(tempDir, System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.parse(originUri), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the media scanner to index the file; a null file is ignored.
     */
    private void scanMediaFile(File file) {
        if (file == null) {
            return;
        }
        Uri data = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
        activity.sendBroadcast(intent);
    }

    /**
     * Uploads the file at photoPath as the group logo, passing bbsid when set, else an empty
     * bbsid, along with the group id. The requester is kept in a field so the callback can check
     * whether its task was cancelled.
     */
    private void uploadGroupAvatar() {
        loadingView.setVisibility(View.VISIBLE);
        groupRequester = new GroupInfoRequester(activity);
        String bbsid = (null == group || TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid());
        groupRequester.request(this, ApiUrls.getUploadLogoUrl(bbsid, group.getId()),
                photoPath, new TaskCallback<Response<Group>>() {
                    @Override
                    public void onComplete(Response<Group> result) {
                        getLoadingViewOf(GroupInfoFragment.this).setVisibility(View.GONE);
                        // A cancelled task leaves all state unchanged, apart from the loading view
                        // hidden just above.
                        if (getGroupInfoRequesterOf(GroupInfoFragment.this).task.isCanceled()) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        if (result.isResult()) {
                            //头像保存到服务器成功
                            if (result.getData() != null) {
                                // The server's logo replaces the local one. The logo's thumbnail
                                // URL goes to the group head view when one is set.
                                getGroupOf(GroupInfoFragment.this).setLogo_img(result.getData().getLogo_img());
                                if (getGroupHeadOf(GroupInfoFragment.this) != null && getGroupOf(GroupInfoFragment.this).getLogo_img() != null) {
                                    getGroupHeadOf(GroupInfoFragment.this).setUrl(getGroupOf(GroupInfoFragment.this).getLogo_img().getLitimg());
                                }
                            }
                            // Copies the uploaded local file to the cache path derived from the
                            // new thumbnail URL, so that path already holds the picture; copy
                            // errors are swallowed.
                            if (result.getData() != null && result.getData().getLogo_img() != null) {
                                // 更新头像缓存
                                CommonUtils2.copyFileQuietly(new File(getPhotoPathOf(GroupInfoFragment.this)), new File(PathUtils
                                        .getCachePath(result.getData().getLogo_img().getLitimg())));
                            }
                            // 话题缓存失效
                            TopicCacheManager.getInstance().invalidate();
                        } else {
                            // On refusal, the crop step's header preview is undone and the server
                            // message is shown, falling back to a generic upload error.
                            getHeaderOf(GroupInfoFragment.this).resetAvatar();
                            String errorMessage = result.getMsg();
                            if (StringUtils3.isEmpty(errorMessage)) {
                                errorMessage = getActivityOf(GroupInfoFragment.this).getString(R.string.message_upload_group_photo_error);
                            }
                            ToastUtils2.showToast(activity, errorMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        getLoadingViewOf(GroupInfoFragment.this).setVisibility(View.GONE);
                        getHeaderOf(GroupInfoFragment.this).resetAvatar();
                        ToastUtils2.showToast(activity, getActivityOf(GroupInfoFragment.this).getString(R.string.message_upload_group_photo_error));
                    }
                });
    }

    /**
     * Shows or hides the picture source menu; a call that matches the current state does nothing.
     * Showing anchors the menu at the bottom of the content view's first child and registers it
     * with PopupManager. Hiding plays the slide-out first.
     */
    private void showMenu(boolean show) {
        if (show && !menuPopup.isShowing()) {
            ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
            menuPopup.showAtLocation(decorView.getChildAt(0), Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().register(menuPopup);
            menuButtons.startAnimation(slideInAnimation);
        } else if (!show && menuPopup.isShowing()) {
            // A second close request during the slide-out is ignored.
            if (menuAnimating) {
                return;
            }
            slideOutAnimation.setAnimationListener(
                    new AnimationEndListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            menuAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Dismiss is posted to the menu view's queue so it runs after the
                            // animation callback returns, not inside it.
                            getMenuButtonsOf(GroupInfoFragment.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    getPopupWindowOf(GroupInfoFragment.this).dismiss();
                                }
                            });
                            menuAnimating = false;
                        }
                    });
            menuButtons.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Builds the picture source menu once. All its buttons and the backdrop send their clicks to
     * this fragment's onClick.
     */
    private void initPopupMenu() {
        menuPopup = new PopupWindow(activity);
        menuView = LayoutInflater.from(activity).inflate(R.layout.choosemenuview, null);
        menuButtons = menuView.findViewById(R.id.menuBtns);

        menuPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable to be dismissed by outside touches and back on
        // older platform versions, so an empty one is set.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setContentView(menuView);

        Button choose_camera = (Button) menuView.findViewById(R.id.choose_camera);
        Button choose_pick = (Button) menuView.findViewById(R.id.choose_pick);
        Button choose_canncel = (Button) menuView.findViewById(R.id.choose_canncel);

        choose_camera.setOnClickListener(this);
        choose_pick.setOnClickListener(this);
        choose_canncel.setOnClickListener(this);
        // The button block also routes to onClick, where its id matches no branch. Taps on it
        // therefore don't close the menu, while taps on rlMain do.
        menuButtons.setOnClickListener(this);

        menuView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    /**
     * Handles only the menu's clicks. Each choice closes the menu, and camera and gallery also
     * start their request.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int viewId = v.getId();
        if (viewId == R.id.choose_camera) {
            openCamera();
            showMenu(false);
        } else if (viewId == R.id.choose_pick) {
            // The gallery picker replies under REQUEST_PICK_IMAGE with a content URI in data.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
            showMenu(false);
        } else if (viewId == R.id.choose_canncel) {
            showMenu(false);
        } else if (viewId == R.id.rlMain) {
            showMenu(false);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Needs both storage read and camera permission. With both, it creates a timestamped file in
     * the crop cache directory and asks the camera to write there through a FileProvider URI.
     * Otherwise it requests both permissions with request code 0 and starts no capture.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            String dir = CropImageHelper.getCropCacheDir();
            cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
            if (!cameraFile.getParentFile().exists()) {
                cameraFile.getParentFile().mkdirs();
            }
            // The authority must match a provider declared for this package, or getUriForFile
            // throws.
            Uri cameraUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".appFileProvider", cameraFile);
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra("orientation", 0);
            i.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(i, REQUEST_CAPTURE_IMAGE);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * The loader is destroyed first because initLoader with an existing id would reuse the old
     * loader and its URL. The page number comes from how many members are loaded; for example, 40
     * loaded members give page 2.
     */
    private void loadMemberPage() {
        loaderManager.destroyLoader(LOADER_MEMBERS);
        int nextPage = members.size() / PAGE_SIZE + 1;
        String url = ApiUrls.getMemberListUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(), nextPage, PAGE_SIZE);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_MEMBERS, bundle, new MemberListCallback());
    }

    /**
     * Same paging as loadMemberPage, but the URL also carries bbsid and a fixed argument of 1.
     * Results go to the same loader id and callback.
     */
    private void loadMemberPageByBbsid() {
        loaderManager.destroyLoader(LOADER_MEMBERS);
        int nextPage = members.size() / PAGE_SIZE + 1;
        String url = ApiUrls.getMemberListUrlByBbsid(group.getId(), group.getBbsid(),
                AccountManager.getInstance().getAccount().getUid(), 1, nextPage, PAGE_SIZE);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_MEMBERS, bundle, new MemberListCallback());
    }

    /**
     * Sends the new verification mode, 0 from the no-verification button or 1 from the
     * verification button. The mode is kept in the callback and applied on success.
     */
    private void updateVerifyMode(int newMode) {
        loaderManager.destroyLoader(LOADER_VERIFY_MODE);
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        String bbsid = (null == group || TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid());
        String url = ApiUrls.getUpdateVerifyModeUrl(bbsid, group.getId(), newMode);
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_VERIFY_MODE, bundle, new VerifyModeCallback(newMode));
    }

    /**
     * Shows a full-screen focusable chooser. The current isCheck value decides which option gets
     * the check mark prefix. Picking either option closes the chooser and sends the change, even
     * if it matches the current mode.
     */
    private void showVerifyModePopup() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pw_authentication_selector, null);
        final PopupWindow popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // Outside touches don't dismiss the chooser; taps on viewContainer or on cancel close it.
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        popup.showAtLocation(containerView, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().register(popup);

        Button btnNotValidate = (Button) view.findViewById(R.id.btnNotValidate);
        if (group.getIsCheck() == 0) {
            btnNotValidate.setText("√  允许任何人加入");
        } else {
            btnNotValidate.setText("允许任何人加入");
        }
        btnNotValidate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popup.dismiss();
                updateVerifyMode(0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        Button btnValidate = (Button) view.findViewById(R.id.btnValidate);
        if (group.getIsCheck() == 1) {
            btnValidate.setText("√  需要身份验证");
        } else {
            btnValidate.setText("需要身份验证");
        }
        btnValidate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popup.dismiss();
                updateVerifyMode(1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button btnCancel = (Button) view.findViewById(com.elnoren.ocr.R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Fetches fresh group info. The retry view is hidden and unhooked so it can't start a second
     * fetch while this one runs; GroupInfoCallback shows it again on failure.
     */
    private void loadGroupInfo() {
        loaderManager.destroyLoader(LOADER_GROUP_INFO);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        loadingView2.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getGroupInfoUrl(group.getId(), group.getBbsid(),
                AccountManager.getInstance().getAccount().getPuid(), 256));
        loaderManager.initLoader(LOADER_GROUP_INFO, bundle, new GroupInfoCallback());
    }

    /**
     * position is the index into members that the callback removes on success; the adapter
     * supplies it together with the uid.
     */
    private void deleteMember(String uid, int position) {
        loaderManager.destroyLoader(LOADER_DELETE_MEMBER);
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        String url = ApiUrls.getDeleteMemberUrl(group.getId(), AccountManager.getInstance().getAccount().getUid(), uid);
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_DELETE_MEMBER, bundle, new DeleteMemberCallback(position));
    }

    /**
     * The loading text is replaced here and restored in PublicToggleCallback. The parameters name
     * the group by bbsid when set, else by circleId with the group id; with a null group, neither
     * is sent.
     */
    private void updatePublicState(int newState) {
        loadingView.setVisibility(View.VISIBLE);
        TextView tvLoading = (TextView) loadingView.findViewById(R.id.tvLoading);
        tvLoading.setText(getString(R.string.loading_update_data_tip));
        loaderManager.destroyLoader(LOADER_PUBLIC);

        Bundle bundle = new Bundle();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (group != null) {
            String bbsid = group.getBbsid();
            if (!TextUtils.isEmpty(bbsid)) {
                params.add(new BasicNameValuePair("bbsid", bbsid));
            } else {
                params.add(new BasicNameValuePair("circleId", group.getId()));
            }
        }
        params.add(new BasicNameValuePair("ispublic", newState + ""));
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
        String url = ApiUrls.getUpdatePublicUrl(params);
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_PUBLIC, bundle, new PublicToggleCallback());
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Read by the host; only success callbacks for join, quit and dismiss set it in this class.
     */
    public boolean isGroupChanged() {
        return groupChanged;
    }

    public void setGroupChanged(boolean changed) {
        this.groupChanged = changed;
    }

    /**
     * The right button stays disabled until QuitGroupCallback re-enables it, so a second tap can't
     * start another request.
     */
    private void quitGroup() {
        loaderManager.destroyLoader(LOADER_QUIT);
        loadingView.setVisibility(View.VISIBLE);
        btnRight.setEnabled(false);
        Bundle bundle = new Bundle();
        String url = ApiUrls.getQuitGroupUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid());
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_QUIT, bundle, new QuitGroupCallback());
    }

    /**
     * Same pattern as quitGroup, with its own loader id and callback; the URL carries only the uid
     * and the group id.
     */
    private void dismissGroup() {
        loaderManager.destroyLoader(LOADER_DISMISS);
        loadingView.setVisibility(View.VISIBLE);
        btnRight.setEnabled(false);
        Bundle bundle = new Bundle();
        String url = ApiUrls.disbandCircleUrl(AccountManager.getInstance().getAccount().getUid(), group.getId());
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_DISMISS, bundle, new DismissGroupCallback());
    }

    /**
     * Join sends the puid rather than the uid, and an empty bbsid when none is set.
     */
    private void joinGroup() {
        loaderManager.destroyLoader(LOADER_JOIN);
        loadingView.setVisibility(View.VISIBLE);
        btnRight.setEnabled(false);
        Bundle bundle = new Bundle();
        String bbsid = (null == group || TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid());
        String url = ApiUrls.getJoinGroupUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsid);
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_JOIN, bundle, new JoinGroupCallback());
    }

    private void onGroupUpdated(Group group) {

    }

    /**
     * Called by the host after it has handled back: the picture menu, if open, is closed.
     */
    public void onBackPressed() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    public boolean isInvitePanelOpen() {
        return invitePanelOpen;
    }

    /**
     * Returns false while no overlay view is set.
     */
    public boolean isOverlayVisible() {
        return overlayView != null && overlayView.getVisibility() == View.VISIBLE;
    }

    /**
     * Ignored while no overlay view is set.
     */
    public void setOverlayVisible(boolean visible) {
        if (overlayView != null) {
            overlayView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Drops from newMembers every entry whose uid is already loaded, then appends the rest, so a
     * page that overlaps loaded members adds only the new ones. newMembers itself is modified, so
     * the caller's list loses those entries.
     */
    private void mergeMembers(List<GroupMember> newMembers) {
        for (GroupMember member : members) {
            String uid = member.getUid();
            for (int i = 0; i < newMembers.size(); i++) {
                if (StringUtils3.isEqual(uid, newMembers.get(i).getUid())) {
                    newMembers.remove(i);
                }
            }
        }
        if (!newMembers.isEmpty()) {
            members.addAll(newMembers);
        }
    }

    /**
     * Groups members into rows of four for the adapter, padding the last row with nulls. For
     * example, 10 members give 3 rows, the last holding 2 members and 2 nulls. The rows are built
     * separately and then copied into memberRows, the list the adapter holds, so the adapter sees
     * them on its next notify. Every caller passes members itself.
     */
    private void arrangeMemberRows(List<GroupMember> memberList) {
        int row = 0;
        List<GroupMember[]> rows = new ArrayList<GroupMember[]>();
        while (row * 4 < members.size()) {
            GroupMember[] item = new GroupMember[4];
            for (int i = row * 4, j = 0; i < (row + 1) * 4
                    && i < memberList.size(); i++, j++) {
                item[j] = members.get(i);
            }
            rows.add(item);
            row++;
        }

        memberRows.clear();
        memberRows.addAll(rows);
        rows.clear();
    }


    /**
     * Handles member pages: the totals update, new members merge in, the rows are rebuilt, and the
     * footer learns whether more pages remain.
     */
    private final class MemberListCallback implements LoaderManager.LoaderCallbacks<TDataList<GroupMember>> {
        @Override
        public Loader<TDataList<GroupMember>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_MEMBERS) {
                return new DataListLoader<GroupMember>(activity, args, GroupMember.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<GroupMember>> loader, TDataList<GroupMember> result) {
            // The finished loader is destroyed so the next page request builds a new one with its
            // own URL.
            getLoaderManagerOf(GroupInfoFragment.this).destroyLoader(LOADER_MEMBERS);
            getFooterOf(GroupInfoFragment.this).finishLoading();
            if (result.getResult() == 1) {
                memberTotal = result.getData().getAllCount();
                pageCount = result.getData().getPageCount();
                mergeMembers(result.getData().getList());
                if (!getMembersOf(GroupInfoFragment.this).isEmpty()) {
                    arrangeMemberRows(getMembersOf(GroupInfoFragment.this));
                    getAdapterOf(GroupInfoFragment.this).notifyDataSetChanged();
                }
                // The paging decision has three cases: nothing loaded, all of memberTotal loaded,
                // or the page count check below.
                if (getMembersOf(GroupInfoFragment.this).isEmpty()) {
                    getFooterOf(GroupInfoFragment.this).setHasMore(false);
                    getFooterOf(GroupInfoFragment.this).showEmptyText("暂无管理员");
                } else if (getMembersOf(GroupInfoFragment.this).size() >= GroupInfoFragment.this.memberTotal) {
                    getFooterOf(GroupInfoFragment.this).setHasMore(false);
                } else {
                    // Worked values: 40 loaded gives (40-40+1)/40+1 = 1, and 80 gives 2. More is
                    // offered while pageCount exceeds that number, for example pageCount 3 with 40
                    // loaded.
                    int nextPage = (getMembersOf(GroupInfoFragment.this).size() - PAGE_SIZE + 1) / PAGE_SIZE + 1;
                    if (getPageCountOf2(GroupInfoFragment.this) > nextPage) {
                        getFooterOf(GroupInfoFragment.this).setHasMore(true);
                    } else {
                        getFooterOf(GroupInfoFragment.this).setHasMore(false);
                    }
                }
            } else {
                String errorMessage = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = getActivityOf(GroupInfoFragment.this).getString(R.string.exception_data_get_error);
                }
                ToastUtils2.showToast(activity, errorMessage);
                // On failure the footer still offers to load more, so the user can retry.
                getFooterOf(GroupInfoFragment.this).setHasMore(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<GroupMember>> loader) {
        }
    }

    /**
     * Applies a fresh group fetch, or offers a retry when it fails.
     */
    private final class GroupInfoCallback implements LoaderManager.LoaderCallbacks<TData<Group>> {
        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_GROUP_INFO) {
                return new DepDataLoader<Group>(activity, args, Group.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            getLoadingView2Of(GroupInfoFragment.this).setVisibility(View.GONE);
            getLoaderManagerOf(GroupInfoFragment.this).destroyLoader(LOADER_GROUP_INFO);
            if (data.getResult() == 1) {
                Group groupInfo = data.getData();
                // The fetched group takes the permissions of the current one, so groupAuth keeps
                // what the arguments carried.
                if (null != getGroupOf(GroupInfoFragment.this) && null != groupInfo) {
                    groupInfo.setGroupAuth(getGroupOf(GroupInfoFragment.this).getGroupAuth());
                }
                // If the response carries no data, the current group is kept.
                if (null != groupInfo) {
                    group = groupInfo;
                }
                // With group replaced, the title button, header and footer are all rebound, and
                // the footer starts loading.
                triggerUpdateJoinButton(GroupInfoFragment.this);
                getHeaderOf(GroupInfoFragment.this).setData(getGroupOf(GroupInfoFragment.this));
                getFooterOf(GroupInfoFragment.this).setQuitGroupBtnState(getGroupOf(GroupInfoFragment.this));
                getFooterOf(GroupInfoFragment.this).bindGroup(getGroupOf(GroupInfoFragment.this));
                getFooterOf(GroupInfoFragment.this).startLoading();
            } else {
                // On failure a tappable retry view appears and calls loadGroupInfo again.
                getReloadViewOf(GroupInfoFragment.this).setVisibility(View.VISIBLE);
                getReloadViewOf(GroupInfoFragment.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        triggerLoadGroupInfo(GroupInfoFragment.this);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                String errorMessage = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = "小组信息获取失败";
                }
                ToastUtils2.showToast(activity, errorMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {
        }
    }

    /**
     * On success, marks the group changed and clears the cached topics and the group's unread
     * marks. It then updates the join state and member count and finishes the activity with isQuit
     * true in a data bundle. The button and loading view are restored first in every outcome.
     */
    private final class QuitGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_QUIT) {
                return new DepDataLoader<String>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getLoaderManagerOf(GroupInfoFragment.this).destroyLoader(LOADER_QUIT);
            getLoadingViewOf(GroupInfoFragment.this).setVisibility(View.GONE);
            getRightButtonOf(GroupInfoFragment.this).setEnabled(true);
            if (data.getResult() == 1) {
                setGroupChangedOf(GroupInfoFragment.this, true);
                // 话题列表缓存失效
                TopicCacheManager.getInstance().invalidate();
                // 退出小组后，移除小组新消息
                GroupUnreadCache.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid()).remove(getGroupOf(GroupInfoFragment.this).getBbsid());
                getGroupOf(GroupInfoFragment.this).setStatus_join(0);
                getGroupOf(GroupInfoFragment.this).setMem_count(getGroupOf(GroupInfoFragment.this).getMem_count() - 1);
                ToastUtils2.showToast(activity, data.getMsg());

                triggerGroupUpdated(GroupInfoFragment.this, getGroupOf(GroupInfoFragment.this));

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                String errorMessage = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = getActivityOf(GroupInfoFragment.this).getString(R.string.message_quit_group_error);
                }
                ToastUtils2.showToast(activity, errorMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Mirrors QuitGroupCallback on success and also reports isQuit true to the caller; the failure
     * message differs.
     */
    private final class DismissGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DISMISS) {
                return new DepDataLoader<String>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getLoaderManagerOf(GroupInfoFragment.this).destroyLoader(LOADER_DISMISS);
            getLoadingViewOf(GroupInfoFragment.this).setVisibility(View.GONE);
            getRightButtonOf(GroupInfoFragment.this).setEnabled(true);
            if (data.getResult() == 1) {
                setGroupChangedOf(GroupInfoFragment.this, true);
                // 话题列表缓存失效
                TopicCacheManager.getInstance().invalidate();
                // 移除小组新消息
                GroupUnreadCache.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid()).remove(getGroupOf(GroupInfoFragment.this).getBbsid());
                getGroupOf(GroupInfoFragment.this).setStatus_join(1);
                getGroupOf(GroupInfoFragment.this).setMem_count(getGroupOf(GroupInfoFragment.this).getMem_count() - 1);
                ToastUtils2.showToast(activity, data.getMsg());

                triggerGroupUpdated(GroupInfoFragment.this, getGroupOf(GroupInfoFragment.this));

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                String errorMessage = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = getActivityOf(GroupInfoFragment.this).getString(R.string.message_dismiss_group_error);
                }
                ToastUtils2.showToast(activity, errorMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * On success, updates the join state and member count, inserts and updates the group in the
     * topic cache, then backs out of the screen.
     */
    private final class JoinGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_JOIN) {
                return new DepDataLoader<String>(getActivity(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getLoaderManagerOf(GroupInfoFragment.this).destroyLoader(LOADER_JOIN);
            getLoadingViewOf(GroupInfoFragment.this).setVisibility(View.GONE);
            getRightButtonOf(GroupInfoFragment.this).setEnabled(true);
            if (data.getResult() == 1) {
                setGroupChangedOf(GroupInfoFragment.this, true);
                getGroupOf(GroupInfoFragment.this).setStatus_join(1);
                getGroupOf(GroupInfoFragment.this).setMem_count(getGroupOf(GroupInfoFragment.this).getMem_count() + 1);
                Toast.makeText(getActivityOf(GroupInfoFragment.this), data.getMsg(), Toast.LENGTH_SHORT).show();

                // 加入小组后，本地进行缓存更新
                TopicCacheManager.getInstance().insertGroup(getGroupOf(GroupInfoFragment.this));
                TopicCacheManager.getInstance().updateGroup(getGroupOf(GroupInfoFragment.this));

                getActivityOf(GroupInfoFragment.this).onBackPressed();
            } else {
                String errorMessage = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = "加入失败了";
                }
                Toast.makeText(getActivityOf(GroupInfoFragment.this), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * On success, flips isShow locally rather than reading it back, then notifies the cache. On
     * failure, the header is rebound to the unchanged group so its toggle shows the stored state
     * again. In both cases the loading view is hidden and its text reset.
     */
    private final class PublicToggleCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_PUBLIC) {
                return new DepDataLoader<String>(getActivityOf(GroupInfoFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getLoaderManagerOf(GroupInfoFragment.this).destroyLoader(LOADER_PUBLIC);
            if (data.getResult() == 1) {
                getGroupOf(GroupInfoFragment.this).setIsShow(getGroupOf(GroupInfoFragment.this).getIsShow() == 1 ? 0 : 1);
                TopicCacheManager.getInstance().notifyGroupChanged(getGroupOf(GroupInfoFragment.this), NotifyFrom.GROUPINFO);// 通知缓存更新
                ToastUtils2.showToast(getActivityOf(GroupInfoFragment.this), data.getMsg());
                getHeaderOf(GroupInfoFragment.this).setData(getGroupOf(GroupInfoFragment.this));
            } else {
                getHeaderOf(GroupInfoFragment.this).setData(getGroupOf(GroupInfoFragment.this));
                String errMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errMsg)) {
                    errMsg = "修改失败了";
                }
                ToastUtils2.showToast(getActivityOf(GroupInfoFragment.this), errMsg);
            }
            getLoadingViewOf(GroupInfoFragment.this).setVisibility(View.GONE);
            TextView tvLoading = (TextView) getLoadingViewOf(GroupInfoFragment.this).findViewById(R.id.tvLoading);
            tvLoading.setText("努力加载中...");
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Holds the index of the member to drop once the server confirms the delete.
     */
    private final class DeleteMemberCallback implements LoaderManager.LoaderCallbacks<TData<DeleteMemberData>> {
        int position;

        public DeleteMemberCallback(int position) {
            this.position = position;
        }

        @Override
        public Loader<TData<DeleteMemberData>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DELETE_MEMBER) {
                return new DepDataLoader<>(getActivityOf(GroupInfoFragment.this), args, DeleteMemberData.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<DeleteMemberData>> loader, TData<DeleteMemberData> data) {
            getLoaderManagerOf(GroupInfoFragment.this).destroyLoader(LOADER_DELETE_MEMBER);
            getLoadingViewOf(GroupInfoFragment.this).setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // Removes the member only when position is in range; for example, position 3 needs
                // at least 4 loaded members. If it is out of range, the local list and count stay
                // as they are.
                if (getMembersOf(GroupInfoFragment.this) != null && !getMembersOf(GroupInfoFragment.this).isEmpty() && (getMembersOf(GroupInfoFragment.this).size() >= position + 1)) {
                    getMembersOf(GroupInfoFragment.this).remove(position);
                    triggerArrangeMembers(GroupInfoFragment.this, getMembersOf(GroupInfoFragment.this));
                    ToastUtils2.showToast(getActivityOf(GroupInfoFragment.this), data.getMsg());
                    //更新成员数
                    int memberCount = getGroupOf(GroupInfoFragment.this).getMem_count();
                    getGroupOf(GroupInfoFragment.this).setMem_count(memberCount - 1);
                    getHeaderOf(GroupInfoFragment.this).setData(getGroupOf(GroupInfoFragment.this));
                    getAdapterOf(GroupInfoFragment.this).notifyDataSetChanged();
                }
            } else {
                String errorMessage = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = "删除失败了";
                }
                ToastUtils2.showToast(getActivityOf(GroupInfoFragment.this), errorMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<DeleteMemberData>> loader) {
        }
    }

    /**
     * Holds the requested mode so success can store it in the group; on failure the group keeps
     * its old mode.
     */
    private final class VerifyModeCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        private int verifyMode;

        public VerifyModeCallback(int verifyMode) {
            this.verifyMode = verifyMode;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_VERIFY_MODE) {
                return new DepDataLoader<>(getActivityOf(GroupInfoFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            getLoadingViewOf(GroupInfoFragment.this).setVisibility(View.GONE);
            getLoaderManagerOf(GroupInfoFragment.this).destroyLoader(LOADER_VERIFY_MODE);
            if (data.getResult() == 1) {
                getGroupOf(GroupInfoFragment.this).setIsCheck(verifyMode);
                String errorMessage = data.getMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = "验证方式修改成功";
                }
                ToastUtils2.showToast(getActivityOf(GroupInfoFragment.this), errorMessage);
                getHeaderOf(GroupInfoFragment.this).setData(getGroupOf(GroupInfoFragment.this));
            } else {
                String errorMessage = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMessage)) {
                    errorMessage = "验证方式修改失败";
                }
                ToastUtils2.showToast(getActivityOf(GroupInfoFragment.this), errorMessage);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Static accessors used by the inner callbacks; each one returns a field or forwards a call
     * unchanged.
     */
    private static Activity getActivityOf(GroupInfoFragment fragment) {
        return fragment.activity;
    }

    private static LoaderManager getLoaderManagerOf(GroupInfoFragment fragment) {
        return fragment.loaderManager;
    }

    private static View getLoadingViewOf(GroupInfoFragment fragment) {
        return fragment.loadingView;
    }

    private static View getLoadingView2Of(GroupInfoFragment fragment) {
        return fragment.loadingView2;
    }

    private static Button getRightButtonOf(GroupInfoFragment fragment) {
        return fragment.btnRight;
    }

    private static ViewGroupInfoHeader getHeaderOf(GroupInfoFragment fragment) {
        return fragment.header;
    }

    private static ViewGroupInfoFooter getFooterOf(GroupInfoFragment fragment) {
        return fragment.footer;
    }

    private static int getPageCountOf2(GroupInfoFragment fragment) {
        return fragment.pageCount;
    }

    private static List getMembersOf(GroupInfoFragment fragment) {
        return fragment.members;
    }

    private static MemberAdapter getAdapterOf(GroupInfoFragment fragment) {
        return fragment.adapter;
    }

    private static void triggerUpdateJoinButton(GroupInfoFragment fragment) {
        fragment.updateJoinButton();
    }

    private static View getReloadViewOf(GroupInfoFragment fragment) {
        return fragment.reloadView;
    }

    private static void triggerLoadGroupInfo(GroupInfoFragment fragment) {
        fragment.loadGroupInfo();
    }

    /**
     * Returns the value it stored.
     */
    private static boolean setGroupChangedOf(GroupInfoFragment fragment, boolean groupChanged) {
        fragment.groupChanged = groupChanged;
        return groupChanged;
    }

    private static void triggerGroupUpdated(GroupInfoFragment fragment, Group group) {
        fragment.onGroupUpdated(group);
    }

    private static Group getGroupOf(GroupInfoFragment fragment) {
        return fragment.group;
    }

    private static GroupHead getGroupHeadOf(GroupInfoFragment fragment) {
        return fragment.groupHead;
    }

    private static GroupInfoRequester getGroupInfoRequesterOf(GroupInfoFragment fragment) {
        return fragment.groupRequester;
    }

    private static String getPhotoPathOf(GroupInfoFragment fragment) {
        return fragment.photoPath;
    }

    private static View getMenuButtonsOf(GroupInfoFragment fragment) {
        return fragment.menuButtons;
    }

    private static PopupWindow getPopupWindowOf(GroupInfoFragment fragment) {
        return fragment.menuPopup;
    }

    private static void triggerArrangeMembers(GroupInfoFragment fragment, List memberList) {
        fragment.arrangeMemberRows(memberList);
    }

    /**
     * These lifecycle overrides wrap the super call in instrumentation begin and end calls and
     * otherwise keep the default behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(GroupInfoFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(GroupInfoFragment.class.getName());
        return;
    }

    @Override
    public void onStart(){
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupInfoFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupInfoFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupInfoFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupInfoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupInfoFragment.class.getName(),"com.elnoren.mobile.group.ui.GroupInfoFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupInfoFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupInfoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


}
