/*
 * Screen that shows a group's profile and lets a member or manager change its settings, quit, add
 * members or share the group. onCreate reads the Group parcel under "group", initViews binds the
 * views, setupAllViews draws every row from the group fields and its GroupAuth flags, and
 * loadMembers fills the member preview grid. Toggling a switch calls an updateX method that
 * restarts a loader with a request URL. SwitchUpdateLoader then reloads the group through
 * GroupInfoLoader on success, or redraws from the unchanged group on failure so the switch snaps
 * back. onBackPressed hands the group and the change flags back to the caller.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.DateUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.GroupViewModel;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.cache.store.Logger2;
import app.swipeback.view.ViewUtils2;
import app.contacts.person.AllContactNewFragment2;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ActivityLauncher;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.api.ApiUrls;
import app.attachment.videoupload.GroupChatCreator;
import app.attachment.videoupload.ChatManager;
import app.main.feature.trace.TracesUtil;
import app.startup.api.AttachmentConverter;
import app.datalist.ListRequestCodes;
import group.topic.detail.TopicDeleteCauseFragment;
import group.topic.detail.GroupMemberAdapter3;
import group.topic.detail.TimeRangeDialog;
import group.topic.detail.GroupProfileFragment;
import group.topic.detail.TopicTagsInfoFragment;
import group.topic.detail.GroupQrCodeDialog;
import group.topic.detail.ReviewReminderFragment;
import app.group.listing.TopicNavigator;
import app.group.cache.GroupUnreadCache;
import group.topic.model.GroupHolder;
import group.topic.model.TextIdHolder;
import group.topic.model.OrderHolder;
import group.topic.model.SortHolder;
import group.topic.model.CountHolder;
import group.topic.model.StateHolder;
import group.topic.model.PlainModel;
import group.topic.model.TopicListQuery;
import com.elnoren.pickerview.lib.WheelView;
import app.util2.AppConfig;
import app.async.TaskCallback;
import app.util2.ToastUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The fields group and groupAuth are the shared state that every setup method reads. groupAuth is
 * not null after onCreate, because onCreate and GroupInfoLoader substitute a default GroupAuth
 * when the server sends none. Each loader-based request follows the same order: destroy the loader
 * id, show loadingView, then initLoader with a Bundle carrying the URL. The loading view is hidden
 * again by the loader callback or by the group reload that follows it.
 */
@NBSInstrumented
public class GroupProfileEditorActivity extends BaseActivity {
    public static final String TAG = "GroupProfileEditorActivity";

    /**
     * Number of member slots in the preview grid. It is the GridLayoutManager span count in
     * initViews and the starting value of memberPageSize, which loadMembers uses both as the page
     * size and as the divisor for the next page number.
     */
    public static final int MEMBER_PAGE_SIZE = 5;

    /**
     * REQUEST_* values are request codes for startActivityForResult and
     * ActivityLauncher.launchForResult, and onActivityResult branches on them. LOADER_* values are
     * LoaderManager ids; each id keys at most one live loader, which is why every request destroys
     * its id before starting again.
     */
    public static final int REQUEST_EDIT_NAME = 61408;
    public static final int REQUEST_ADD_MEMBER = 61411;
    public static final int LOADER_GROUP_INFO = 65440;
    public static final int LOADER_SHOW_ON_SWITCH = 65441;
    public static final int LOADER_QUIT_GROUP = 65442;
    public static final int LOADER_DISMISS_GROUP = 65443;
    public static final int LOADER_SHOW_ON_RESULT = 65444;
    public static final int LOADER_MEMBER_VISIBLE = 65445;
    public static final int LOADER_MANAGER_REPLY_RESULT = 65446;
    public static final int LOADER_SHOW_PIC = 65464;
    public static final int LOADER_ATTENTION = 65465;
    public static final int LOADER_SHOW_CHAT_ROOM = 65466;
    public static final int LOADER_AUTO_CLEAR = 65467;
    public static final int LOADER_UPLOAD_LOGO = 65468;
    public static final int REQUEST_CREATE_CHAT = 61416;
    public static final int LOADER_TOPIC_NEED_CHECK = 61417;
    public static final int REQUEST_TRANSFER = 35200;
    public static final int REQUEST_SPEAK_SET = 65077;
    public static final int REQUEST_PERMISSION = 61218;
    public static final int LOADER_MANAGER_SHOW = 1047059;
    public static final int LOADER_COMPANY_VALUE = 1047056;
    public static final int LOADER_CIRCLE_CLOUD = 1047057;
    public static final int LOADER_CIRCLE_CHAT = 1047058;
    public static final int LOADER_SHOW_QRCODE = 65447;
    public static final int LOADER_LOGO = 65456;
    public static final int LOADER_DEL_REASON = 65448;
    public static final int LOADER_REPLY_NEED_CHECK = 65449;
    public static final int REQUEST_CREATE_NOTICE = 61418;

    /**
     * Set by the switch handlers and the result branches whenever the user changed something.
     * onBackPressed returns it under "dataChanged" so the caller can refresh its copy. Nothing in
     * this class resets it to false once it is set.
     */
    public boolean dataChanged;
    public boolean permissionExpanded;
    public GroupUnreadCache helper;
    public View qrCodeVisibleLayout;
    public SwitchButton qrCodeVisibleSwitch;
    public RelativeLayout showDynamicLayout;
    public SwitchButton showDynamicSwitch;
    public RelativeLayout groupChatLayout;
    public RelativeLayout chatRoomSettingLayout;
    public RelativeLayout transferLayout;
    public RelativeLayout groupSettingLayout;
    public RelativeLayout browseModeLayout;
    public RelativeLayout qrCodeSlideLayout;
    public SwitchButton browseModeSwitch;
    public RelativeLayout permissionSetLayout;
    public RelativeLayout browseModeTimeLayout;
    public TextView slideQrCodeText;
    public TextView browseModeTimeText;
    public SwitchButton chatRoomVisibleSwitch;
    public RelativeLayout deleteNotCompanyLayout;
    public SwitchButton deleteNotCompanySwitch;
    public RelativeLayout headImgTagLayout;
    public View checkTopicLayout;
    public SwitchButton headImgTagSwitch;
    public SwitchButton checkTopicSwitch;
    public RelativeLayout headUnitLayout;
    public RelativeLayout qrCodeSwitchLayout;
    public SwitchButton headUnitSwitch;
    public SwitchButton qrCodeSwitch;
    public RelativeLayout cloudStorageLayout;
    public TextView qrCodeSwitchText;
    public SwitchButton cloudStorageSwitch;
    public View topicCheckLayout;
    public RelativeLayout groupChatEntryLayout;
    public TextView topicCheckCountText;
    public SwitchButton groupChatEntrySwitch;
    public RelativeLayout groupChatNotifyLayout;
    public RelativeLayout groupChatHintLayout;
    public RelativeLayout tagManageLayout;
    public RelativeLayout delReasonLayout;
    public SwitchButton delReasonSwitch;
    public RelativeLayout delCauseLayout;
    public RelativeLayout administratorsLayout;
    public LoaderManager loaderManager;
    public SwitchButton administratorsSwitch;
    public Group group;
    public GroupAuth groupAuth;
    public RelativeLayout topicSetLayout;
    public GroupViewModel groupViewModel;
    public RelativeLayout moduleSetupLayout;
    public TopicDetailViewModel topicDetailViewModel;
    public RelativeLayout speakSetLayout;
    public Button leftButton;
    public TextView speakersContentText;
    public Button rightButton;
    public TextView speakerNoText;
    public TextView titleText;
    public View checkTopicReplyLayout;
    public View nameLayout;
    public SwitchButton checkTopicReplySwitch;
    public TextView nameText;
    public TextView basicSetupText;
    public View validateLayout;
    public View basicSetupLayout;
    public SwitchButton validateSwitch;
    public TextView permissionSettingText;
    public View publicLayout;
    public View permissionSettingLayout;
    public SwitchButton publicSwitch;
    public View permissionSettingsContainer;
    public View loadingView;
    public View basicSetupContainer;
    public View reloadView;
    public View memberTitleLayout;
    public GroupAvatar avatarView;
    public GroupMemberAdapter3 memberAdapter;
    public TextView quitButton;
    public RecyclerView memberRecyclerView;
    public TextView memberCountText;
    public TextView permissionNoText;
    /**
     * Paging cursor taken from the last member page. Together with lastJoinTime it is sent with
     * the next page request. Both are reset to empty when loadMembers asks for page 1 and when
     * clearMemberData runs.
     */
    public String lastMemberId;
    public TextView permissionContentText;
    public String lastJoinTime;
    public TextView nameArrowText;
    public TextView introductText;
    /**
     * Expand state of the basic-settings section. setupBasicSettings starts it true, and the
     * header's click listener flips it while swapping the arrow icon and the header size.
     */
    public boolean basicSetupExpanded;
    /**
     * Set true by SettingUpdateLoader and SwitchUpdateLoader after a write succeeds, then set back
     * to false when GroupInfoLoader loads the group. It is therefore still true on exit only if
     * the reload after a successful write failed or had not finished. onBackPressed returns it
     * under "reloadStatus".
     */
    public boolean reloadStatus;
    public boolean topicSettingExpanded;
    /**
     * Renders the browse-mode start time to the minute, in the device's default locale and time
     * zone. setupSignBan and setBrowseModeTime both use it.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public TimePickerView timePicker = null;
    /**
     * Raised by GroupInfoLoader after each successful reload, so that the following setupAllViews
     * posts one GroupHolder carrying the fresh group. setupDelReasonSwitch posts the event and
     * clears the flag. It runs before setupManagerSwitch in setupAllViews, so the check there then
     * finds the flag false and does not post a second event.
     */
    public boolean needPostEvent = false;
    public int memberPageSize = MEMBER_PAGE_SIZE;
    /**
     * Every member loaded so far, appended page after page. Its size sets the next page number in
     * loadMembers, the preview slice in notifyMemberAdapter and the choice of prompt behind the
     * quit button.
     */
    public List<GroupMember> memberList = new ArrayList<>();
    public float rightPaddingDp = 18.5f;
    /**
     * Callback attached to the DataLoader that ParseStatusLoader creates for LOADER_UPLOAD_LOGO.
     * onCompleteInBackground receives the loader id and passes the Result to
     * DataParser.parseResultStatus only when the id matches that loader.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_UPLOAD_LOGO) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };
    /**
     * Index of the last chosen invite-code expiry option: 0 for 90 days, 1 for 180 and 2 for 365.
     * The value -1 means nothing has been chosen yet. showExpireDialog passes it to selectOption
     * so the dialog opens on the previous choice.
     */
    public int selectedDayIndex = -1;

    private void dismissGroup() {
        loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getDismissGroupUrl(AccountManager.getInstance().getCurrentAccount().getUid(), group.getId()));
        loaderManager.initLoader(LOADER_DISMISS_GROUP, bundle, new DismissGroupLoader());
    }

    private void updateMemberShowRank() {
        int showMemberRank = (group.getMemberShowRank() == 1) ? 0 : 1;
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils3.isBlank(uid)) {
            setupAllViews();
            ToastUtils2.showToast(this, R.string.puid_null);
            return;
        }
        String requestApi = ApiUrls.getMemberShowRankUrl(uid, group.getId(), group.getBbsid(), showMemberRank);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_TOPIC_NEED_CHECK);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_TOPIC_NEED_CHECK, bundle, new SwitchUpdateLoader(LOADER_TOPIC_NEED_CHECK));
    }

    /**
     * 打开小组名称和简介编辑
     */
    private void navigateToNameEdit() {
        // The group travels in a nested Bundle under "args". The edit screen answers under
        // REQUEST_EDIT_NAME, and onActivityResult reads the changed name, introduction and logo
        // back from its "data" bundle.
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new Intent(this, GroupNameEditActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_EDIT_NAME);
    }

    private void setupHeadImgTag() {
        headImgTagSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowBarcode() == 0) {
            headImgTagLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowQrcode() == 0) {
                headImgTagSwitch.setChecked(false);
            } else {
                headImgTagSwitch.setChecked(true);
            }
            headImgTagSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            headImgTagSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updateShowQrCodeSetting();
                }
            });
            headImgTagLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the two collapsible section headers. Each header click flips its flag, swaps the arrow
     * drawable, resizes the header and hides or shows the matching body. Collapsed uses a 66dp
     * header with no top padding; expanded uses 50dp with 15dp top padding. Both sections start
     * expanded. The last two lines make both bodies visible regardless of their layout defaults.
     */
    private void setupBasicSettings() {
        basicSetupExpanded = true;
        topicSettingExpanded = true;
        permissionExpanded = true;
        basicSetupText = findViewById(R.id.tv_basicSetup);
        basicSetupLayout = findViewById(R.id.ll_basicSetup_Layout);
        basicSetupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (basicSetupExpanded) {
                    basicSetupExpanded = false;
                    setDrawable(R.drawable.mission_group_open, basicSetupText);
                    setTextPadding(basicSetupText, 66, 0, 0);
                    basicSetupLayout.setVisibility(View.GONE);
                } else {
                    basicSetupExpanded = true;
                    setDrawable(R.drawable.mission_group_close, basicSetupText);
                    setTextPadding(basicSetupText, 50, 15, 0);
                    basicSetupLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        permissionSettingText = findViewById(R.id.tv_permissionSetting);
        permissionSettingLayout = findViewById(R.id.ll_permissionSetting_Layout);
        permissionSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionExpanded) {
                    permissionExpanded = false;
                    setDrawable(R.drawable.mission_group_open, permissionSettingText);
                    setTextPadding(permissionSettingText, 66, 0, 0);
                    permissionSettingLayout.setVisibility(View.GONE);
                } else {
                    permissionExpanded = true;
                    setDrawable(R.drawable.mission_group_close, permissionSettingText);
                    setTextPadding(permissionSettingText, 50, 15, 0);
                    permissionSettingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        basicSetupLayout.setVisibility(View.VISIBLE);
        permissionSettingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the group in a SourceData and hands it to AttachmentConverter. The right toolbar
     * button set up in initRightButton triggers this.
     */
    private void openShareDialog() {
        SourceData sd = new SourceData();
        sd.setSourceType(7);
        sd.setGroup(group);
        AttachmentConverter.convert(this, sd);
    }

    /**
     * Follows the pattern shared by the setupX switch methods. The listener is removed before
     * setChecked, so drawing the saved state does not fire a request, and it is attached again
     * afterwards. The row is hidden when modifyExpose is 0. The switch shows on for any isCheck
     * value other than 0.
     */
    private void setupExposeSwitch() {
        validateSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyExpose() == 0) {
            validateLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsCheck() == 0) {
                validateSwitch.setChecked(false);
            } else {
                validateSwitch.setChecked(true);
            }

            validateSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            // The value sent is derived in updateIsCheck from the saved group field, not from
            // isChecked. The switch position is only visual until the reload or the failure redraw
            // sets it from the server state again.
            validateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    updateIsCheck();

                }
            });
            validateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the chat creation screen with this group as the only preselected group. Its answer
     * under REQUEST_CREATE_CHAT stores the returned chat id and posts a TextIdHolder.
     * SwitchUpdateLoader also calls this when the group chat entry has just been enabled and no
     * chat exists yet.
     */
    private void openCreateGroupChat() {
        Logger2.getLogger().getDefault().i(TAG, "gotoCreateGroupChartActivity");
        SelPersonInfo selectedPersons = new SelPersonInfo();
        List<Group> selectedGroup = new ArrayList<Group>();
        selectedGroup.add(group);
        selectedPersons.list_group.addAll(selectedGroup);
        Intent intent = new Intent(this, CreateChatOrAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("selPersonInfo", selectedPersons);
        bundle.putInt("chatCreateFrom", 1);
        bundle.putInt("groupSetting", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }

    /**
     * Shows the speaking-rules row only when groupAuth allows it, and summarises each positive
     * limit on one line. Every part but the last rule ends with a full-width comma, so a trailing
     * comma is trimmed. For example, leastTopicWord 10 with all other limits 0 leaves only the
     * first part, without its comma. An empty summary hides the content text and puts the
     * placeholder into speakerNoText instead.
     */
    private void setupSpeakSettings() {
        if (groupAuth != null && groupAuth.getShowSpeechSet() == 1) {
            speakSetLayout.setVisibility(View.VISIBLE);
            speakSetLayout.setOnClickListener(v -> {
                Logger2.getLogger().getDefault().i(TAG, "onClickSpeakSet...");
                Bundle data = new Bundle();
                data.putParcelable("groupInfo", group);
                // The settings screen answers under REQUEST_SPEAK_SET. onActivityResult then takes
                // the returned group when there is one and reloads from the server.
                GroupSpeaksSettingActivity.start(this, data, REQUEST_SPEAK_SET);
            });
            StringBuilder stringBuilder = new StringBuilder();
            if (group.getLeastTopicWord() > 0) {
                stringBuilder.append("单个话题字数至少" + group.getLeastTopicWord() + "字，");
            }
            if (group.getAddTopicNumber() > 0) {
                stringBuilder.append("允许发表话题个数" + group.getAddTopicNumber() + "个，");
            }
            if (group.getReplyInvitationWord() > 0) {
                stringBuilder.append("回复字数至少" + group.getReplyInvitationWord() + "字，");
            }
            if (group.getReplyTopicNumber() > 0) {
                stringBuilder.append("单个话题允许回复条数" + group.getReplyTopicNumber() + "条");
            }
            String text = stringBuilder.toString();
            if (text.endsWith("，")) {
                text = text.substring(0, text.length() - 1);
            }
            ViewUtils2.setVisible(speakersContentText, text.length() > 0);
            ViewUtils2.setText(speakersContentText, text);

            ViewUtils2.setText(speakerNoText, text.length() > 0 ? "" : "未设置");
        } else {
            speakSetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 进入话题审批列表页
     */
    private void openTopicCheckList() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        TopicCheckListActivity.launch(this, bundle);
    }

    /**
     * Redraws the whole screen from group and groupAuth. It is the common way to resync after a
     * reload, a failed request, a cancelled dialog or a missing puid. Call order matters.
     * setupInviteCode runs before setupQrCodeSwitch, which hides the slide row again when the
     * switch row is allowed. setupDelReasonSwitch clears needPostEvent before setupManagerSwitch
     * checks it.
     */
    private void setupAllViews() {
        Logger2.getLogger().getDefault().i(TAG, "setup...");
        setupMemberCount();
        setupPermissionSet();
        setupBasicSetupVisibility();
        setupGroupInfo();
        setupGroupSquare();
        setupExposeSwitch();
        setupReservedOne();
        setupMemberVisible();
        setupReservedTwo();
        setupReservedThree();
        setupActivity();
        setupQuitButton();
        setupGroupChat();
        setupChatRoom();
        setupAutoClear();
        setupTopicNeedCheck();
        setupReservedFour();
        setupInviteCode();
        setupQrCodeSwitch();
        setupTopicCheckEntry();
        setupReservedFive();
        setupActivityManage();
        setupSignBan();
        setupCompanyButton();
        setupCircleCloudButton();
        setupCircleChatButton();
        setupDelReasonSwitch();
        setupManagerSwitch();
        setupReservedSix();
        setupTransfer();
        setupManagerIdentity();
        checkOnlyManagerReplySet();
        setupNeedDelReason();
        setupSpeakSettings();
        setupReplyNeedCheck();
        setupRank();
        // When the user can neither rename the group nor add members, both section containers are
        // hidden. This runs last, so it overrides any visibility that refreshBasicSetupVisibility
        // set during the calls above.
        if (groupAuth != null && groupAuth.getModifyName() == 0 && groupAuth.getAddMem() == 0) {
            ViewUtils2.setVisible(basicSetupContainer, false);
            ViewUtils2.setVisible(permissionSettingsContainer, false);
            Logger2.getLogger().getDefault().i(TAG, "gone all set");
        }
    }

    /**
     * Must run before setupAllViews, because every setup method dereferences the view fields found
     * here. It binds the views, wires navigation rows whose targets do not depend on changing
     * flags, and builds the member grid with its adapter.
     */
    private void initViews() {
        Logger2.getLogger().getDefault().i(TAG, "initView...");
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(v -> onBackPressed());
        initRightButton();
        memberRecyclerView = findViewById(R.id.recyclerView);
        titleText = findViewById(R.id.tvTitle);
        // Users who can rename the group or add members get the management title; everyone else
        // gets the plain group-info title.
        if (groupAuth != null && (groupAuth.getModifyName() == 1 || groupAuth.getAddMem() == 1)) {
            titleText.setText(getResources().getString(R.string.grouplist_list_manage_setting));
        } else {
            titleText.setText(getResources().getString(R.string.pcenter_notes_group_topic_groupinfo));
        }
        setupBasicSettings();

        nameLayout = findViewById(R.id.rlName);
        nameText = findViewById(R.id.tvName);
        validateLayout = findViewById(R.id.rlValidate);
        validateSwitch = findViewById(R.id.cbValidateSwitch);
        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);
        quitButton = findViewById(R.id.btnQuit);
        publicLayout = findViewById(R.id.rlPublic);
        publicSwitch = findViewById(R.id.cbPublicSwitch);
        qrCodeSlideLayout = findViewById(R.id.rlQRCodeSlide);
        avatarView = findViewById(R.id.ivAvatar);
        nameArrowText = findViewById(R.id.tvNameArrow);
        permissionSettingsContainer = findViewById(R.id.ll_permission_settings);
        basicSetupContainer = findViewById(R.id.ll_basicSetup);
        memberTitleLayout = findViewById(R.id.ll_member_title);
        memberTitleLayout.setOnClickListener(v -> openMemberList());
        speakersContentText = findViewById(R.id.tv_speakers_content);
        speakerNoText = findViewById(R.id.tv_speaker_no);
        memberCountText = findViewById(R.id.tv_member_count);
        introductText = findViewById(R.id.tvGroupIntroduct_admin);
        slideQrCodeText = findViewById(R.id.tvSlideQRCodeText);
        permissionSetLayout = findViewById(R.id.rl_permission_set);
        permissionContentText = findViewById(R.id.tv_permission_content);
        permissionNoText = findViewById(R.id.tv_permission_no);
        groupSettingLayout = findViewById(R.id.rlGroupSetting_tj);
        qrCodeVisibleLayout = findViewById(R.id.rlQRCodeVisible);
        qrCodeVisibleSwitch = findViewById(R.id.cbQRCodeVisible);
        showDynamicLayout = findViewById(R.id.rlShowGroupDynamic);
        showDynamicSwitch = findViewById(R.id.cbShowGroupDynamic);
        groupChatLayout = findViewById(R.id.rlGroupChating);
        chatRoomSettingLayout = findViewById(R.id.rlGroupChatRoomSetting);
        chatRoomVisibleSwitch = findViewById(R.id.cbGroupChatRoomVisible);
        deleteNotCompanyLayout = findViewById(R.id.rlDeleteNotCompanyMember);
        deleteNotCompanySwitch = findViewById(R.id.cbDeleteNotCompanyMember);
        checkTopicLayout = findViewById(R.id.rlCheckTopic);
        checkTopicSwitch = findViewById(R.id.cbCheckTopic);
        checkTopicReplyLayout = findViewById(R.id.rlCheckTopicReply);
        checkTopicReplySwitch = findViewById(R.id.cbCheckTopicReply);
        qrCodeSwitchLayout = findViewById(R.id.rlQRCodeSwitch);
        qrCodeSwitch = findViewById(R.id.cbQRCodeSwitch);
        qrCodeSwitchText = findViewById(R.id.tvSwitchQRCodeText);

        topicCheckLayout = findViewById(R.id.rlTopicCheck);
        topicCheckCountText = findViewById(R.id.tv_topic_check_count);
        groupChatNotifyLayout = findViewById(R.id.rlGroupChating_notify);
        transferLayout = findViewById(R.id.rlGroup_zr);
        // Opens GroupProfileFragment for REQUEST_TRANSFER with the group. A RESULT_OK answer makes
        // onActivityResult close this screen with RESULT_OK and no data.
        transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("from", 9);
                args.putParcelable("group", group);
                ActivityLauncher.launchForResult(GroupProfileEditorActivity.this, GroupProfileFragment.class, args, REQUEST_TRANSFER);
            }
        });
        browseModeLayout = findViewById(R.id.rlCheckTopic_browseMode);
        browseModeSwitch = findViewById(R.id.cbCheckTopic_browseMode);
        browseModeTimeLayout = findViewById(R.id.rlCheckTopic_browseModeTime);
        // Seeds the picker with the saved browse-mode start time, so it opens on the current value
        // rather than on today.
        browseModeTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date(group.getSign_ban_startTime());
                buildTimePicker(date);
            }
        });
        browseModeTimeText = findViewById(R.id.tv_text_browseMode_time);
        headImgTagLayout = findViewById(R.id.rlHeadimgV_tag);
        headImgTagLayout.setVisibility(View.GONE);
        headImgTagSwitch = findViewById(R.id.cbHeadImgVisible_tag);
        headUnitLayout = findViewById(R.id.rlHeadUnitVisible);
        headUnitSwitch = findViewById(R.id.cbHeadUnitVisible);
        cloudStorageLayout = findViewById(R.id.rl_group_cloudstorage);
        cloudStorageSwitch = findViewById(R.id.cbCheckTopic_cloudstorage);
        groupChatEntryLayout = findViewById(R.id.rl_group_groupchat);
        groupChatEntrySwitch = findViewById(R.id.cbCheckTopic_groupchat);
        groupChatHintLayout = findViewById(R.id.rl_group_groupchat_hint);
        groupChatHintLayout.setVisibility(View.GONE);
        tagManageLayout = findViewById(R.id.rl_group_tag_manage);
        tagManageLayout.setVisibility(View.GONE);
        tagManageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putParcelable("groupInfo", group);
                ActivityLauncher.launch(GroupProfileEditorActivity.this, TopicTagsInfoFragment.class, args);
            }
        });
        delReasonLayout = findViewById(R.id.rl_needdelreasonsets);
        delReasonSwitch = findViewById(R.id.cbCheckTopic_delete_cause);
        delCauseLayout = findViewById(R.id.rlCheckTopic_delete_cause);
        administratorsLayout = findViewById(R.id.rlCheckTopic_administrators);
        administratorsSwitch = findViewById(R.id.cbCheckTopic_administrators);
        administratorsLayout.setVisibility(View.VISIBLE);
        topicSetLayout = findViewById(R.id.rl_Remindset);
        topicSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putParcelable("groupInfo", group);
                ActivityLauncher.launch(GroupProfileEditorActivity.this, ReviewReminderFragment.class, args);
            }
        });
        moduleSetupLayout = findViewById(R.id.rl_moduleSetup);
        // The module-setup row appears only for groups whose extendType is 1 and whose embedded
        // GroupAuth grants addManager; in every other case it is hidden.
        if (group != null && group.getExtendType() == 1 && group.getGroupAuth() != null && group.getGroupAuth().getAddManager() == 1) {
            moduleSetupLayout.setVisibility(View.VISIBLE);
        } else {
            moduleSetupLayout.setVisibility(View.GONE);
        }
        // Recomputes the basic-settings container now that the module row has its visibility. The
        // other rows still carry their layout defaults at this point; setupAllViews recomputes the
        // container again as it sets each of them.
        refreshBasicSetupVisibility();
        moduleSetupLayout.setOnClickListener(v -> {
            Logger2.getLogger().getDefault().i(TAG, "onClick rl_moduleSetup...");
            Bundle data = new Bundle();
            data.putParcelable("groupInfo", group);
            CommunityModuleSetupActivity.launch(GroupProfileEditorActivity.this, data);
        });
        speakSetLayout = findViewById(R.id.rl_speakers_set);

        // Five columns match MEMBER_PAGE_SIZE, so the member preview fits in one grid row.
        memberRecyclerView.setLayoutManager(new GridLayoutManager(this, MEMBER_PAGE_SIZE));
        memberAdapter = new GroupMemberAdapter3(this);
        memberAdapter.setSelectedPosition(MEMBER_PAGE_SIZE);
        memberRecyclerView.setAdapter(memberAdapter);
        // A non-null item opens that member's profile by puid and uid. A null item is treated as
        // the add cell and opens the contact picker through addRootContacts.
        memberAdapter.setClickListener((view, position, object) -> {
            Logger2.getLogger().getDefault().i(TAG, "onItemViewClick =" + position + " ; object = " + object);
            if (object != null) {
                onClickMember(object.getPuid(), object.getUid());
            } else {
                addRootContacts();
            }
        });
    }

    /**
     * Asks for confirmation before the request built by ApiUrls.getDeleteNotCompanyMemberUrl. Only
     * the OK button sends it, through uploadGroupLogo; cancel just closes the dialog.
     */
    private void confirmDeleteNotCompany() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.pcenter_groupsetting_deletenotcompanymember_dialog_message);
        dialog.setOkButton(R.string.clean_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                uploadGroupLogo();
            }
        });
        dialog.setCancelButton(R.string.comment_cancle, null);
        dialog.show();
    }

    private boolean hasGroupChat() {//判断群是否群组对话
        return !StringUtils3.isEmpty(group.getGroupChatId());
    }

    private void showCreateSettingDialog() {
        CustomerDialog dialog = new CustomerDialog(GroupProfileEditorActivity.this);
        dialog.setMessage(getString(R.string.pcenter_groupsetting_create_group_setting_message));
        dialog.setOkButton(getString(R.string.pcenter_contents_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openCreateGroupChat();
            }
        });
        dialog.setCancelButton(getString(R.string.pcenter_contents_cancel), null);
        dialog.show();
    }

    /**
     * 加入群聊
     */
    private void joinGroupChat() {
        String cid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (TextUtils.isEmpty(cid)) return;
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                if (!ChatManager.getInstance(getApplicationContext()).isGroupExist(cid)) {
                    try {
                        EMClient.getInstance().groupManager().joinGroup(cid);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).execute();
    }

    /**
     * Shown instead of the normal quit prompt when memberList holds at most one entry.
     * setCancelable(false) stops the dialog from closing on back or an outside tap, so the user
     * must pick exit, which calls quitGroup, or cancel.
     */
    private void confirmLastMemberExit() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage("你是当前小组唯一成员，退出后该小组将解散，小组内容将无法找回");
        dialog.setCancelable(false);
        dialog.setOkButton(getString(R.string.exit), (dialog1, which) -> {
            dialog1.dismiss();
            quitGroup();
        });
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), (dialog12, which) -> dialog12.dismiss());
        dialog.show();
    }

    /**
     * Fetches a fresh copy of the group. The reload view and its retry listener are cleared first
     * so an earlier failure state does not linger; GroupInfoLoader shows them again if this
     * attempt fails. Destroying the loader before initLoader matters, because initLoader on an id
     * that still has a loader reuses it and its old arguments instead of sending a new request.
     */
    private void loadGroupInfo() {
        loaderManager.destroyLoader(LOADER_GROUP_INFO);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        loadingView.setVisibility(View.VISIBLE);
        String groupId = group.getId();
        String bbsid = group.getBbsid();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String requestApi = ApiUrls.getGroupInfoUrl(groupId, bbsid, puid, 128 * 2);
        Bundle bundle = new Bundle();
        bundle.putString("url", requestApi);
        loaderManager.initLoader(LOADER_GROUP_INFO, bundle, new GroupInfoLoader());
    }

    /**
     * Returns false when either object is missing, or when the user can neither rename nor add
     * members. Otherwise it returns true if any of the four sub-permissions is offered: rank
     * visibility, manager-only reply, manager-only score or lock add. setupPermissionSet and
     * setupBasicSetupVisibility both rely on it.
     */
    private boolean hasPermissionSettings() {
        if (groupAuth == null || group == null) return false;
        if (groupAuth.getModifyName() != 1 && groupAuth.getAddMem() != 1) {
            return false;
        }
        return groupAuth.getMemberShowRankSet() == 1 || groupAuth.getShowOnlyManagerReplySet() == 1
                || groupAuth.getOnlyMgrScoreSet() == 1 || groupAuth.getShowLockAddSet() == 1;
    }

    /**
     * Loads the next page of members and appends it. The page number comes from how many members
     * are already held: 0 loaded gives page 1, 5 gives page 2, and 7 also gives page 2 because of
     * integer division. Page 1 clears the cursors so the server starts from the top. A failed
     * response or a null payload leaves memberList and the cursors unchanged.
     */
    private void loadMembers() {
        if (group != null) {
            Logger2.getLogger().getDefault().i(TAG, "loadMember...");
            int page = memberList.size() / memberPageSize + 1;
            if (page == 1) {
                lastMemberId = "";
                lastJoinTime = "";
            }
            groupViewModel.getGroupMembers(group.getId(), group.getBbsid(), lastJoinTime, lastMemberId, page,
                    memberPageSize).observe(this, resource -> {
                if (resource.isSuccessful()) {
                    TData<MemberData<GroupMember>> data = resource.data;
                    if (data != null && data.getData() != null) {
                        MemberData<GroupMember> memberData = data.getData();
                        // Keep this page's cursors so the next call continues after its last
                        // member instead of repeating it.
                        lastMemberId = memberData.getLastId();
                        lastJoinTime = memberData.getLastJoinTime();
                        if (memberData.getList() != null) {
                            memberList.addAll(memberData.getList());
                        }
                        notifyMemberAdapter();
                    }
                }
            });
        }
    }

    /**
     * 打开二维码邀请弹窗
     */
    private void showQrCodeInviteDialog() {
        // Does nothing when the group has no QR image. Users who can rename or add members also
        // get an action in the dialog that opens showExpireDialog to change the invite code's
        // expiry. The isShowing check avoids calling show on a dialog that is already visible.
        if (StringUtils3.isBlank(group.getQrcode_img())) {
            return;
        }
        GroupQrCodeDialog dialog = new GroupQrCodeDialog(this);
        dialog.setGroup(group);
        if (groupAuth != null && (groupAuth.getModifyName() == 1 || groupAuth.getAddMem() == 1)) {
            dialog.setEditTimeAction(true, v -> showExpireDialog(dialog));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Opens the full member list. Its RESULT_OK answer under REQUEST_ADD_MEMBER clears the preview
     * and loads it again from page 1.
     */
    private void openMemberList() {
        Logger2.getLogger().getDefault().i(TAG, "onClickMemberList...");
        Intent intent = new Intent(this, GroupInfoActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("group", group);
        data.putInt("from", 43681);
        intent.putExtra("args", data);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * Regular quit prompt. Cancel only dismisses the dialog; confirm dismisses it and then calls
     * quitGroup.
     */
    private void confirmQuitGroup() {
        TracesUtil.traceGroup(2);
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.topiclist_quite);
        dialog.setCancelButton(getString(R.string.comment_cancle), (dialog1, which) -> dialog.dismiss());
        dialog.setOkButton(getString(R.string.grouplist_Quit), (dialog12, which) -> {
            dialog.dismiss();
            quitGroup();
        });
        dialog.show();
    }

    /**
     * 查看小组统计
     */
    private void openRankPage() {
        // Opens the group's rank URL in the web viewer. An empty URL makes the row do nothing
        // beyond the trace call.
        TracesUtil.traceGroupSetting(1);
        String url = group.getRankUrl();
        if (!StringUtils3.isEmpty(url)) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    /**
     * 显示关闭二维码对话框
     */
    private void showQrCodeToggleDialog() {
        // Runs after the switch has already moved. When showQrcode is 0, the code is being turned
        // on and the request goes out at once. Turning it off needs confirmation: OK sends the
        // request, and cancel calls setupAllViews so the switch returns to the saved on state.
        if (group.getShowQrcode() == 0) {
            updateShowQrCode();
        } else {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setMessage(getString(R.string.topiclist_turnoffcode) + "\n" +
                    getString(R.string.topiclist_code_enable) + "\n" +
                    getString(R.string.topiclist_code_noRepler));
            dialog.setCancelable(false);
            dialog.setOkButton(getString(R.string.comment_closed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    updateShowQrCode();
                }
            });

            dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setupAllViews();
                }
            });
            dialog.show();
        }
    }

    /**
     * Chooses the prompt from the loaded memberList. A null or empty list, or a list with one
     * entry, gives the dissolve warning; a larger list gives the normal quit dialog.
     */
    private void setupQuitButton() {
        quitButton.setOnClickListener(v -> {
            if (memberList == null || memberList.size() <= 1) {
                confirmLastMemberExit();
            } else {
                confirmQuitGroup();
            }
        });
    }

    /**
     * Flips showActivity: a saved 1 sends 0, and any other value sends 1. The other updateX
     * methods share this inverse-of-saved-value rule and ignore the switch's own checked state.
     */
    private void updateShowActivity() {
        int showActivity = (group.getShowActivity() == 1) ? 0 : 1;
        String groupId = group.getId();
        String puid = AccountManager.getInstance().getCurrentAccount().getUid();
        String requestApi = ApiUrls.getShowActivityUrl(groupId, puid, showActivity);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_ATTENTION);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ATTENTION, bundle, new SwitchUpdateLoader(LOADER_ATTENTION));
    }

    /**
     * Sends the quit request. QuitGroupLoader closes the screen with "isQuit" on success or shows
     * an error message otherwise.
     */
    private void quitGroup() {
        Logger2.getLogger().getDefault().i(TAG, "quitGroup...");
        loaderManager.destroyLoader(LOADER_QUIT_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getQuitGroupUrl(AccountManager.getInstance().getCurrentAccount().getUid(), group.getId(), group.getBbsid()));
        loaderManager.initLoader(LOADER_QUIT_GROUP, bundle, new QuitGroupLoader());
    }

    private void updateOnlyMgrScore() {
        int onMgrScore = (group.getOnlyMgrScore() == 1) ? 0 : 1;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils3.isBlank(puid)) {
            setupAllViews();
            ToastUtils2.showToast(this, R.string.puid_null);
            return;
        }
        String requestApi = ApiUrls.getOnlyMgrScoreUrl(puid, group.getId(), group.getBbsid(), onMgrScore);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_DEL_REASON);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_DEL_REASON, bundle, new SwitchUpdateLoader(LOADER_DEL_REASON));
    }

    /**
     * Flips showManager read from group.getGroupAuth(). A blank puid aborts: setupAllViews puts
     * the switch back to the saved state and a toast explains, so no request is built without the
     * id.
     */
    private void updateShowManager() {
        int showManager = (group.getGroupAuth().getShowManager() == 1) ? 0 : 1;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils3.isBlank(puid)) {
            setupAllViews();
            ToastUtils2.showToast(this, R.string.puid_null);
            return;
        }
        String requestApi = ApiUrls.getShowManagerUrl(puid, group.getId(), group.getBbsid(), showManager);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_MANAGER_SHOW);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_MANAGER_SHOW, bundle, new SwitchUpdateLoader(LOADER_MANAGER_SHOW));
    }

    private void updateOnlyManagerReply() {
        int onlyManagerReply = (group.getOnlyManagerReply() == 1) ? 0 : 1;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getOnlyManagerReplyUrl(bbsid, group.getId(), onlyManagerReply);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_MEMBER_VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_MEMBER_VISIBLE, bundle, new SwitchUpdateLoader(LOADER_MANAGER_REPLY_RESULT));
    }

    /**
     * Draws the browse-mode switch and its start-time row; the time row is visible only while
     * browse mode is on. Toggling stamps the time text with the current moment and sends the
     * flipped sign_ban together with that moment as the start time. Picking a new time later goes
     * through setBrowseModeTime.
     */
    private void setupSignBan() {
        browseModeLayout.setOnClickListener(null);
        browseModeSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowSignbanSet() == 0) {
            browseModeLayout.setVisibility(View.GONE);
            browseModeTimeLayout.setVisibility(View.GONE);
        } else {
            if (group.getSign_ban() == 0) {
                browseModeSwitch.setChecked(false);
                browseModeTimeLayout.setVisibility(View.GONE);
            } else {
                browseModeSwitch.setChecked(true);
                browseModeTimeLayout.setVisibility(View.VISIBLE);
            }
            browseModeSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            browseModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    long signTime = System.currentTimeMillis();
                    browseModeTimeText.setText(dateFormat.format(signTime));
                    if (b) {
                        browseModeTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        browseModeTimeLayout.setVisibility(View.GONE);
                    }
                    // The flipped value comes from the saved sign_ban, not from the switch state
                    // b; a saved 1 sends 0 and anything else sends 1.
                    int signBan = (group.getSign_ban() == 1) ? 0 : 1;
                    dataChanged = true;
                    applySignBan(signTime, signBan);
                }
            });
            // Outside the listener, the row shows the saved start time from the server.
            browseModeTimeText.setText(dateFormat.format(group.getSign_ban_startTime()));
            browseModeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateLockAdd() {
        int lockAdd = (group.getLockAdd() == 1) ? 0 : 1;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getLockAddUrl(bbsid, group.getId(), lockAdd);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_MEMBER_VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_MEMBER_VISIBLE, bundle, new SwitchUpdateLoader(LOADER_MANAGER_REPLY_RESULT));
    }

    /**
     * The square-visibility switch appears when showGroupSquareSet is not 0, and it is checked
     * only when isShow is exactly 1. The method ends with refreshBasicSetupVisibility because
     * publicLayout is one of the rows that decide whether the basic container shows.
     */
    private void setupGroupSquare() {
        publicSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowGroupSquareSet() == 0) {
            publicLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsShow() == 1) {
                publicSwitch.setChecked(true);
            } else {
                publicSwitch.setChecked(false);
            }

            publicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });


            publicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean c) {
                    updateIsShow();
                }
            });

            publicLayout.setVisibility(View.VISIBLE);
        }
        refreshBasicSetupVisibility();
    }

    /**
     * On success, SwitchUpdateLoader posts an OrderHolder with the flipped value before reloading
     * the group. A blank puid redraws and shows a toast instead of sending.
     */
    private void updateShowChatRoom() {
        int showChatRoom = (group.getShowChatRoom() == 1) ? 0 : 1;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils3.isBlank(puid)) {
            setupAllViews();
            ToastUtils2.showToast(this, R.string.puid_null);
            return;
        }
        String requestApi = ApiUrls.getShowChatRoomUrl(puid, group.getId(), group.getBbsid(), showChatRoom);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_SHOW_CHAT_ROOM);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SHOW_CHAT_ROOM, bundle, new SwitchUpdateLoader(LOADER_SHOW_CHAT_ROOM));
    }

    /**
     * Shows the topic-review switch when it is allowed. The review reminder row, topicSetLayout,
     * is visible only while review is on, and it is hidden together with the switch row when the
     * permission is missing.
     */
    private void setupTopicNeedCheck() {
        checkTopicSwitch.setOnCheckedChangeListener(null);
        checkTopicLayout.setOnClickListener(null);
        if (groupAuth.getShowTopicNeedCheck() == 0) {
            checkTopicLayout.setVisibility(View.GONE);
            topicSetLayout.setVisibility(View.GONE);
        } else {
            checkTopicSwitch.setChecked(group.getTopicNeedCheck() == 1);
            checkTopicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            checkTopicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updateTopicNeedCheck();
                }
            });
            checkTopicLayout.setVisibility(View.VISIBLE);
            if (group.getTopicNeedCheck() == 1) {
                topicSetLayout.setVisibility(View.VISIBLE);
            } else {
                topicSetLayout.setVisibility(View.GONE);
            }
        }
    }

    private void updateAutoClear() {
        int autoClearStatus = (group.getAutoClearStatus() == 1) ? 0 : 1;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String requestApi = ApiUrls.getAutoClearUrl(puid, group.getId(), group.getBbsid(), autoClearStatus);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_AUTO_CLEAR);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_AUTO_CLEAR, bundle, new SwitchUpdateLoader(LOADER_AUTO_CLEAR));
    }

    /**
     * Shows the reply-review switch when showReplyNeedCheck is not 0, checked only when
     * replyNeedCheck is 1. A toggle marks dataChanged and sends the flipped value through
     * updateReplyNeedCheck.
     */
    private void setupReplyNeedCheck() {
        checkTopicReplyLayout.setOnClickListener(null);
        checkTopicReplySwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowReplyNeedCheck() == 0) {
            checkTopicReplyLayout.setVisibility(View.GONE);
        } else {
            checkTopicReplySwitch.setChecked(group.getReplyNeedCheck() == 1);
            checkTopicReplySwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            checkTopicReplySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    dataChanged = true;
                    updateReplyNeedCheck();
                }
            });
            checkTopicReplyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateShowPic() {
        int showPic = (group.getShowPic() == 1) ? 0 : 1;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils3.isBlank(puid)) {
            setupAllViews();
            ToastUtils2.showToast(this, R.string.puid_null);
            return;
        }
        String requestApi = ApiUrls.getShowPicUrl(puid, group.getId(), group.getBbsid(), showPic);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_SHOW_PIC);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SHOW_PIC, bundle, new SwitchUpdateLoader(LOADER_SHOW_PIC));
    }

    /**
     * Here the rule is written the other way round: a saved 0 sends 1 and any other value sends 0,
     * so a saved 2 would send 0. An empty bbsid is replaced by an empty string before the URL is
     * built.
     */
    private void updateIsShow() {
        int isShow = (group.getIsShow() == 0) ? 1 : 0;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getIsShowUrl(bbsid, group.getId(), isShow);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_SHOW_ON_SWITCH);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SHOW_ON_SWITCH, bundle, new SwitchUpdateLoader(LOADER_SHOW_ON_RESULT));

    }

    /**
     * Builds the preview slice. Users who can rename or add members see 4 members with
     * isShowDelete true; everyone else sees 5. With 7 loaded members, a manager gets the first 4.
     * The slice is copied into a new list, so later appends to memberList do not change what the
     * adapter holds.
     */
    private synchronized void notifyMemberAdapter() {
        Logger2.getLogger().getDefault().i(TAG, "setDataNotify...");
        if (memberAdapter != null) {
            boolean isShowDelete = false;
            if (groupAuth != null && (groupAuth.getModifyName() == 1 || groupAuth.getAddMem() == 1)) {
                isShowDelete = true;
            }
            List<GroupMember> dataList = new ArrayList<>();
            int size = isShowDelete ? 4 : 5;
            if (memberList.size() > size) {
                dataList.addAll(memberList.subList(0, size));
            } else {
                dataList.addAll(memberList);
            }
            memberAdapter.setMembers(dataList, isShowDelete);
        }
    }

    /**
     * The QR visibility request uses SettingUpdateLoader, whose onCreateLoader creates a loader
     * only for LOADER_SHOW_QRCODE. On success that loader reloads the group; on failure it
     * redraws.
     */
    private void updateShowQrCode() {
        int showQrcode = (group.getShowQrcode() == 1) ? 0 : 1;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getShowQrcodeUrl(bbsid, group.getId(), showQrcode);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_SHOW_QRCODE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SHOW_QRCODE, bundle, new SettingUpdateLoader(LOADER_SHOW_QRCODE));
    }

    /**
     * The switch only mirrors autoClearStatus. Its listener stays cleared, so flipping it sends
     * nothing; tapping the row opens the confirmation dialog instead. The method ends with a
     * container refresh because deleteNotCompanyLayout is one of the basic rows.
     */
    private void setupAutoClear() {
        deleteNotCompanySwitch.setOnCheckedChangeListener(null);
        deleteNotCompanyLayout.setOnClickListener(null);
        if (groupAuth.getShowAutoClearStatus() == 0) {
            deleteNotCompanyLayout.setVisibility(View.GONE);
        } else {
            if (group.getAutoClearStatus() == 0) {
                deleteNotCompanySwitch.setChecked(false);
            } else {
                deleteNotCompanySwitch.setChecked(true);
            }
            deleteNotCompanyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDeleteNotCompany();
                }
            });
            deleteNotCompanyLayout.setVisibility(View.VISIBLE);
        }
        refreshBasicSetupVisibility();
    }

    /**
     * Flips memberVisible using the shared inverse rule and sends it under LOADER_MEMBER_VISIBLE;
     * the result is handled by SwitchUpdateLoader like the other switches.
     */
    private void updateMemberVisible() {
        int visible = (group.getMemberVisible() == 1) ? 0 : 1;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getMemberVisibleUrl(bbsid, group.getId(), visible);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_MEMBER_VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_MEMBER_VISIBLE, bundle, new SwitchUpdateLoader(LOADER_MEMBER_VISIBLE));
    }

    /**
     * Success is handled in SwitchUpdateLoader. It opens chat creation when the entry was just
     * turned on and the group has no chat yet, and otherwise posts a TextIdHolder with the flipped
     * value.
     */
    private void updateCircleChat() {
        int isShowCircleChat = (group.getIsShowCircleChat() == 1) ? 0 : 1;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getCircleChatUrl(bbsid, group.getId(), isShowCircleChat);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_CIRCLE_CHAT);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_CIRCLE_CHAT, bundle, new SwitchUpdateLoader(LOADER_CIRCLE_CHAT));
    }

    /**
     * The chat-room switch appears when showChatRoomSet is not 0, checked for any showChatRoom
     * other than 0. A toggle marks dataChanged and sends the flipped value through
     * updateShowChatRoom.
     */
    private void setupChatRoom() {
        chatRoomVisibleSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowChatRoomSet() == 0) {
            chatRoomSettingLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowChatRoom() == 0) {
                chatRoomVisibleSwitch.setChecked(false);
            } else {
                chatRoomVisibleSwitch.setChecked(true);
            }
            chatRoomVisibleSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            chatRoomVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    dataChanged = true;
                    updateShowChatRoom();
                }
            });
            chatRoomSettingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateCircleCloud() {
        int isShowCircleCloud = (group.getIsShowCircleCloud() == 1) ? 0 : 1;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getCircleCloudUrl(bbsid, group.getId(), isShowCircleCloud);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_CIRCLE_CLOUD);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_CIRCLE_CLOUD, bundle, new SwitchUpdateLoader(LOADER_CIRCLE_CLOUD));
    }

    private void setupGroupChat() {
        if (groupAuth.getGroupChat() == 1 && AppConfig.newChatGroupEnabled) {
            groupChatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasGroupChat()) {
                        openCreateGroupChat();
                    } else {
                        showCreateSettingDialog();
                    }
                }
            });
            groupChatLayout.setVisibility(View.GONE);
        } else {
            groupChatLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Unlike the others, the flipped value comes from groupAuth.showDelReason, and a missing
     * groupAuth counts as off, sending 1. The URL carries only the bbsid, not the group id.
     */
    private void updateDelReason() {
        int needDelReason = (groupAuth != null && groupAuth.getShowDelReason() == 1) ? 0 : 1;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getDelReasonUrl(bbsid, needDelReason);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_DEL_REASON);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_DEL_REASON, bundle, new SwitchUpdateLoader(LOADER_DEL_REASON));
    }

    /**
     * The activity switch mirrors showActivity, checked only when it is exactly 1. A toggle marks
     * dataChanged before updateShowActivity sends the flipped value.
     */
    private void setupActivity() {
        showDynamicSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowActivitySet() == 0) {
            showDynamicLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowActivity() == 1) {
                showDynamicSwitch.setChecked(true);
            } else {
                showDynamicSwitch.setChecked(false);
            }

            showDynamicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            showDynamicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    dataChanged = true;
                    updateShowActivity();
                }
            });
        }
    }

    private void updateShowQrCodeSetting() {
        int showQrcode = (group.getShowQrcode() == 1) ? 0 : 1;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getLockAddUrl(bbsid, group.getId(), showQrcode);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_MEMBER_VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_MEMBER_VISIBLE, bundle, new SwitchUpdateLoader(LOADER_MANAGER_REPLY_RESULT));
    }

    private void updateCompanyValue() {
        int isShowCompanyValue = (group.getIsShowCompanyValue() == 1) ? 0 : 1;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getCompanyValueUrl(bbsid, group.getId(), isShowCompanyValue);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_COMPANY_VALUE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_COMPANY_VALUE, bundle, new SwitchUpdateLoader(LOADER_COMPANY_VALUE));
    }

    /**
     * Counts above 100000 collapse to a fixed short label, while exactly 100000 still prints in
     * full. The text gets a person suffix and is hidden when the count is 0 or negative. Nothing
     * happens when group is null.
     */
    private void setupMemberCount() {
        if (group != null) {
            int count = group.getMem_count();
            String membersCount = count > 100_000 ? "10万+" : String.valueOf(count);
            ViewUtils2.setText(memberCountText, membersCount + "人");
            ViewUtils2.setVisible(memberCountText, count > 0);
        }
    }

    private void updateIsCheck() {
        int isCheck = (group.getIsCheck() == 1) ? 0 : 1;
        String bbsid = (group != null && !TextUtils.isEmpty(group.getBbsid())) ? group.getBbsid() : "";
        String requestApi = ApiUrls.getIsCheckUrl(bbsid, group.getId(), isCheck);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_SHOW_ON_SWITCH);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_SHOW_ON_SWITCH, bundle, new SwitchUpdateLoader(LOADER_SHOW_ON_SWITCH));
    }

    /**
     * The avatar prefers the logo thumbnail and falls back to the photo list when there is no
     * logo. The name row opens the name editor only when modifyName is 1; otherwise the arrow is
     * hidden.
     */
    private void setupGroupInfo() {
        if (group != null) {
            nameText.setText(group.getName());
            ViewUtils2.setText(introductText, group.getIntroduce());
            ViewUtils2.setVisible(introductText, !StringUtils3.isEmpty(group.getIntroduce()));
            if (group.getLogo_img() != null) {
                avatarView.setImage(group.getLogo_img().getLitimg());
            } else {
                avatarView.setImage(group.getPhotoList());
            }
            if (groupAuth.getModifyName() == 1) {
                ViewUtils2.setClickListener(nameLayout, v -> navigateToNameEdit());
                ViewUtils2.setVisibility(nameArrowText, View.VISIBLE);
            } else {
                ViewUtils2.setVisibility(nameArrowText, View.GONE);
                ViewUtils2.setClickListener(nameText, null);
            }
        }
    }

    /**
     * Opens the notice editor with this group as a fixed receiver (canChangeReceiver false), plus
     * a tag made of a fixed prefix and the group id. A RESULT_OK answer makes onActivityResult
     * close this screen and return the group with dataChanged true.
     */
    private void openCreateNoticeEditor() {
        SelPersonInfo selectedPersons = new SelPersonInfo();
        List<Group> selectedGroup = new ArrayList<Group>();
        selectedGroup.add(group);
        selectedPersons.list_group.addAll(selectedGroup);
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selectedPersons);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode39);
        intent.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(intent, REQUEST_CREATE_NOTICE);
    }

    /**
     * The notice row's visibility follows showActivityManage. Its click listener is attached in
     * both cases, but a hidden row cannot be tapped.
     */
    private void setupActivityManage() {
        if (groupAuth != null && groupAuth.getShowActivityManage() == 1) {
            groupChatNotifyLayout.setVisibility(View.VISIBLE);
        } else {
            groupChatNotifyLayout.setVisibility(View.GONE);
        }
        groupChatNotifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateNoticeEditor();
            }
        });
    }

    /**
     * When QR invites are allowed, the switch reflects showQrcode, and the invite code text shows
     * only while it is on. A row click opens the invite dialog, while switch changes go through
     * showQrCodeToggleDialog. Showing this row also hides the slide variant that setupInviteCode
     * may have shown just before.
     */
    private void setupQrCodeSwitch() {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitchLayout.setOnClickListener(null);
        if (groupAuth.getShowBarcode() == 0) {
            qrCodeSwitchLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowQrcode() == 0) {
                qrCodeSwitch.setChecked(false);
                qrCodeSwitchText.setVisibility(View.GONE);
            } else {
                qrCodeSwitchText.setText(group.getInviteCode());
                qrCodeSwitchText.setVisibility(View.VISIBLE);
                qrCodeSwitch.setChecked(true);
            }

            qrCodeSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            qrCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    showQrCodeToggleDialog();
                }
            });

            qrCodeSwitchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQrCodeInviteDialog();
                }
            });

            qrCodeSwitchLayout.setVisibility(View.VISIBLE);
            qrCodeSlideLayout.setVisibility(View.GONE);
        }
        refreshBasicSetupVisibility();
    }

    /**
     * The member-visibility switch mirrors memberVisible, checked for any value other than 0. A
     * toggle marks dataChanged and sends the flipped value through updateMemberVisible.
     */
    private void setupMemberVisible() {
        qrCodeVisibleSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyVisibleState() == 0) {
            qrCodeVisibleLayout.setVisibility(View.GONE);
        } else {
            if (group.getMemberVisible() == 0) {
                qrCodeVisibleSwitch.setChecked(false);
            } else {
                qrCodeVisibleSwitch.setChecked(true);
            }

            qrCodeVisibleSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            qrCodeVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    dataChanged = true;
                    updateMemberVisible();
                }
            });
            qrCodeVisibleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The right toolbar button becomes a share icon that opens the share flow through
     * openShareDialog.
     */
    private void initRightButton() {
        rightButton = findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_group_share_blue, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(v -> openShareDialog());
    }
    /**
     * Hides the basic-settings header only when all nine flags are 0; any single non-zero flag
     * keeps it. The permission header and its container are hidden only when all six of their
     * flags are 0 and hasPermissionSettings is false. The method returns early without change when
     * group or groupAuth is missing.
     */
    private void setupBasicSetupVisibility() {
        if (group == null || groupAuth == null) return;
        if (groupAuth.getShowBarcode() == 0 && groupAuth.getIsShowCircleCloudButton() == 0 && groupAuth.getIsShowCircleChatButton() == 0 &&
                group.getIsShowCircleChat() == 0 && groupAuth.getShowGroupSquareSet() == 0 && groupAuth.getShowManagerIdentitySet() == 0 &&
                groupAuth.getIsShowCompanyButton() == 0 && group.getExtendType() == 0 && groupAuth.getShowAutoClearStatus() == 0) {
            basicSetupText.setVisibility(View.GONE);
        } else {
            Logger2.getLogger().getDefault().i(TAG, ("ll_basicSetup show"));
            basicSetupText.setVisibility(View.VISIBLE);
        }

        refreshBasicSetupVisibility();

        if (groupAuth.getModifyExpose() == 0 && groupAuth.getShowTopicNeedCheck() == 0 && groupAuth.getShowReplyNeedCheck() == 0
                && groupAuth.getShowNeedDelReasonSet() == 0 && groupAuth.getShowSignbanSet() == 0 && !hasPermissionSettings()
                && groupAuth.getShowSpeechSet() == 0) {
            permissionSettingText.setVisibility(View.GONE);
            permissionSettingsContainer.setVisibility(View.GONE);
        } else {
            Logger2.getLogger().getDefault().i(TAG, ("ll_permission_settings show"));
            permissionSettingText.setVisibility(View.VISIBLE);
            permissionSettingsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * administratorsLayout is one of the nine rows checked by refreshBasicSetupVisibility, so the
     * container is recomputed after its visibility changes.
     */
    private void setupManagerIdentity() {
        if (groupAuth != null && groupAuth.getShowManagerIdentitySet() == 1) {
            administratorsLayout.setVisibility(View.VISIBLE);
        } else {
            administratorsLayout.setVisibility(View.GONE);
        }

        refreshBasicSetupVisibility();
    }

    private void setupNeedDelReason() {
        if (groupAuth != null && groupAuth.getShowNeedDelReasonSet() == 1) {
            delReasonLayout.setVisibility(View.VISIBLE);
        } else {
            delReasonLayout.setVisibility(View.GONE);
        }
    }

    private void checkOnlyManagerReplySet() {
        if (groupAuth != null) {
            groupAuth.getShowOnlyManagerReplySet();
        }
    }

    /**
     * Shows the permission row with a summary of the actions limited to managers, each followed by
     * an ideographic comma except the statistics entry. For example, lockAdd 1 with
     * onlyManagerReply 0, onlyMgrScore 0 and memberShowRank 1 yields one entry; its trailing comma
     * is trimmed, and it is shown after the manager-only prefix. An empty summary hides the
     * content text and fills the placeholder instead.
     */
    private void setupPermissionSet() {
        if (groupAuth != null && hasPermissionSettings()) {
            permissionSetLayout.setVisibility(View.VISIBLE);
            permissionSetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.getLogger().getDefault().i(TAG, "onClickPermissionSet...");
                    // The group is passed as a Parcelable extra. A RESULT_OK answer under
                    // REQUEST_PERMISSION marks dataChanged and reloads the group.
                    Intent intent = new Intent(GroupProfileEditorActivity.this, GroupPermissionActivity.class);
                    intent.putExtra("group", group);
                    startActivityForResult(intent, REQUEST_PERMISSION);
                }
            });
            StringBuilder builder = new StringBuilder();
            if (group.getLockAdd() == 1) {
                builder.append("发帖、");
            }
            if (group.getOnlyManagerReply() == 1) {
                builder.append("评论、");
            }
            if (group.getOnlyMgrScore() == 1) {
                builder.append("评分、");
            }
            if (group.getMemberShowRank() == 0) {
                builder.append("查看小组统计");
            }

            String permissionContent = builder.toString();
            if (permissionContent.endsWith("、")) {
                permissionContent = permissionContent.substring(0, permissionContent.length() - 1);
            }
            ViewUtils2.setVisible(permissionContentText, permissionContent.length() > 0);
            ViewUtils2.setText(permissionContentText, "只允许管理员" + permissionContent);
            ViewUtils2.setText(permissionNoText, permissionContent.length() > 0 ? "" : "未设置");
        } else {
            permissionSetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The statistics row appears only when showRank2 is 1, and its click opens the rank web page.
     */
    private void setupRank() {
        if (groupAuth != null && groupAuth.getShowRank2() == 1) {
            groupSettingLayout.setVisibility(View.VISIBLE);
            groupSettingLayout.setOnClickListener(v -> openRankPage());
        } else {
            groupSettingLayout.setVisibility(View.GONE);
        }
    }

    private void setupTransfer() {
        if (groupAuth != null && groupAuth.getShowTransferSet() == 1) {
            transferLayout.setVisibility(View.VISIBLE);
        } else {
            transferLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Users who can add members but not rename, while the QR code is on, see a read-only
     * invite-code row in place of the switch. Its click opens the same invite dialog. In every
     * other case the slide row is hidden.
     */
    private void setupInviteCode() {
        if (groupAuth.getModifyName() != 1 && groupAuth.getAddMem() == 1 && group.getShowQrcode() != 0) {
            qrCodeSwitchLayout.setVisibility(View.GONE);
            qrCodeSlideLayout.setVisibility(View.VISIBLE);
            slideQrCodeText.setText(group.getInviteCode());
            qrCodeSlideLayout.setOnClickListener(v -> showQrCodeInviteDialog());
        } else {
            qrCodeSlideLayout.setVisibility(View.GONE);
        }
        refreshBasicSetupVisibility();

    }

    /**
     * The administrators switch mirrors showManager from the group's embedded GroupAuth. It posts
     * a GroupHolder if needPostEvent is still set, which does not happen when setupDelReasonSwitch
     * has already run in the same setupAllViews pass.
     */
    private void setupManagerSwitch() {
        administratorsSwitch.setOnCheckedChangeListener(null);
        if (group.getGroupAuth().getShowManager() == 0) {
            administratorsSwitch.setChecked(false);
        } else {
            administratorsSwitch.setChecked(true);
        }
        if (needPostEvent)
            EventBus.getDefault().post(new GroupHolder(group));

        administratorsSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        administratorsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateShowManager();
            }
        });
    }

    /**
     * The company switch appears when isShowCompanyButton is not 0, checked for any
     * isShowCompanyValue other than 0. headUnitLayout is a basic row, so the container is
     * refreshed afterwards.
     */
    private void setupCompanyButton() {
        headUnitSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getIsShowCompanyButton() == 0) {
            headUnitLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsShowCompanyValue() == 0) {
                headUnitSwitch.setChecked(false);
            } else {
                headUnitSwitch.setChecked(true);
            }
            headUnitSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            headUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    updateCompanyValue();
                }
            });
            headUnitLayout.setVisibility(View.VISIBLE);
        }
        refreshBasicSetupVisibility();
    }

    private void setupTopicCheckEntry() {
        if (groupAuth.getShowTopicCheck() == 1) {
            topicCheckLayout.setVisibility(View.GONE);
            topicCheckCountText.setText("" + group.getTopicNeedCheckCount());
            topicCheckLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTopicCheckList();
                }
            });
        } else {
            topicCheckLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The group-chat entry switch also drives a hint row, visible only while the entry is on.
     * Tapping the hint syncs the group into a chat through shareToContactsAction. Both rows count
     * toward the basic container refresh.
     */
    private void setupCircleChatButton() {
        groupChatEntrySwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getIsShowCircleChatButton() == 0) {
            groupChatEntryLayout.setVisibility(View.GONE);
            groupChatHintLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsShowCircleChat() == 0) {
                groupChatEntrySwitch.setChecked(false);
                groupChatHintLayout.setVisibility(View.GONE);
            } else {
                groupChatEntrySwitch.setChecked(true);
                groupChatHintLayout.setVisibility(View.VISIBLE);
            }
            groupChatEntrySwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            groupChatEntrySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    dataChanged = true;
                    updateCircleChat();
                }
            });
            groupChatEntryLayout.setVisibility(View.VISIBLE);
            groupChatHintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToContactsAction();
                }
            });
        }
        refreshBasicSetupVisibility();

    }

    /**
     * The cloud-storage row is hidden for groups whose extendType is 1, even when the button is
     * allowed. Otherwise it follows isShowCircleCloudButton, and the switch is checked for any
     * saved value other than 0.
     */
    private void setupCircleCloudButton() {
        cloudStorageSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getIsShowCircleCloudButton() == 0) {
            cloudStorageLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsShowCircleCloud() == 0) {
                cloudStorageSwitch.setChecked(false);
            } else {
                cloudStorageSwitch.setChecked(true);
            }
            cloudStorageSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            cloudStorageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    dataChanged = true;
                    updateCircleCloud();
                }
            });
            if (group != null && group.getExtendType() == 1) {
                cloudStorageLayout.setVisibility(View.GONE);
            } else {
                cloudStorageLayout.setVisibility(View.VISIBLE);
            }
        }
        refreshBasicSetupVisibility();
    }

    /**
     * Posts the pending GroupHolder once and clears the flag. With groupAuth present, the
     * delete-cause row is hidden when showNeedDelReasonSet or showDelReason is 0; otherwise the
     * switch is checked and the row is shown.
     */
    private void setupDelReasonSwitch() {
        if (needPostEvent) {
            EventBus.getDefault().post(new GroupHolder(group));
            needPostEvent = false;
        }
        delReasonSwitch.setOnCheckedChangeListener(null);
        if (groupAuth != null && groupAuth.getShowNeedDelReasonSet() == 0) {
            delCauseLayout.setVisibility(View.GONE);
        } else if (groupAuth != null && groupAuth.getShowDelReason() == 0) {
            delCauseLayout.setVisibility(View.GONE);
        } else if (groupAuth != null && groupAuth.getShowDelReason() == 0) {
            delReasonSwitch.setChecked(false);
            delCauseLayout.setVisibility(View.GONE);
        } else {
            delReasonSwitch.setChecked(true);
            delCauseLayout.setVisibility(View.VISIBLE);
        }
        delReasonSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        delReasonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateDelReason();
            }
        });
        // The cause row opens TopicDeleteCauseFragment with the group under "groupInfo".
        delCauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putParcelable("groupInfo", group);
                ActivityLauncher.launch(GroupProfileEditorActivity.this, TopicDeleteCauseFragment.class, args);
            }
        });
    }

    /**
     * Hides the basic container only when none of its nine rows is VISIBLE; INVISIBLE counts as
     * hidden. Each setup method that changes one of these rows calls this afterwards, so the
     * container follows the most recent change.
     */
    private void refreshBasicSetupVisibility() {
        if (qrCodeSwitchLayout.getVisibility() != View.VISIBLE &&
                cloudStorageLayout.getVisibility() != View.VISIBLE &&
                groupChatEntryLayout.getVisibility() != View.VISIBLE &&
                groupChatHintLayout.getVisibility() != View.VISIBLE &&
                publicLayout.getVisibility() != View.VISIBLE &&
                administratorsLayout.getVisibility() != View.VISIBLE &&
                headUnitLayout.getVisibility() != View.VISIBLE &&
                moduleSetupLayout.getVisibility() != View.VISIBLE &&
                deleteNotCompanyLayout.getVisibility() != View.VISIBLE) {
            basicSetupContainer.setVisibility(View.GONE);
        } else {
            basicSetupContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setupReservedOne() {

    }

    private void setupReservedTwo() {

    }

    private void setupReservedThree() {

    }

    private void setupReservedFour() {

    }

    private void setupReservedFive() {

    }

    private void setupReservedSix() {

    }

    /**
     * The long literals make the multiplication run in long arithmetic. For example, 90 days gives
     * 90 × 86400 × 1000 = 7,776,000,000 ms, which is larger than the int maximum of 2,147,483,647.
     */
    private long daysToMillis(int days) {
        return days * 86400L * 1000L;
    }

    /**
     * Routes each returning screen by request code. Most successful branches mark dataChanged.
     * Some branches reload the group or the member preview, while the notice and transfer branches
     * close this screen with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.getLogger().getDefault().i(TAG, "onActivityResult = " + resultCode + "; resultCode = " + resultCode);
        if (requestCode == REQUEST_EDIT_NAME) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Group group = bundle.getParcelable("group");
                    if (group != null) {
                        dataChanged = true;
                        // Updates the stored copy through GroupManager. Only the name is merged
                        // into the stored group, and the callback returns false when no stored
                        // group exists.
                        GroupManager.getInstance(this).updateGroup(this, group, new GroupManager.GroupMergeCallback() {
                            @Override
                            public boolean merge(Group oldGroup, Group newGroup) {
                                if (oldGroup != null) {
                                    oldGroup.setName(newGroup.getName());
                                    return true;
                                } else {
                                    return false;
                                }

                            }
                        });
                        // The local group takes the name, introduction and logo from the returned
                        // group, and the screen is redrawn without a server reload.
                        this.group.setName(group.getName());
                        this.group.setIntroduce(group.getIntroduce());
                        this.group.setLogo_img(group.getLogo_img());
                        setupAllViews();
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            if (resultCode == RESULT_OK) {
                dataChanged = true;
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("data");
                    if (bundle == null) {
                        return;
                    }
                    // A non-blank chat id is stored on the group and posted as TextIdHolder(1,
                    // id). A missing bundle returns early, and a blank id or missing intent posts
                    // TextIdHolder(0).
                    String cid = bundle.getString("groupChatId");
                    if (!StringUtils3.isBlank(cid)) {
                        group.setGroupChatId(cid);
                        EventBus.getDefault().post(new TextIdHolder(1, cid));
                    } else {
                        EventBus.getDefault().post(new TextIdHolder(0));
                    }
                } else {
                    EventBus.getDefault().post(new TextIdHolder(0));
                }
            }
        } else if (requestCode == REQUEST_CREATE_NOTICE) {
            if (resultCode == RESULT_OK) {
                dataChanged = true;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("dataChanged", true);
                bundle.putParcelable("group", group);
                intent.putExtra("data", bundle);
                setResult(RESULT_OK, intent);
                finish();

            }
        } else if (requestCode == REQUEST_TRANSFER) {
            if (resultCode == RESULT_OK) {
                dataChanged = true;
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_SPEAK_SET) {
            if (resultCode == RESULT_OK) {
                // Takes the returned group when there is one, then reloads from the server
                // regardless, so the screen shows the saved rules.
                Group group1 = data.getParcelableExtra("groupInfo");
                if (null != group1) {
                    this.group = group1;
                }
                dataChanged = true;
                loadGroupInfo();
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                // clearMemberData runs first, so loadMembers starts again at page 1 instead of
                // appending after pages that may be out of date.
                clearMemberData();
                loadMembers();
            }
        } else if (requestCode == REQUEST_PERMISSION) {
            if (resultCode == Activity.RESULT_OK) {
                dataChanged = true;
                loadGroupInfo();
            }
        }
    }

    /**
     * Always answers RESULT_OK with a "data" bundle holding the current group, reloadStatus and
     * dataChanged, then finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putBoolean("reloadStatus", reloadStatus);
        bundle.putBoolean("dataChanged", dataChanged);
        intent.putExtra("data", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Registers with EventBus before anything can post to it. It then reads the required group
     * parcel, creates the view models and binds views before drawing and loading members. NBS
     * tracing calls bracket the work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupProfileEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile_editor);
        EventBus.getDefault().register(this);
        group = getIntent().getExtras().getParcelable("group");
        // Substitute an empty GroupAuth when the parcel has none, so the setup methods can read
        // its flags without a null check.
        groupAuth = group.getGroupAuth();
        if (groupAuth == null) {
            groupAuth = new GroupAuth();
        }
        loaderManager = getSupportLoaderManager();
        groupViewModel = ViewModelProviders.of(this).get(GroupViewModel.class);
        topicDetailViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        initViews();
        setupAllViews();
        loadMembers();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so this activity receives no more events once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any posted TopicListQuery reloads the group, so changes made on other screens show up here.
     */
    @Subscribe
    public void onRefreshData(TopicListQuery query) {
        loadGroupInfo();
    }

    /**
     * Opens the contact picker in person-only choice mode for this group. Its answer shares
     * REQUEST_ADD_MEMBER with the member list screen, so either one clears and reloads the preview
     * on RESULT_OK.
     */
    public void addRootContacts() {
        Logger2.getLogger().getDefault().i(TAG, "addRootContacts...");
        TracesUtil.traceGroupSetting(3);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        bundle.putInt("newTeamDept", 2);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("fromNotice", 1);
        bundle.putInt("fromType", 0);
        bundle.putInt("fromAddGroupMember", 1);
        bundle.putParcelable("group", group);
        ActivityLauncher.launchForResult(this, AllContactNewFragment2.class, bundle, REQUEST_ADD_MEMBER);
    }

    /**
     * Builds a GroupImage from a logo URL, returning null for blank input. The width starts at
     * 1024, is replaced by the value of the first query pair, and then by the value of the second
     * pair when one exists. The height is fixed at 1024, and the thumbnail reuses the same URL and
     * sizes. A non-numeric value makes Integer.parseInt throw.
     */
    private GroupImage buildGroupImage(String uurl) {
        if (StringUtils3.isBlank(uurl)) return null;
        GroupImage image = new GroupImage();
        String param = uurl.substring(uurl.lastIndexOf("?"));
        String[] arrays = param.split("&");
        int fwidth = 1024;
        if (param != null) {
            if (arrays.length > 0) {
                String[] ss = arrays[0].split("=");
                if (ss != null && ss.length > 1) {
                    String sv = ss[1];
                    if (!StringUtils3.isBlank(sv)) {
                        fwidth = Integer.parseInt(sv);
                    }
                }
            }
            if (arrays.length > 1) {
                String[] ss = arrays[1].split("=");
                if (ss != null && ss.length > 1) {
                    String sv = ss[1];
                    if (!StringUtils3.isBlank(sv)) {
                        fwidth = Integer.parseInt(sv);
                    }
                }
            }
        }
        image.setImgUrl(uurl);
        image.setWidth(fwidth);
        image.setHeight(1024);
        image.setLitimg(uurl);
        image.setLitWidth(fwidth);
        image.setLitHeight(1024);
        return image;
    }

    /**
     * Status 1 also posts a PlainModel event for other listeners. The server message is shown in
     * every case.
     */
    private void showResultMessage(Result result) {
        if (result.getStatus() == 1) {
            EventBus.getDefault().post(new PlainModel());
        }
        ToastUtils2.showMessage(this, result.getMessage());
    }

    /**
     * Opens the tapped member's profile through ProfileIntents, identified by puid and uid.
     */
    private void onClickMember(String puid, String uid) {
        Logger2.getLogger().getDefault().i(TAG, "onClickMember..");
        startActivity(ProfileIntents.createProfileIntentForIds(this, puid, uid));
    }

    private void setDrawable(int rightResid, TextView tv) {
        Drawable drawable = getResources().getDrawable(rightResid);
        if (drawable != null) {
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawable, null);
            tv.setCompoundDrawablePadding(0);
        }
    }

    /**
     * Sets the header height and top margin from dp values. It pads left by 15dp, top by
     * paddingTop dp and right by rightPaddingDp (18.5dp), with no bottom padding.
     */
    private void setTextPadding(TextView textView, int textHeight, int paddingTop, int marginTop) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, textHeight));
        params.setMargins(0, DensityUtils.dpToPx(this, marginTop), 0, 0);
        textView.setPadding(DensityUtils.dpToPx(this, 15f), DensityUtils.dpToPx(this, paddingTop), DensityUtils.dpToPx(this, rightPaddingDp), 0);//设置显示的内边距
        textView.setLayoutParams(params);
    }


    /**
     * The expiry is the group's nowTime plus the chosen number of days; for example, 90 days adds
     * 7,776,000,000 ms. The chosen index is remembered for the next time the dialog opens. Nothing
     * happens without a group.
     */
    private void onClickPopItem(int position, int day, GroupQrCodeDialog mDialog) {
        Logger2.getLogger().getDefault().i(TAG, "onClickPopItem = " + position);
        if (group != null) {
            selectedDayIndex = position;
            long expireTimeMillis = group.getNowTime() + daysToMillis(day);
            requestInviteCode(group, expireTimeMillis, mDialog);
        }
    }

    /**
     * Maps the three options to indexes and days: 0 to 90, 1 to 180 and 2 to 365. Each option
     * closes the dialog before sending the request, and the QR dialog is passed along so its text
     * can be updated.
     */
    private void showExpireDialog(GroupQrCodeDialog mDialog) {
        TimeRangeDialog dialog = new TimeRangeDialog(this);
        dialog.setOn90Listener(v -> {
            dialog.dismiss();
            onClickPopItem(0, 90, mDialog);
        }).setOn180Listener(v -> {
            dialog.dismiss();
            onClickPopItem(1, 180, mDialog);
        }).setOn365Listener(v -> {
            dialog.dismiss();
            onClickPopItem(2, 365, mDialog);
        });

        dialog.selectOption(selectedDayIndex);
        dialog.show();
    }

    /**
     * 请求修改邀请码
     */
    private void requestInviteCode(Group group, long expireTime, GroupQrCodeDialog mDialog) {
        // Sends the new expiry through TopicDetailViewModel while the loading view shows. On
        // result 1, the QR dialog text shows the date, with the year only when it falls outside
        // the current year, and the local group stores the new expiry. Otherwise the server error
        // is shown. A null response only hides the loading view.
        Map<String, String> params = new HashMap<>();
        params.put("bbsid", group.getBbsid());
        params.put("expireTime", expireTime + "");
        ViewUtils2.setVisible(loadingView, true);
        topicDetailViewModel.setInviteExpireTime(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                ViewUtils2.setVisible(loadingView, false);
                if (data == null) {
                    return;
                }
                if (data.getResult() == 1) {
                    String uText = "";
                    if (!DateUtils.isThisTime(new Date(expireTime), "yyyy")) {
                        uText = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(expireTime));
                    } else {
                        uText = new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new Date(expireTime));
                    }
                    if (mDialog != null) {
                        mDialog.setExpireText(String.format("该邀请码%s前有效", uText + ""));
                    }
                    if (GroupProfileEditorActivity.this.group != null) {
                        GroupProfileEditorActivity.this.group.setExpireTime(expireTime);
                    }
                } else {
                    ToastUtils2.showMessage(GroupProfileEditorActivity.this, data.getErrorMsg());
                }
            }
        });
    }


    /**
     * Shared by the browse-mode switch and the time picker. A blank puid aborts with a redraw and
     * a toast; otherwise the request goes out under LOADER_REPLY_NEED_CHECK.
     */
    private void applySignBan(long signTime, int signBan) {
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils3.isBlank(uid)) {
            setupAllViews();
            ToastUtils2.showToast(this, R.string.puid_null);
            return;
        }
        String requestApi = ApiUrls.getSignBanUrl(uid, group.getId(), group.getBbsid(), signBan, signTime);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_REPLY_NEED_CHECK);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_REPLY_NEED_CHECK, bundle, new SwitchUpdateLoader(LOADER_REPLY_NEED_CHECK));
    }

    /**
     * Keeps the saved sign_ban value and only moves the start time, so picking a time does not
     * flip browse mode.
     */
    private void setBrowseModeTime(Date date, TextView view) {
        view.setText(dateFormat.format(date));
        applySignBan(date.getTime(), group.getSign_ban());
    }

    /**
     * Builds a minute-resolution picker that starts at the moment it is built and has no upper
     * bound. The selection listener also rejects times earlier than the moment of selection,
     * because the picker can stay open while the clock moves on.
     */
    private void buildTimePicker(Date initialDate) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(initialDate);

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(new Date());

        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (date.getTime() < System.currentTimeMillis()) {
                    ToastUtils2.showMessage(GroupProfileEditorActivity.this, getString(R.string.pcenter_groupsetting_browseModestartTime));
                    return;
                }
                setBrowseModeTime(date, browseModeTimeText);
            }
        }).setOutSideCancelable(true).setRangeDate(startDate, null).setDate(selectedDate).setCyclic(false).setDialog(false).setGravity(Gravity.CENTER).setTitleText(getResources().getString(R.string.pcenter_groupsetting_browseMode_time)).setTitleColor(getResources().getColor(R.color.color_333333))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN).setSubmitColor(getResources().getColor(R.color.elnoren_blue)).setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setOnScrollListener(new WheelView.OnScrollListener() {

                    @Override
                    public void onScrollChanged(int currentItem) {

                    }

                    @Override
                    public void onScrollStarted(int currentItem) {
                    }

                    @Override
                    public void onScrollEnded(int currentItem) {

                    }
                }).build();
        timePicker.show();
    }

    /**
     * Resets the cursors and empties the list, so the next loadMembers computes page 1.
     */
    private void clearMemberData() {
        Logger2.getLogger().getDefault().i(TAG, "clearMemberData...");
        lastJoinTime = "";
        lastMemberId = "";
        memberList.clear();
    }

    /**
     * Syncs the group into a chat through GroupChatCreator, showing the loading view while it
     * runs. A result of 1 shows a success toast; any other result only hides the loading view.
     */
    private void shareToContactsAction() {
        SelPersonInfo selectedPersons = new SelPersonInfo();
        List<Group> selectedGroup = new ArrayList<Group>();
        selectedGroup.add(group);
        selectedPersons.list_group.addAll(selectedGroup);
        GroupChatCreator groupCreator = new GroupChatCreator(this, selectedPersons, new TaskCallback() {

            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                if ((Integer) result == 1) {
                    ToastUtils2.showMessage(GroupProfileEditorActivity.this, "同步成功");
                }
            }
        });
        groupCreator.createGroupFromSyncGroup("", "0");
    }

    /**
     * On success, SwitchUpdateLoader posts a StateHolder with the flipped value. A blank puid
     * redraws and shows a toast instead of sending.
     */
    private void updateTopicNeedCheck() {
        int topicNeedCheck = (group.getTopicNeedCheck() == 1) ? 0 : 1;
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils3.isBlank(uid)) {
            setupAllViews();
            ToastUtils2.showToast(this, R.string.puid_null);
            return;
        }
        String requestApi = ApiUrls.getTopicNeedCheckUrl(uid, group.getId(), group.getBbsid(), topicNeedCheck);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_TOPIC_NEED_CHECK);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_TOPIC_NEED_CHECK, bundle, new SwitchUpdateLoader(LOADER_TOPIC_NEED_CHECK));
    }

    /**
     * Sends the request with ParseStatusLoader, whose DataLoader gets completeListener. The
     * outcome is only shown as a message, with no group reload afterwards.
     */
    private void uploadGroupLogo() {
        loaderManager.destroyLoader(LOADER_UPLOAD_LOGO);
        String requestApi = ApiUrls.getDeleteNotCompanyMemberUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                group.getId(), group.getBbsid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_UPLOAD_LOGO, bundle, new ParseStatusLoader());
    }

    /**
     * Sends only the puid, the bbsid and the flipped value. A blank puid redraws and shows a toast
     * instead of sending.
     */
    private void updateReplyNeedCheck() {
        int replyNeedCheck = (group.getReplyNeedCheck() == 1) ? 0 : 1;
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils3.isBlank(uid)) {
            setupAllViews();
            ToastUtils2.showToast(this, R.string.puid_null);
            return;
        }
        String requestApi = ApiUrls.getReplyNeedCheckUrl(uid, group.getBbsid(), replyNeedCheck);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", requestApi);
        loaderManager.destroyLoader(LOADER_REPLY_NEED_CHECK);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_REPLY_NEED_CHECK, bundle, new SwitchUpdateLoader(LOADER_REPLY_NEED_CHECK));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override puts the NBS monitoring calls around the super call: begin before it
     * and end after it.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupProfileEditorActivity.class.getName());

        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupProfileEditorActivity.class.getName());

        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupProfileEditorActivity.class.getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupProfileEditorActivity.class.getName());
        super.onStop();
    }

    /**
     * 退出群组
     */
    public class QuitGroupLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        /**
         * Creates a DepDataLoader that parses TData<String> for LOADER_QUIT_GROUP only; any other
         * id gets null.
         */
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_QUIT_GROUP) {
                return new DepDataLoader<>(GroupProfileEditorActivity.this, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Destroying the id first stops the finished loader from delivering this result again
            // when the activity is recreated.
            loaderManager.destroyLoader(LOADER_QUIT_GROUP);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // On success the group is saved through GroupManager, then its join status is set
                // to 0 and its member count is lowered by one. The caller gets "isQuit" true with
                // RESULT_OK.
                GroupManager.getInstance(GroupProfileEditorActivity.this).
                        saveGroup(GroupProfileEditorActivity.this, group);
                group.setStatus_join(0);
                int member = group.getMem_count();
                group.setMem_count(member - 1);
                ToastUtils2.showMessage(GroupProfileEditorActivity.this, data.getMsg());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Use the server's error text, or a fixed message when that text is blank.
                String msg = data.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = getString(R.string.message_quit_group_error);
                }
                ToastUtils2.showMessage(GroupProfileEditorActivity.this, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * 解散小组
     */
    public class DismissGroupLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DISMISS_GROUP) {
                return new DepDataLoader<>(GroupProfileEditorActivity.this, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                GroupManager.getInstance(GroupProfileEditorActivity.this).
                        saveGroup(GroupProfileEditorActivity.this, group);
                group.setStatus_join(1);
                int member = group.getMem_count();
                group.setMem_count(member - 1);
                ToastUtils2.showMessage(GroupProfileEditorActivity.this, data.getMsg());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isQuit", true);
                intent.putExtra("data", bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = getString(R.string.message_dismiss_group_error);
                }
                ToastUtils2.showMessage(GroupProfileEditorActivity.this, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * 获取小组信息
     */
    public class GroupInfoLoader implements LoaderManager.LoaderCallbacks<TData<Group>> {

        /**
         * Creates a DepDataLoader that parses TData<Group> for LOADER_GROUP_INFO only; any other
         * id gets null.
         */
        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_GROUP_INFO) {
                return new DepDataLoader<>(GroupProfileEditorActivity.this, args, Group.class);
            }
            return null;
        }

        /**
         * On result 1, the server copy replaces group, and an empty GroupAuth is attached to it
         * when missing, so group.getGroupAuth() is not null for later reads. reloadStatus is
         * cleared, needPostEvent is raised and the screen is redrawn. On failure the reload view
         * appears with a retry that calls loadGroupInfo.
         */
        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            loadingView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_GROUP_INFO);
            if (data.getResult() == 1) {
                group = data.getData();
                groupAuth = group.getGroupAuth();
                if (groupAuth == null) {
                    groupAuth = new GroupAuth();
                    group.setGroupAuth(groupAuth);
                }
                reloadStatus = false;
                needPostEvent = true;
                setupAllViews();
            } else {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGroupInfo();
                    }
                });
                String msg = data.getErrorMsg();
                if (StringUtils3.isBlank(msg)) {
                    msg = "小组信息获取失败";
                }
                ToastUtils2.showMessage(GroupProfileEditorActivity.this, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {

        }
    }

    /**
     * Result callbacks for the QR visibility request. loaderId is the id given at construction,
     * and it is the id destroyed when loading finishes.
     */
    public class SettingUpdateLoader implements LoaderManager.LoaderCallbacks<Result> {
        public int loaderId;

        public SettingUpdateLoader(int loaderId) {
            this.loaderId = loaderId;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_SHOW_QRCODE) {
                return new DataLoader(GroupProfileEditorActivity.this, args);
            }
            return null;
        }

        /**
         * Parses the raw response as JSON. On result 1, it flags reloadStatus, shows the message,
         * reloads the group and hides the loading view at once. Any other result, a JSON error or
         * a blank body shows the error text and redraws from the unchanged group.
         */
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            loaderManager.destroyLoader(loaderId);
            if (!StringUtils3.isBlank(result.getRawData())) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    if (jsonObject.optInt("result") == 1) {
                        reloadStatus = true;
                        String msg = jsonObject.optString("msg");
                        ToastUtils2.showText(GroupProfileEditorActivity.this, msg);
                        loadGroupInfo();
                        loadingView.setVisibility(View.GONE);
                        if (loader.getId() == LOADER_ATTENTION) {
                            if (group.getAttention() == 1) {
                                GroupManager.getInstance(GroupProfileEditorActivity.this).followGroup(group.getId());
                            } else {
                                GroupManager.getInstance(GroupProfileEditorActivity.this).cancelAttention();
                            }
                        }
                        if (loaderId == LOADER_LOGO) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            String logo = dataObject.getString("logo");
                            GroupImage groupImage = buildGroupImage(logo);
                            if (groupImage != null) {
                                group.setLogo_img(groupImage);
                                GroupManager.getInstance(GroupProfileEditorActivity.this).updateGroup(GroupProfileEditorActivity.this,
                                        group, new GroupManager.GroupMergeCallback() {
                                            @Override
                                            public boolean merge(Group oldGroup, Group newGroup) {
                                                if (oldGroup != null) {
                                                    oldGroup.setLogo_img(newGroup.getLogo_img());
                                                    return true;
                                                } else {
                                                    return false;
                                                }

                                            }
                                        });
                            }
                        }
                    } else {
                        String msg = jsonObject.optString("errorMsg");
                        ToastUtils2.showText(GroupProfileEditorActivity.this, msg);
                        loadingView.setVisibility(View.GONE);
                        setupAllViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    setupAllViews();
                }
            } else {
                String msg = result.getMessage();
                ToastUtils2.showText(GroupProfileEditorActivity.this, msg);
                loadingView.setVisibility(View.GONE);
                setupAllViews();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Shared callback for the switch requests. loaderId comes from the constructor and is what
     * gets destroyed on completion, while loader.getId() picks the follow-up action.
     */
    public class SwitchUpdateLoader implements LoaderManager.LoaderCallbacks<Result> {
        public int loaderId;

        public SwitchUpdateLoader(int loaderId) {
            this.loaderId = loaderId;
        }

        /**
         * Creates a plain DataLoader only for the listed switch ids; any other id gets null.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_SHOW_ON_SWITCH ||
                    id == LOADER_SHOW_ON_RESULT ||
                    id == LOADER_MEMBER_VISIBLE ||
                    id == LOADER_MANAGER_REPLY_RESULT ||
                    id == LOADER_SHOW_PIC ||
                    id == LOADER_ATTENTION ||
                    id == LOADER_SHOW_CHAT_ROOM ||
                    id == LOADER_AUTO_CLEAR ||
                    id == LOADER_TOPIC_NEED_CHECK ||
                    id == LOADER_DEL_REASON ||
                    id == LOADER_REPLY_NEED_CHECK ||
                    id == LOADER_COMPANY_VALUE ||
                    id == LOADER_CIRCLE_CLOUD ||
                    id == LOADER_CIRCLE_CHAT ||
                    id == LOADER_MANAGER_SHOW) {
                return new DataLoader(GroupProfileEditorActivity.this, args);
            }
            return null;
        }

        /**
         * Success shows the message, runs a follow-up for some ids and reloads the group. A non-1
         * result, a JSON error or a blank body shows the error and redraws from the unchanged
         * group, which returns each switch to its saved state.
         */
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            loaderManager.destroyLoader(loaderId);
            if (!StringUtils3.isBlank(result.getRawData())) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    if (jsonObject.optInt("result") == 1) {
                        reloadStatus = true;
                        String msg = jsonObject.optString("msg");
                        ToastUtils2.showText(GroupProfileEditorActivity.this, msg);
                        // group still holds the value from before the change, so each follow-up
                        // sends its inverse; for example, a saved showChatRoom 0 posts
                        // OrderHolder(1).
                        if (loader.getId() == LOADER_SHOW_PIC) {
                            TopicNavigator.getInstance().setShowPic(group.getId(), (group.getShowPic() == 0 ? 1 : 0));
                        } else if (loader.getId() == LOADER_SHOW_CHAT_ROOM) {
                            EventBus.getDefault().post(new OrderHolder((group.getShowChatRoom() == 0 ? 1 : 0)));
                        } else if (loader.getId() == LOADER_COMPANY_VALUE) {
                            EventBus.getDefault().post(new SortHolder((group.getIsShowCompanyValue() == 0 ? 1 : 0)));
                        } else if (loader.getId() == LOADER_CIRCLE_CLOUD) {
                            EventBus.getDefault().post(new CountHolder((group.getIsShowCircleCloud() == 0 ? 1 : 0)));
                        } else if (loader.getId() == LOADER_CIRCLE_CHAT) {
                            // When the chat entry was off, and is therefore now on, and the group
                            // has no chat id, chat creation opens instead of posting an event.
                            if (group.getIsShowCircleChat() == 0 && TextUtils.isEmpty(group.getGroupChatId())) {
                                openCreateGroupChat();
                            } else {
                                EventBus.getDefault().post(new TextIdHolder((group.getIsShowCircleChat() == 0 ? 1 : 0)));
                            }
                        } else if (loader.getId() == LOADER_TOPIC_NEED_CHECK) {
                            EventBus.getDefault().post(new StateHolder((group.getTopicNeedCheck() == 0 ? 1 : 0)));
                        }
                        if (loader.getId() == LOADER_ATTENTION) {
                            if (group.getAttention() == 1) {
                                GroupManager.getInstance(GroupProfileEditorActivity.this).followGroup(group.getId());
                            } else {
                                GroupManager.getInstance(GroupProfileEditorActivity.this).cancelAttention();
                            }
                        }
                        // The loading view stays visible through this reload and is hidden by
                        // GroupInfoLoader when it finishes.
                        loadGroupInfo();
                        if (loader.getId() == LOADER_SHOW_ON_RESULT) {

                        }
                    } else {
                        String msg = jsonObject.optString("errorMsg");
                        ToastUtils2.showText(GroupProfileEditorActivity.this, msg);
                        loadingView.setVisibility(View.GONE);
                        setupAllViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    setupAllViews();
                }
            } else {
                String msg = result.getMessage();
                ToastUtils2.showText(GroupProfileEditorActivity.this, msg);
                loadingView.setVisibility(View.GONE);
                setupAllViews();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Callback for LOADER_UPLOAD_LOGO. onCreateLoader returns null for any other id and gives its
     * DataLoader completeListener.
     */
    public class ParseStatusLoader implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            if (id == LOADER_UPLOAD_LOGO) {
                loader = new DataLoader(GroupProfileEditorActivity.this, args);
                loader.setOnCompleteListener(completeListener);
            }
            return loader;
        }

        /**
         * Hides the loading view and destroys the loader by its own id before showing the outcome
         * through showResultMessage.
         */
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(id);

            if (id == LOADER_UPLOAD_LOGO) {
                showResultMessage(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
            // do nothing
        }
    }

}
