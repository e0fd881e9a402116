/*
 * Manages one group: it loads the group's details and member list through GroupViewModel, shows
 * settings and permission summaries, and sends each settings switch change to the server. The
 * group arrives as the "group" intent extra, and loadGroupInfo replaces it with the server copy;
 * refreshGroupView then binds text, row visibility and switch states, with the groupAuth flags
 * deciding which rows and actions appear. Each switch feeds checkedChangeListener, whose toggle
 * method sends the flipped value and, through LoadingResultObserver, either stores the new value
 * on group or restores every switch with initCheckedStatus. Sub-screens for name, speakers,
 * permissions, members and group chat report back through onActivityResult, which patches group or
 * reloads it. Quitting or dismissing sends refresh broadcasts, drops the group from GroupManager
 * and finishes with an "isQuit" result.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.GroupViewModel;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.lifecycle.ActivityLauncher;
import app.net.Resource2;
import app.cache.store.Logger2;
import app.datalist.ListRequestCodes;
import group.topic.detail.GroupMemberAdapter3;
import group.topic.detail.GroupProfileFragment;
import group.topic.detail.GroupQrCodeDialog;
import group.topic.model.CountHolder;
import group.topic.model.GroupInfoHolder;
import group.topic.model.StateHolder;
import group.topic.model.TextIdHolder;
import errors.ErrorMessages;
import app.list.KeyboardAwareActivity;
import app.startup.api.AttachmentConverter;
import app.course.track.GroupLogger;
import app.contacts.person.AllContactNewFragment2;
import app.mine.info.ProfileIntents;
import app.swipeback.AppContext;
import app.swipeback.view.ViewUtils2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 小组管理
 */
@NBSInstrumented
public class GroupManageActivity extends KeyboardAwareActivity implements View.OnClickListener {
    /**
     * Log tag for every log call in this class, including the static nested LoadingResultObserver,
     * which can use it because it is a static constant.
     */
    public static final String TAG = "GroupManageActivity";
    /**
     * Both openMemberPicker and openMemberList start their screens with this code, so an OK result
     * from either one clears and reloads the member list.
     */
    public static final int REQ_CODE_SELECT_MEMBER = 61411;    //添加小组成员
    public static final int REQ_CODE_PERMISSION = 61218;    //小组权限设置
    public static final int REQ_CODE_SELECT_GROUP = 61408;     //修改小组名称
    /**
     * Request code for openShareTarget; an OK result makes this screen also finish with RESULT_OK.
     */
    public static final int RCODE_SHARE_TARGET = 35200;
    public static final int REQ_CODE_MEMBER_DETAIL = 61419;     //成员详情
    /**
     * Request code for startCreateChat; the result's "data" bundle may carry a "groupChatId" that
     * is stored on group.
     */
    public static final int REQ_CODE_SELECT_GROUPCHAT = 61416;     //群聊设置
    /**
     * Request code for openSpeakSetting; an OK result carries a "groupInfo" group that replaces
     * the field and is then reloaded from the server.
     */
    public static final int REQ_CODE_SELECT_SPEAKER = 65077;     //发言人设置
    public CToolbar toolbar;
    /**
     * Created in onCreate before any load; each request returns LiveData observed with this
     * activity as lifecycle owner, so callbacks stop when the screen is destroyed.
     */
    public GroupViewModel viewModel;
    /**
     * Shown while any request reports loading and hidden again on its success or error.
     */
    public View viewLoading;
    /**
     * Starts as the intent extra and is replaced whole by loadGroupInfo and the speaker result.
     * Toggle methods change its fields only after the server confirms, so it holds the last
     * confirmed state that initCheckedStatus restores the switches from.
     */
    public Group group;
    /**
     * Permission flags, each compared against 1. Assigned by bindGroupData and loadGroupInfo, and
     * set to a fresh default object when group is null; they pick dismiss or quit, which rows
     * appear and how the invite code is shown.
     */
    public GroupAuth groupAuth;

    public RelativeLayout rlName;               // rlName 名字
    public RelativeLayout rlGroupZr;               // rlGroup_zr
    public RelativeLayout rlGroupSetting;               // rlGroupSetting 小组设置
    public RelativeLayout rlCloudStorage;               // rl_group_cloudstorage
    public RelativeLayout rlSpeakersSet;               //rl_speakers_set 发言人设置
    public RelativeLayout rlPermissionSet;               //rl_permission_set  权限设置
    public RelativeLayout rlQRCodeSwitch;               //rlQRCodeSwitch;
    public RelativeLayout rlQRCodeSlide;               //rlQRCodeSlide 显示邀请码
    public GroupAvatar ivAvatar;               // ivAvatar 小组头像
    public RelativeLayout rlGroupNotify;               // rlGroupChating_notify 发小组通知
    public RelativeLayout rlGroupRank;               // rlGroupSetting_tj 小组排行
    public SwitchButton cbQRCodeSwitch;               // 群二维码开关 cbQRCodeSwitch
    public SwitchButton cbCloudStorage;               //提交同步话题到圈子云盘 cbCheckTopic_cloudstorage
    public SwitchButton cbGroupChat;               // cbCheckTopic_groupchat
    public SwitchButton cbPublicSwitch;               // cbPublicSwitch 小组公开
    public SwitchButton cbValidateSwitch;               // 是否验证开关 cbValidateSwitch
    public SwitchButton cbCheckTopic;                 // 话题审核开关 cbCheckTopic
    public SwitchButton cbCheckTopicReply;                 // 回复审核开关 cbCheckTopicReply
    public SwitchButton cbDeleteCause;                 // 删除原因显示开关 cbCheckTopic_delete_cause
    public TextView btnQuit;               // 退出或解散小组按钮 btnQuit
    public LinearLayout llGroupSettingContent;              // 小组设置内容布局
    public LinearLayout llPermissionSetting;              // 权限设置
    public LinearLayout llPermissionSettingContent;              // 权限设置内容
    public LinearLayout llMemberTitle;              // ll_member_title 小组成员 标题
    public ImageView ivPermissionSetting;               // iv_permission_setting 权限设置图片
    public TextView tvName;               // tvName 群组名
    public TextView tvGroupIntroduce;               // 群组简介
    public TextView tvNameArrow;               // tvNameArrow >
    public TextView tvGroupSetting;               // 小组设置
    public TextView tvMemberCount;               // 成员数量
    public TextView tvSwitchQRCodeText;               // tvSwitchQRCodeText 邀请码
    public TextView tvSpeakersContent;               // 发言人设置内容
    public TextView tvSpeakerNo;               // 发言人未设置
    public TextView tvPermissionSet;               // tv_permission_set
    public TextView tvPermissionContent;               // 部分权限
    public TextView tvPermissionNo;               // 无部分权限
    public TextView tvLabQRCodeSlide;
    public TextView tvSlideQRCodeText;               //tvSlideQRCodeText

    public RecyclerView rvMembers;
    /**
     * Created in initToolbar, so any code touching it must run after that call.
     */
    public GroupMemberAdapter3 memberAdapter;
    /**
     * Page size sent to the server and also the divisor that turns the loaded count into a page
     * number in loadMembers.
     */
    public int pageSize = 5;
    /**
     * Paging cursor returned with each page and sent back with the next request; emptied for page
     * 1 and by clearMemberData.
     */
    public String lastId;
    public String lastJoinTime;
    /**
     * Every loaded page appended in order; its size drives the page number, the member count label
     * and the preview.
     */
    public List<GroupMember> members = new ArrayList<>();
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracing(GroupManageActivity.class.getName());
        super.onCreate(bundle);
        setContentView(R.layout.activity_group_manage);
        // The view model must exist before initToolbar runs, because loadGroupInfo, called from
        // there, returns early when viewModel is null.
        viewModel = ViewModelProviders.of(this).get(GroupViewModel.class);
        // Order matters: initView binds the fields every later step uses, initToolbar reads the
        // group extra and creates memberAdapter, initListener then attaches to memberAdapter, and
        // startLoadMembers needs group. Running initListener first would find memberAdapter null,
        // and loading members first would return early on a null group.
        initView();
        initToolbar();
        initListener();
        startLoadMembers();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // Later code calls methods on these views directly, so each id looked up here must exist
        // in activity_group_manage.
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        viewLoading = findViewById(R.id.viewLoading);
        rlName = (RelativeLayout) findViewById(R.id.rlName);
        tvName = (TextView) findViewById(R.id.tvName);
        tvMemberCount = (TextView) findViewById(R.id.tv_member_count);
        llMemberTitle = (LinearLayout) findViewById(R.id.ll_member_title);
        rlGroupZr = (RelativeLayout) findViewById(R.id.rlGroup_zr);
        rvMembers = (RecyclerView) findViewById(R.id.recyclerView);
        rlQRCodeSwitch = (RelativeLayout) findViewById(R.id.rlQRCodeSwitch);
        tvSpeakersContent = (TextView) findViewById(R.id.tv_speakers_content);
        tvPermissionNo = (TextView) findViewById(R.id.tv_permission_no);
        tvPermissionSet = (TextView) findViewById(R.id.tv_permission_set);
        rlPermissionSet = (RelativeLayout) findViewById(R.id.rl_permission_set);
        tvSpeakerNo = (TextView) findViewById(R.id.tv_speaker_no);
        ivAvatar = (GroupAvatar) findViewById(R.id.ivAvatar);
        cbPublicSwitch = (SwitchButton) findViewById(R.id.cbPublicSwitch);
        rlCloudStorage = (RelativeLayout) findViewById(R.id.rl_group_cloudstorage);
        cbCloudStorage = (SwitchButton) findViewById(R.id.cbCheckTopic_cloudstorage);
        cbQRCodeSwitch = (SwitchButton) findViewById(R.id.cbQRCodeSwitch);
        tvSlideQRCodeText = (TextView) findViewById(R.id.tvSlideQRCodeText);
        rlQRCodeSlide = (RelativeLayout) findViewById(R.id.rlQRCodeSlide);
        tvLabQRCodeSlide = (TextView) findViewById(R.id.tvLabQRCodeSlide);
        rlSpeakersSet = (RelativeLayout) findViewById(R.id.rl_speakers_set);
        cbCheckTopicReply = (SwitchButton) findViewById(R.id.cbCheckTopicReply);
        cbGroupChat = (SwitchButton) findViewById(R.id.cbCheckTopic_groupchat);
        rlGroupSetting = (RelativeLayout) findViewById(R.id.rlGroupSetting);
        llGroupSettingContent = (LinearLayout) findViewById(R.id.ll_group_setting_content);
        llPermissionSetting = (LinearLayout) findViewById(R.id.ll_permission_setting);
        llPermissionSettingContent = (LinearLayout) findViewById(R.id.ll_permission_setting_content);
        ivPermissionSetting = (ImageView) findViewById(R.id.iv_permission_setting);
        tvGroupSetting = (TextView) findViewById(R.id.tvGroupSetting);
        tvGroupIntroduce = (TextView) findViewById(R.id.tvGroupIntroduct_admin);
        tvNameArrow = (TextView) findViewById(R.id.tvNameArrow);
        tvSwitchQRCodeText = (TextView) findViewById(R.id.tvSwitchQRCodeText);
        cbValidateSwitch = (SwitchButton) findViewById(R.id.cbValidateSwitch);
        cbDeleteCause = (SwitchButton) findViewById(R.id.cbCheckTopic_delete_cause);
        rlGroupNotify = (RelativeLayout) findViewById(R.id.rlGroupChating_notify);
        cbCheckTopic = (SwitchButton) findViewById(R.id.cbCheckTopic);
        rlGroupRank = (RelativeLayout) findViewById(R.id.rlGroupSetting_tj);
        tvPermissionContent = (TextView) findViewById(R.id.tv_permission_content);
        btnQuit = (TextView) findViewById(R.id.btnQuit);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);//统计点击事件
        // Only views registered in initListener or updateQrCodeSlide reach this handler; an id
        // matching no branch does nothing.
        int i = v.getId();
        if (i == R.id.rlGroupSetting_tj) {
            openRankPage();
        } else if (i == R.id.rlGroupSetting) {
            toggleGroupSetting();

        } else if (i == R.id.rlGroup_zr) {
            openShareTarget();

        } else if (i == R.id.rlGroupChating_notify) {
            openNoticeEditor();

        } else if (i == R.id.ll_permission_setting) {
            togglePermissionContent();

        } else if (i == R.id.rl_speakers_set) {
            openSpeakSetting();

        } else if (i == R.id.btnQuit) {
            onQuitClicked();

        } else if (i == R.id.rl_permission_set) {
            openPermissionSet();

        } else if (i == R.id.ll_member_title) {
            openMemberList();

        } else if (i == R.id.rlQRCodeSlide || i == R.id.tvSwitchQRCodeText) {
            showQrCode();
        }
        NBSActionInstrumentation.onClickEventExit();//统计点击事件
    }

    private void showQrCode() {
        // Without a QR image there is nothing to show, so no dialog opens.
        if (StringUtils3.isNullOrEmpty(group.getQrcode_img())) {
            return;
        }
        GroupQrCodeDialog dialog = new GroupQrCodeDialog(this);
        dialog.setGroup(group);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void openRankPage() {
        GroupLogger.logGroupManage(1);
        String url = group.getRankUrl();
        // An empty rank URL means the click does nothing beyond the log call.
        if (!StringUtils3.isEmpty(url)) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(0);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    private void openNoticeEditor() {
        // Preselects this group as the only notice receiver, and canChangeReceiver false keeps the
        // editor from changing it.
        SelPersonInfo info = new SelPersonInfo();
        List<Group> list = new ArrayList<>();
        list.add(group);
        info.list_group.addAll(list);
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", info);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromGroupNotice);
        // The tag joins a fixed prefix with the group id, so id "123" gives "circleId123".
        intent.putExtra("tag", "circleId" + group.getId());
        startActivity(intent);
    }

    private void openSpeakSetting() {
        Logger2.getLogger().getWriter().info(TAG, "onClickSpeakSet...");
        Bundle data = new Bundle();
        data.putParcelable("groupInfo", group);
        // The result comes back under REQ_CODE_SELECT_SPEAKER and carries the updated group as
        // "groupInfo".
        GroupSpeaksSettingActivity.start(this, data, REQ_CODE_SELECT_SPEAKER);
    }

    private void openPermissionSet() {
        Logger2.getLogger().getWriter().info(TAG, "onClickPermissionSet...");
        Intent permissionIntent = new Intent(this, GroupPermissionActivity.class);
        permissionIntent.putExtra("group", group);
        // On an OK result onActivityResult reloads the group from the server instead of reading
        // any returned data.
        startActivityForResult(permissionIntent, REQ_CODE_PERMISSION);
    }

    private void openShareTarget() {
        Bundle args = new Bundle();
        args.putInt("from", 9);
        args.putParcelable("group", group);
        // The result returns under RCODE_SHARE_TARGET.
        ActivityLauncher.launch(this, GroupProfileFragment.class, args, RCODE_SHARE_TARGET);
    }

    private void togglePermissionContent() {
        // Flips the section and swaps the icon, mission_group_close while expanded and
        // mission_group_open while collapsed, so the icon follows the state after each click.
        if (llPermissionSettingContent.getVisibility() == View.VISIBLE) {
            ViewUtils2.setVisible(llPermissionSettingContent, false);
            ivPermissionSetting.setImageResource(R.drawable.mission_group_open);
        } else {
            ViewUtils2.setVisible(llPermissionSettingContent, true);
            ivPermissionSetting.setImageResource(R.drawable.mission_group_close);
        }
    }

    private void toggleGroupSetting() {
        // Same flip as togglePermissionContent, with the icon set as the left compound drawable of
        // the title text.
        if (llGroupSettingContent.getVisibility() == View.VISIBLE) {
            ViewUtils2.setVisible(llGroupSettingContent, false);
            tvGroupSetting.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);
        } else {
            ViewUtils2.setVisible(llGroupSettingContent, true);
            tvGroupSetting.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_close, 0, 0, 0);
        }
    }

    private void clearMemberData() {
        // Emptying both the cursor and the list makes the next loadMembers compute page 1 and
        // start from the top.
        Logger2.getLogger().getWriter().info(TAG, "clearMemberData...");
        lastJoinTime = "";
        lastId = "";
        members.clear();
    }

    private void onQuitClicked() {
        // Only a dismiss flag of exactly 1 disbands the group; a missing auth or any other value
        // leaves the user quitting. refreshGroupView labels the button with the same test.
        if (groupAuth != null && groupAuth.getDismiss() == 1) {
            //解散小组
            dismissGroup();
        } else {
            quitGroup();
        }
    }

    private void dismissGroup() {
        Logger2.getLogger().getWriter().info(TAG, "dismissGroup");
        // Without a group or view model there is no id to send, so nothing happens.
        if (group == null || viewModel == null) {
            return;
        }
        viewModel.fetchResourceRecords(group.getId()).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                // The server message is toasted on every success, but the follow-up steps run only
                // when the result code is 1; other codes leave the screen open.
                if (result.isSuccess()) {
                    Logger2.getLogger().getWriter().info(TAG, "dismissGroup isSuccessful");
                    ViewUtils2.setVisibility(viewLoading, View.GONE);
                    ToastUtils2.showToast(AppContext.getContext(), result.data.getMessage());
                    if (result.data.getResult() == 1) {
                        // Both refresh broadcasts are sent before the group is dropped from
                        // GroupManager.
                        sendSupermarketRefresh();
                        sendMapRefresh();

                        GroupManager.getInstance(GroupManageActivity.this).removeGroup(GroupManageActivity.this, group);
                        //刷新界面
                        group.setStatus_join(1);
                        group.setMem_count(group.getMem_count() - 1);
                        Intent data = new Intent();
                        Bundle bdata = new Bundle();
                        bdata.putBoolean("isQuit", true);
                        data.putExtra("data", bdata);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else if (result.isError()) {
                    ViewUtils2.setVisibility(viewLoading, View.GONE);
                    Logger2.getLogger().getWriter().info(TAG, "loadGroup e=" + result.toString());
                    ToastUtils2.showToast(AppContext.getContext(), ErrorMessages.toUserMessage(result.error));
                } else if (result.isLoading()) {
                    ViewUtils2.setVisibility(viewLoading, View.VISIBLE);
                }
            }
        });
    }

    private void quitGroup() {
        Logger2.getLogger().getWriter().info(TAG, "quitGroup");
        if (group == null || viewModel == null) {
            return;
        }
        // Quit uses its own parameter builder, which falls back to uid when the account has no
        // puid.
        Map<String, String> params = buildQuitParams();

        viewModel.fetchGroupMap(params).observe(this, new Observer<Resource2<TData>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData> result) {
                if (result.isSuccess()) {
                    ViewUtils2.setVisibility(viewLoading, View.GONE);
                    ToastUtils2.showToast(AppContext.getContext(), result.data.getMsg());
                    Logger2.getLogger().getWriter().info(TAG, "quitGroup isSuccessful");
                    if (result.data.getResult() == 1) {
                        //刷新服务圈界面
                        sendSupermarketRefresh();
                        //刷新地图
                        sendMapRefresh();
                        GroupManager.getInstance(GroupManageActivity.this).removeGroup(GroupManageActivity.this, group);
                        // Besides dropping the group, quitting posts a GroupInfoHolder for it on
                        // the EventBus and asks GroupManager for a REFRESH load.
                        EventBus.getDefault().post(new GroupInfoHolder(group));
                        GroupManager.getInstance(GroupManageActivity.this).load(GroupManageActivity.this, GroupManager.LoadMode.REFRESH);


                        //刷新界面
                        group.setStatus_join(0);
                        group.setMem_count(group.getMem_count() - 1);
                        Intent data = new Intent();
                        Bundle bdata = new Bundle();
                        bdata.putBoolean("isQuit", true);
                        data.putExtra("data", bdata);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else if (result.isError()) {
                    ViewUtils2.setVisibility(viewLoading, View.GONE);
                    Logger2.getLogger().getWriter().info(TAG, "loadGroup e=" + result.toString());
                    ToastUtils2.showToast(AppContext.getContext(), ErrorMessages.toUserMessage(result.error));
                } else if (result.isLoading()) {
                    ViewUtils2.setVisibility(viewLoading, View.VISIBLE);
                }
            }
        });
    }

    private void sendSupermarketRefresh() {
        // The intent carries only an action and no extras; any receiver registered for this action
        // string is notified.
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        sendBroadcast(intent);
    }

    private void sendMapRefresh() {
        // Same action-only broadcast, with a different action string.
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        sendBroadcast(intent);
    }

    private Map buildQuitParams() {
        // Picks bbsid when non-empty, else circleId, then puid when non-empty, else uid. For
        // example an empty bbsid and a present puid give {circleId, puid}. Hashtable throws
        // NullPointerException on a null value, so the chosen ids must be non-null.
        Map<String, String> params = new Hashtable<>();
        if (group != null) {
            if (!StringUtils3.isEmpty(group.getBbsid())) {
                params.put("bbsid", group.getBbsid());
            } else {
                params.put("circleId", group.getId());
            }
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (!StringUtils3.isEmpty(puid)) {
            params.put("puid", puid);
        } else {
            params.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        }
        return params;
    }

    /**
     * Builds a fresh list each time, so the adapter never holds the members list itself. With 9
     * members loaded it gets indices 0 to 3; with 3 loaded it gets all 3.
     */
    private synchronized void refreshMemberPreview() {
        if (memberAdapter != null) {
            List<GroupMember> list = new ArrayList<>();
            if (members.size() > 4) {
                list.addAll(members.subList(0, 4));
            } else {
                list.addAll(members);
            }
            memberAdapter.setMembers(list, true);
        }
    }

    private void startLoadMembers() {
        loadMembers();
    }

    private void loadMembers() {
        // At onCreate time group is still the intent extra, because loadGroupInfo has not returned
        // yet.
        if (group == null) {
            return;
        }
        Logger2.getLogger().getWriter().info(TAG, "loadMember...");
        // Derives the page from how many members are loaded: 0 gives page 1, which also resets the
        // cursor; 7 with pageSize 5 gives 7/5 + 1 = 2.
        int page = members.size() / pageSize + 1;
        if (page == 1) {
            lastId = "";
            lastJoinTime = "";
        }
        // Only success is handled here; loading and error states show no spinner and no message.
        viewModel.getGroupMembers(group.getId(), group.getBbsid(), lastJoinTime, lastId, page, pageSize).observe(this, new Observer<Resource2<TData<MemberData<GroupMember>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<MemberData<GroupMember>>> result) {

                if (result.isSuccess()) {
                    TData<MemberData<GroupMember>> memberResult = result.data;
                    if (memberResult != null && memberResult.getData() != null) {
                        MemberData<GroupMember> data = memberResult.getData();
                        // The cursor is advanced even when the page's list is null.
                        lastId = data.getLastId();
                        lastJoinTime = data.getLastJoinTime();
                        if (data.getList() != null) {
                            // Pages are appended, never replaced, so calling this again without
                            // clearMemberData adds the next page.
                            members.addAll(data.getList());
                        }
                        refreshMemberCount();
                        refreshMemberPreview();
                    }
                }
            }
        });
    }

    private void refreshGroupView() {

        // Runs first because it assigns groupAuth, which updateLayoutVisibility, initCheckedStatus
        // and the button label below all read.
        bindGroupData();
        updateLayoutVisibility();
        initCheckedStatus();
        if (groupAuth != null && groupAuth.getDismiss() == 1) {
            btnQuit.setText(getString(R.string.something_xuexitong_disgroups));
        } else {
            btnQuit.setText(getString(R.string.something_xuexitong_quitgroups));
        }
    }

    private void updateLayoutVisibility() {
        // Only makes rows visible and never hides them. The add-member flag shows four rows; the
        // modify-name flag alone shows just rank and notice; with neither, rows keep their layout
        // visibility.
        if (groupAuth != null && groupAuth.getAddMem() == 1) {
            //有邀请成员权限
            ViewUtils2.setVisible(rlGroupRank, true);
            ViewUtils2.setVisible(rlGroupZr, true);
            ViewUtils2.setVisible(rlGroupNotify, true);
            ViewUtils2.setVisible(rlGroupSetting, true);
        } else if (groupAuth != null && groupAuth.getModifyName() == 1) {
            //有修改群名称权限
            ViewUtils2.setVisible(rlGroupRank, true);
            ViewUtils2.setVisible(rlGroupNotify, true);
        }
    }

    private void toggleTopicNeedCheck() {

        // A puid is needed because buildSwitchParams sends it; without one a puid_null toast
        // appears and no request is made.
        if (StringUtils3.isNullOrEmpty(AccountManager.getInstance().getCurrentAccount().getPuid())) {
            ToastUtils2.showResToast(this, R.string.puid_null);
            return;
        }
        Logger2.getLogger().getWriter().info(TAG, "setTopicNeedCheck");
        if (group == null || viewModel == null) {
            return;
        }
        // The new value flips the stored group field, not the switch state: 1 becomes 0 and any
        // other value becomes 1.
        final int check = group.getTopicNeedCheck() == 1 ? 0 : 1;
        Map<String, String> params = buildSwitchParams();
        params.put("topicNeedCheck", String.valueOf(check));
        // On error, initCheckedStatus puts every switch back to the unchanged group values; on
        // success the server message is toasted before onSuccess runs.
        viewModel.fetchGroupData(params).observe(this, new LoadingResultObserver("topicNeedCheck", viewLoading) {

            @Override
            public void onError() {
                initCheckedStatus();
            }

            @Override
            public void onSuccess(Resource2<TData> result) {

                Logger2.getLogger().getWriter().info(TAG, "setTopicNeedCheck onSuccess");
                // The event is posted before the setter, so its value comes from the old field:
                // old 0 posts 1 and old 1 posts 0, matching check.
                EventBus.getDefault().post(new StateHolder(group.getTopicNeedCheck() == 0 ? 1 : 0));
                group.setTopicNeedCheck(check);
            }
        });
    }

    private void toggleReplyNeedCheck() {

        if (StringUtils3.isNullOrEmpty(AccountManager.getInstance().getCurrentAccount().getPuid())) {
            ToastUtils2.showResToast(this, R.string.puid_null);
            return;
        }
        Logger2.getLogger().getWriter().info(TAG, "setTopicReplyNeedCheck");
        if (group == null || viewModel == null) {
            return;
        }
        // Same flip as for topics, but no EventBus event is posted on success.
        final int check = group.getReplyNeedCheck() == 1 ? 0 : 1;
        Map<String, String> params = buildSwitchParams();
        params.put("replyNeedCheck", String.valueOf(check));
        viewModel.fetchGroupData(params).observe(this, new LoadingResultObserver("setTopicReplyNeedCheck", viewLoading) {

            @Override
            public void onError() {
                initCheckedStatus();
            }

            @Override
            public void onSuccess(Resource2<TData> result) {

                Logger2.getLogger().getWriter().info(TAG, "setTopicReplyNeedCheck onSuccess");
                group.setReplyNeedCheck(check);
            }

        });
    }

    private void toggleGroupPublic() {

        Logger2.getLogger().getWriter().info(TAG, "switchPublic");
        if (group == null || viewModel == null) {
            return;
        }
        // Unlike the topic and reply toggles there is no puid check, and the request goes through
        // fetchGroupInfo instead of fetchGroupData.
        final int isShow = group.getIsShow() == 1 ? 0 : 1;
        Map<String, String> params = buildSwitchParams();
        params.put("isShow", String.valueOf(isShow));
        viewModel.fetchGroupInfo(params).observe(this, new LoadingResultObserver("switchPublic", viewLoading) {

            @Override
            public void onError() {
                initCheckedStatus();
            }

            @Override
            public void onSuccess(Resource2<TData> result) {

                Logger2.getLogger().getWriter().info(TAG, "switchPublic isSuccessful");
                group.setIsShow(isShow);
            }

        });
    }

    private void toggleValidate() {

        Logger2.getLogger().getWriter().info(TAG, "switchValidate");
        if (group == null || viewModel == null) {
            return;
        }
        // The field read is getIsCheck, but it is sent under the key "check" and stored back with
        // setCheck.
        final int isCheck = group.getIsCheck() == 1 ? 0 : 1;
        Map<String, String> params = buildSwitchParams();
        params.put("check", String.valueOf(isCheck));
        viewModel.fetchGroupInfo(params).observe(this, new LoadingResultObserver("switchValidate", viewLoading) {

            @Override
            public void onError() {
                initCheckedStatus();
            }

            @Override
            public void onSuccess(Resource2<TData> result) {

                Logger2.getLogger().getWriter().info(TAG, "switchValidate isSuccessful");
                group.setCheck(isCheck);
            }

        });
    }

    private void toggleCircleCloud() {

        Logger2.getLogger().getWriter().info(TAG, "switchTopicCircleCloud");

        if (group == null || viewModel == null) {
            return;
        }
        // On success a CountHolder is posted with the value derived from the old field, before the
        // new value is stored.
        final int isCloud = group.getIsShowCircleCloud() == 1 ? 0 : 1;
        Map<String, String> params = buildSwitchParams();
        params.put("isShowCircleCloud", String.valueOf(isCloud));
        viewModel.fetchGroupData(params).observe(this, new LoadingResultObserver("switchTopicCircleCloud", viewLoading) {

            @Override
            public void onError() {
                initCheckedStatus();
            }

            @Override
            public void onSuccess(Resource2<TData> result) {

                Logger2.getLogger().getWriter().info(TAG, "switchTopicCircleCloud isSuccessful");
                EventBus.getDefault().post(new CountHolder(group.getIsShowCircleCloud() == 0 ? 1 : 0));
                group.setIsShowCircleCloud(isCloud);
            }

        });
    }

    private void toggleCircleChat() {

        Logger2.getLogger().getWriter().info(TAG, "switchTopicCircleChat");

        if (group == null || viewModel == null) {
            return;
        }
        // The flip is computed from the stored chat flag, as in the other toggles.
        final int isChat = group.getIsShowCircleChat() == 1 ? 0 : 1;
        Map<String, String> params = buildSwitchParams();
        params.put("isShowCircleChat", String.valueOf(isChat));
        viewModel.fetchGroupData(params).observe(this, new LoadingResultObserver("switchTopicCircleChat", viewLoading) {

            @Override
            public void onError() {
                initCheckedStatus();
            }

            @Override
            public void onSuccess(Resource2<TData> result) {
                Logger2.getLogger().getWriter().info(TAG, "switchTopicCircleChat isSuccessful");
                // Turning the option on while the group has no chat id starts chat creation, whose
                // id comes back under REQ_CODE_SELECT_GROUPCHAT; otherwise a TextIdHolder is
                // posted. The new flag is stored in both cases.
                if (group.getIsShowCircleChat() == 0 && TextUtils.isEmpty(group.getGroupChatId())) {
                    startCreateChat();
                } else {
                    EventBus.getDefault().post(new TextIdHolder(group.getIsShowCircleChat() == 0 ? 1 : 0));
                }
                group.setIsShowCircleChat(isChat);
            }

        });
    }

    private void toggleDeleteReason() {

        Logger2.getLogger().getWriter().info(TAG, "switchTopicDeleteCause");

        // This toggle reads its current value from groupAuth instead of from group, so it guards
        // on groupAuth.
        if (groupAuth == null || viewModel == null) {
            return;
        }
        final int showCause = groupAuth.getShowDelReason() == 1 ? 0 : 1;
        Map<String, String> params = buildSwitchParams();
        params.put("showDelReason", String.valueOf(showCause));
        viewModel.fetchGroupData(params).observe(this, new LoadingResultObserver("switchTopicDeleteCause", viewLoading) {

            @Override
            public void onError() {
                initCheckedStatus();
            }

            @Override
            public void onSuccess(Resource2<TData> result) {
                Logger2.getLogger().getWriter().info(TAG, "switchTopicDeleteCause onSuccess");
                // The new value is written to the auth object returned by group, and only when
                // that object is non-null.
                GroupAuth auth = group.getGroupAuth();
                if (auth != null) {
                    auth.setShowDelReason(showCause);
                }
            }

        });
    }

    private Map buildSwitchParams() {
        // Prefers bbsid and falls back to circleId. puid is added only when group is non-null, and
        // Hashtable throws NullPointerException on a null value, so the account must have a puid.
        Map<String, String> params = new Hashtable<>();
        if (group != null) {
            if (!StringUtils3.isEmpty(group.getBbsid())) {
                params.put("bbsid", group.getBbsid());
            } else {
                params.put("circleId", group.getId());
            }
            params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        }
        return params;
    }

    private void initListener() {

        Logger2.getLogger().getWriter().info(TAG, "initListener...");
        // Wires the fixed rows to onClick; the two invite-code views are wired by
        // updateQrCodeSlide instead, since only one of them is active.
        ViewUtils2.setClickListener(rlGroupRank, this);
        ViewUtils2.setClickListener(llMemberTitle, this);
        ViewUtils2.setClickListener(rlGroupZr, this);
        ViewUtils2.setClickListener(rlGroupNotify, this);
        ViewUtils2.setClickListener(rlGroupSetting, this);
        ViewUtils2.setClickListener(llPermissionSetting, this);
        ViewUtils2.setClickListener(btnQuit, this);
        ViewUtils2.setClickListener(rlSpeakersSet, this);
        ViewUtils2.setClickListener(rlPermissionSet, this);

        // A GroupMember item opens that member's profile; any other item in the adapter opens the
        // member picker. memberAdapter must already exist, which initToolbar ensures.
        memberAdapter.setClickListener((view, position, object) -> {
            Logger2.getLogger().getWriter().info(TAG, "onItemViewClick =" + position + " ; object = " + String.valueOf(object));
            if (object instanceof GroupMember) {
                openMemberDetail(object.getPuid(), object.getUid());
            } else {
                openMemberPicker();
            }
        });
    }

    private void openMemberDetail(String puid, String uid) {
        Logger2.getLogger().getWriter().info(TAG, "onClickMember..");
        Intent intent = ProfileIntents.createProfileIntentForIds(this, puid, uid);
        // The result, whatever its code, only redraws the preview from the members already loaded.
        startActivityForResult(intent, REQ_CODE_MEMBER_DETAIL);
    }

    public void openMemberPicker() {
        // Configures the contact picker for choosing people to add to this group; an OK result
        // under REQ_CODE_SELECT_MEMBER reloads members from page 1.
        GroupLogger.logGroupManage(3);
        Bundle _data = new Bundle();
        _data.putBoolean("showDeptList", true);
        _data.putBoolean("showSearchHeader", true);
        _data.putInt(ListRequestCodes.extraFromType, ListRequestCodes.fromAddMember);
        _data.putInt("newTeamDept", 2);
        _data.putBoolean("choiceModel", true);
        _data.putBoolean("onlyChoicePerson", true);
        _data.putInt("fromNotice", 1);
        _data.putInt("fromType", 0);
        _data.putInt("fromAddGroupMember", 1);
        _data.putParcelable("group", group);

        ActivityLauncher.launch(this, AllContactNewFragment2.class, _data, REQ_CODE_SELECT_MEMBER);
    }

    private void openMemberList() {
        Logger2.getLogger().getWriter().info(TAG, "onClickMemberList...");
        Intent intent = new Intent(this, GroupInfoActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putInt("from", 43681);

        intent.putExtra("args", args);
        // Shares REQ_CODE_SELECT_MEMBER with the picker, so an OK result here also reloads the
        // member list.
        startActivityForResult(intent, REQ_CODE_SELECT_MEMBER);
    }

    private void initCheckedStatus() {

        // For each switch the listener is removed, the checked state set, and the listener
        // restored. Without that, setChecked would fire checkedChangeListener and send a toggle
        // request for a state that came from the server.
        Logger2.getLogger().getWriter().info(TAG, "initCBStatus...");
        if (group == null) {
            return;
        }
        // A showBarcode of 0 hides the QR switch row; nothing here shows it again.
        if (groupAuth != null && groupAuth.getShowBarcode() == 0) {
            Logger2.getLogger().getWriter().info(TAG, "rlQRCodeSwitch...GONE");
            rlQRCodeSwitch.setVisibility(View.GONE);
        }
        updateQrCodeSlide();
        cbQRCodeSwitch.setOnCheckedChangeListener(null);
        updateQrCodeText();
        // The invite code text is set even when updateQrCodeText has hidden the view.
        ViewUtils2.setText(tvSwitchQRCodeText, group.getInviteCode());
        ViewUtils2.setChecked(cbQRCodeSwitch, group.getShowQrcode() == 1);
        cbQRCodeSwitch.setOnCheckedChangeListener(checkedChangeListener);

        //显示同步提交话题到云盘
        cbCloudStorage.setOnCheckedChangeListener(null);
        ViewUtils2.setChecked(cbCloudStorage, group.getIsShowCircleCloud() == 1);
        cbCloudStorage.setOnCheckedChangeListener(checkedChangeListener);
        //同步提交话题到群聊
        cbGroupChat.setOnCheckedChangeListener(null);
        ViewUtils2.setChecked(cbGroupChat, group.getIsShowCircleChat() == 1);
        cbGroupChat.setOnCheckedChangeListener(checkedChangeListener);
        //小组公开
        cbPublicSwitch.setOnCheckedChangeListener(null);
        ViewUtils2.setChecked(cbPublicSwitch, group.getIsShow() == 1);
        cbPublicSwitch.setOnCheckedChangeListener(checkedChangeListener);
        //是否验证开关
        cbValidateSwitch.setOnCheckedChangeListener(null);
        ViewUtils2.setChecked(cbValidateSwitch, group.getIsCheck() == 1);
        cbValidateSwitch.setOnCheckedChangeListener(checkedChangeListener);
        //话题审核开关
        cbCheckTopic.setOnCheckedChangeListener(null);
        ViewUtils2.setChecked(cbCheckTopic, group.getTopicNeedCheck() == 1);
        cbCheckTopic.setOnCheckedChangeListener(checkedChangeListener);
        //回复审核开关
        cbCheckTopicReply.setOnCheckedChangeListener(null);
        ViewUtils2.setChecked(cbCheckTopicReply, group.getReplyNeedCheck() == 1);
        cbCheckTopicReply.setOnCheckedChangeListener(checkedChangeListener);
        // 删除原因显示开关
        cbDeleteCause.setOnCheckedChangeListener(null);
        // With no auth object the delete-reason switch keeps whatever state it already had.
        if (groupAuth != null) {
            ViewUtils2.setChecked(cbDeleteCause, groupAuth.getShowDelReason() == 1);
        }
        cbDeleteCause.setOnCheckedChangeListener(checkedChangeListener);
    }

    /*
     * 是否显示二维码文本
     */
    private void updateQrCodeText() {
        // The invite code text shows only while showQrcode is 1.
        ViewUtils2.setVisible(tvSwitchQRCodeText, group.getShowQrcode() == 1);
    }

    /**
     * 邀请码的显示方式及相关控件的显隐判断
     */
    private void updateQrCodeSlide() {

        // Example: modifyName 0, addMem 1, showQrcode 1 hides the switch row and shows the slide
        // row with the invite code, clickable to open the QR dialog. An auth with modifyName 1
        // takes the else branch.
        if (groupAuth != null && groupAuth.getModifyName() != 1 && groupAuth.getAddMem() == 1 && group.getShowQrcode() != 0) {
            //隐藏二维码按钮
            ViewUtils2.setVisibility(rlQRCodeSwitch, View.GONE);
            //显示组码（滑动开关）
            ViewUtils2.setVisibility(rlQRCodeSlide, View.VISIBLE);
            ViewUtils2.setText(tvSlideQRCodeText, group.getInviteCode());
            ViewUtils2.setClickListener(rlQRCodeSlide, this);
        } else {
            // In this branch the slide row is hidden and the invite code text becomes the
            // clickable view.
            rlQRCodeSlide.setVisibility(View.GONE);
            ViewUtils2.setClickListener(tvSwitchQRCodeText, this);
        }
    }

    private void bindGroupData() {
        if (group != null) {
            // groupAuth follows the group every time the view is bound.
            groupAuth = group.getGroupAuth();
            // Uses the logo thumbnail when there is a logo, otherwise the group's photo list.
            if (group.getLogo_img() != null) {
                ivAvatar.setImage(group.getLogo_img().getLitimg());
            } else {
                ivAvatar.setImage(group.getPhotoList());
            }
            tvName.setText(group.getName());
            // Requires the group to carry a GroupAuth, since its flags are read directly here.
            GroupAuth auth = group.getGroupAuth();
            if (auth.getModifyName() == 1) {
                //判断修改权限
                rlName.setOnClickListener(v -> {
                    editGroupName();
                });
                tvNameArrow.setVisibility(View.VISIBLE);
            } else {
                tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvNameArrow.setVisibility(View.GONE);
            }
            // The introduction is hidden by default and shown only to an auth that can add
            // members, and only when it is non-empty.
            tvGroupIntroduce.setVisibility(View.GONE);
            String groupintroduct = group.getIntroduce();
            if (auth.getAddMem() == 1 && !StringUtils3.isEmpty(groupintroduct)) {
                tvGroupIntroduce.setText(group.getIntroduce());
                tvGroupIntroduce.setVisibility(View.VISIBLE);
            }
            //权限设置内容

            StringBuilder sbm = new StringBuilder();
            // Builds the admin-only list: lockAdd 1 and onlyMgrScore 1 give "发帖、评分、", which is
            // trimmed to "发帖、评分" and shown after "只允许管理员".
            if (group.getLockAdd() == 1) {
                sbm.append("发帖、");
            }
            if (group.getOnlyManagerReply() == 1) {
                sbm.append("评论、");
            }
            if (group.getOnlyMgrScore() == 1) {
                sbm.append("评分、");
            }
            if (group.getMemberShowRank() == 1) {
                sbm.append("查看小组统计");
            }

            String getManager = sbm.toString();
            // Only one trailing separator is removed, left by any item except the last one.
            if (getManager.endsWith("、")) {
                getManager = getManager.substring(0, getManager.length() - 1);
            }
            // An empty summary hides the content text and fills the "not set" text instead; a
            // non-empty one clears it.
            ViewUtils2.setVisible(tvPermissionContent, getManager.length() > 0);
            ViewUtils2.setText(tvPermissionContent, "只允许管理员" + getManager);
            ViewUtils2.setText(tvPermissionNo, getManager.length() > 0 ? "" : "未设置");
            //发言人设置内容
            StringBuilder sb = new StringBuilder();
            // Each positive limit adds a clause: leastTopicWord 10 and addTopicNumber 3 give
            // "单个话题字数至少10字，允许发表话题个数3个，", and the trailing comma is removed below.
            if (group.getLeastTopicWord() > 0) {
                sb.append("单个话题字数至少" + group.getLeastTopicWord() + "字，");
            }
            if (group.getAddTopicNumber() > 0) {
                sb.append("允许发表话题个数" + group.getAddTopicNumber() + "个，");
            }
            if (group.getReplyInvitationWord() > 0) {
                sb.append("回复字数至少" + group.getReplyInvitationWord() + "字，");
            }
            if (group.getReplyTopicNumber() > 0) {
                sb.append("单个话题允许回复条数" + group.getReplyTopicNumber() + "条");
            }
            String groupSetting = sb.toString();
            if (groupSetting.endsWith("，")) {
                groupSetting = groupSetting.substring(0, groupSetting.length() - 1);
            }
            ViewUtils2.setVisible(tvSpeakersContent, groupSetting.length() > 0);
            ViewUtils2.setText(tvSpeakersContent, groupSetting);
            ViewUtils2.setText(tvSpeakerNo, groupSetting.length() > 0 ? "" : "未设置");

        } else {
            // With no group a default auth object is used, so later flag checks read its default
            // values.
            groupAuth = new GroupAuth();
        }
    }

    /**
     * Reachable only through the name row, which bindGroupData wires only when the auth allows
     * name changes; the result returns under REQ_CODE_SELECT_GROUP.
     */
    public void editGroupName() {
        Logger2.getLogger().getWriter().info(TAG, "onNameEdit...");
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        Intent intent = new Intent(this, GroupNameEditActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQ_CODE_SELECT_GROUP);
    }

    private void refreshMemberCount() {
        // Counts loaded members, not the group total: after one page of 5 it shows "5人", and it is
        // hidden at zero.
        ViewUtils2.setText(tvMemberCount, members.size() + "人");
        ViewUtils2.setVisible(tvMemberCount, members.size() > 0);
    }

    private void initToolbar() {
        // Besides the toolbar, this reads the group, builds the member grid and starts the group
        // load.
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils2.show(this, "获取小组信息失败");
            finish();
        }
        toolbar.setTitle("小组管理");
        toolbar.setOnActionClickListener((v, action) -> {
            // The right action shares the group and the left one closes the screen.
            if (action == toolbar.getRightAction()) {
                shareGroup();
            } else if (action == toolbar.getLeftAction()) {
                finish();
            }
        });
        toolbar.getRightAction().setActionIcon(R.drawable.ic_group_share_blue);
        // The group extra must be read before loadGroupInfo below, which returns early on a null
        // group.
        group = intent.getParcelableExtra("group");

        // Members are laid out five per row.
        rvMembers.setLayoutManager(new GridLayoutManager(this, 5));
        memberAdapter = new GroupMemberAdapter3(this);
        rvMembers.setAdapter(memberAdapter);
        loadGroupInfo();
    }

    private void shareGroup() {
        // The whole group goes to AttachmentConverter as share source data.
        SourceData data = new SourceData();
        data.setSourceType(7);
        data.setGroup(group);
        AttachmentConverter.convert(GroupManageActivity.this, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.getLogger().getWriter().info(TAG, "onActivityResult = " + resultCode + "; resultCode = " + resultCode);
        // Clearing first makes loadMembers start again from page 1 with an empty cursor.
        if (requestCode == REQ_CODE_SELECT_MEMBER && resultCode == RESULT_OK) {
            clearMemberData();
            loadMembers();

        } else if (requestCode == REQ_CODE_SELECT_GROUP) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Group updatedGroup = bundle.getParcelable("group");
                    if (updatedGroup != null) {
                        // Inside this lambda, group is the lambda's parameter and not the field;
                        // it copies only the name and returns false when there is no stored group.
                        GroupManager.getInstance(this).updateGroup(this, updatedGroup, (group, updatedGroup1) -> {
                            if (group != null) {
                                group.setName(updatedGroup1.getName());
                                return true;
                            } else {
                                return false;
                            }
                        });

                        // The local copy takes name, introduction and logo, then bindGroupData
                        // redraws the header and summaries; the switches are not reset.
                        group.setName(updatedGroup.getName());
                        group.setIntroduce(updatedGroup.getIntroduce());
                        group.setLogo_img(updatedGroup.getLogo_img());
                        bindGroupData();
                    }
                }
            }
        } else if (requestCode == RCODE_SHARE_TARGET && resultCode == RESULT_OK) {
            // A finished share closes this screen with RESULT_OK as well.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQ_CODE_MEMBER_DETAIL) {
            // Any result code redraws the preview from the already loaded members without a new
            // request.
            refreshMemberPreview();
        } else if (requestCode == REQ_CODE_SELECT_GROUPCHAT) {
            if (resultCode == RESULT_OK) {
                // Stores the new chat id only when it is non-empty, so a later chat toggle posts
                // an event instead of creating another chat.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle == null) return;
                String groupChatId = bundle.getString("groupChatId");
                if (!StringUtils3.isNullOrEmpty(groupChatId))
                    group.setGroupChatId(groupChatId);
            }
        } else if (requestCode == REQ_CODE_SELECT_SPEAKER && data != null) {
            if (resultCode == RESULT_OK) {
                // The returned group replaces the field before the reload, which uses its bbsid.
                Group mGroup = data.getParcelableExtra("groupInfo");
                if (mGroup != null) {
                    group = mGroup;
                    loadGroupInfo();
                }
            }
        } else if (requestCode == REQ_CODE_PERMISSION && resultCode == RESULT_OK) {
            //权限设置完成，重新拉取小组信息
            loadGroupInfo();
        }
    }

    private void startCreateChat() {
        // Preselects this group for the new chat, and the created chat's id returns under
        // REQ_CODE_SELECT_GROUPCHAT.
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        List<Group> list = new ArrayList<>();
        list.add(group);
        selPersonInfo.list_group.addAll(list);
        Intent intent = new Intent(this, CreateChatOrAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putInt("chatCreateFrom", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_SELECT_GROUPCHAT);
    }

    public void loadGroupInfo() {
        Logger2.getLogger().getWriter().info(TAG, "loadGroup");
        if (group == null || viewModel == null) {
            return;
        }
        // Queries by bbsid and the current account's puid.
        viewModel.fetchGroupDetail(group.getBbsid(),
                AccountManager.getInstance().getCurrentAccount().getPuid())
                .observe(this, new Observer<Resource2<TData<Group>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<Group>> result) {
                        if (result.isSuccess()) {
                            ViewUtils2.setVisibility(viewLoading, View.GONE);
                            Group data = result.data.getData();
                            // A success without data keeps the current group but still redraws the
                            // screen.
                            if (data != null) {
                                group = data;
                                groupAuth = data.getGroupAuth();
                            }
                            refreshGroupView();
                        } else if (result.isError()) {
                            // Errors only hide the spinner and log; no toast is shown.
                            ViewUtils2.setVisibility(viewLoading, View.GONE);
                            Logger2.getLogger().getWriter().info(TAG, "loadGroup e=" + result.error.toString());
                        } else if (result.isLoading()) {
                            ViewUtils2.setVisibility(viewLoading, View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key straight to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override calls the instrumentation hooks around the superclass call.
        NBSAppInstrumentation.activityRestartBeginIns(GroupManageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupManageActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupManageActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupManageActivity.class.getName());
        super.onStop();
    }

    /**
     * Base observer for switch requests: it manages the loading view and the server toast, and
     * subclasses supply onSuccess and, if needed, onError.
     */
    public abstract static class LoadingResultObserver implements Observer<Resource2<TData>> {
        public String tag;
        public View loadingView;

        public LoadingResultObserver(String tag, View loadingView) {
            this.tag = tag;
            this.loadingView = loadingView;
        }

        @Override
        public void onChanged(@Nullable Resource2<TData> result) {
            // Any exception, such as a null result or one thrown from onSuccess or onError, is
            // logged and swallowed, so nothing propagates to LiveData.
            try {
                if (result.isSuccess()) {
                    ViewUtils2.setVisibility(loadingView, View.GONE);
                    // The server message is toasted before onSuccess runs.
                    ToastUtils2.showToast(AppContext.getContext(), result.data.getMsg());
                    onSuccess(result);
                } else if (result.isError()) {
                    ViewUtils2.setVisibility(loadingView, View.GONE);
                    Logger2.getLogger().getWriter().info(TAG, tag + result.toString());
                    onError();
                } else if (result.isLoading()) {
                    ViewUtils2.setVisibility(loadingView, View.VISIBLE);
                }
            } catch (Exception e) {
                Logger2.getLogger().getWriter().error(TAG, "MyUpdateCircleExtendObserver e = " + e);
            }
        }

        /**
         * Does nothing by default; the screen's toggles override it to restore the switches.
         */
        public void onError() {
        }

        public abstract void onSuccess(Resource2<TData> result);
    }

    /**
     * Dispatches by comparing against the switch fields and ignores isChecked; it is built at
     * construction, but the fields are read only when a switch changes.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == cbQRCodeSwitch) {
                confirmQrCodeSwitch();
            } else if (buttonView == cbCloudStorage) {
                toggleCircleCloud();
            } else if (buttonView == cbGroupChat) {
                toggleCircleChat();
            } else if (buttonView == cbPublicSwitch) {
                toggleGroupPublic();
            } else if (buttonView == cbCheckTopic) {
                toggleTopicNeedCheck();
            } else if (buttonView == cbValidateSwitch) {
                toggleValidate();
            } else if (buttonView == cbCheckTopicReply) {
                toggleReplyNeedCheck();
            } else if (buttonView == cbDeleteCause) {
                toggleDeleteReason();
            }
        }
    };

    private void confirmQrCodeSwitch() {
        // Turning the QR code on sends the change at once, while turning it off first asks for
        // confirmation.
        if (cbQRCodeSwitch.isChecked()) {
            updateQrCodeStatus();
        } else {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setMessage(getString(R.string.topiclist_turnoffcode) + "\n"
                    + getString(R.string.topiclist_code_enable) + "\n"
                    + getString(R.string.topiclist_code_noRepler));
            // The dialog cannot be dismissed by back or outside taps, so one of its two buttons
            // must be chosen.
            dialog.setCancelable(false);
            dialog.setOkButton(getString(R.string.comment_closed), (dialog1, which) -> {
                dialog1.dismiss();
                updateQrCodeStatus();
            });
            // Cancel only closes the dialog and sends nothing.
            dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), (dialog1, which) -> dialog1.dismiss());
            dialog.show();
        }
    }

    private void updateQrCodeStatus() {
        Logger2.getLogger().getWriter().info(TAG, "switchQRCodeStatus");
        if (group == null || viewModel == null) {
            return;
        }
        // Unlike the other toggles, the value comes from the switch's current state rather than
        // from flipping a stored field.
        final int showCode = cbQRCodeSwitch.isChecked() ? 1 : 0;
        Map<String, String> params = buildSwitchParams();
        params.put("showQrcode", String.valueOf(showCode));
        viewModel.fetchGroupInfo(params).observe(this, new LoadingResultObserver("switchQRCodeStatus", viewLoading) {

            @Override
            public void onError() {
                // On error, initCheckedStatus restores the switch from the unchanged showQrcode
                // value.
                initCheckedStatus();
            }

            @Override
            public void onSuccess(Resource2<TData> result) {
                Logger2.getLogger().getWriter().info(TAG, "switchQRCodeStatus onSuccess");
                // Success reloads the whole group instead of setting showQrcode, so
                // refreshGroupView redraws the switch and both invite-code rows.
                loadGroupInfo();
            }
        });
    }

}
