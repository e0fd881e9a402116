package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.Observer;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.view.HelpMessageItemView;
import com.elnoren.mobile.conferencesw.view.HelpMessageView;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.LessonOnlineDialog;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.conferencesw.view.RaiseHandListView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.viewpagerindicator.CirclePageIndicator;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;
import app.image3.BluetoothScoHelper;
import lib.mobile.app.lesson.LessonEventHelper;
import app.course.agora.UserStatusManager;
import app.meeting.ui.MeetPagerAdapter;
import lib.mobile.app.lesson.panel.MemberPanel;
import note.detail.FeedbackPopupWindow;
import app.insets.WindowInsetsOwner;
import app.base.lifecycle.BaseActivity;
import lib.util.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements WindowInsetsOwner,
        LessonOnlineManager.LessonOnlineListener, MeetPagerAdapter.MeetPageListener, ViewPager.OnPageChangeListener,
        LessonGroupView.OnGroupClickListener, HelpMessageItemView.OnHelpActionListener,
        LessonOnlineDialog.OnItemSelectedListener, RaiseHandListView.RaiseHandOperateListener {
    public RelativeLayout requestTipLayout;
    public String chatName;
    public String courseId;
    public TextView memberText;
    public RelativeLayout chatLayout;
    public RelativeLayout memberLayout;
    public RelativeLayout screenShareLayout;
    public LinearLayout raiseHandLayout;
    public LinearLayout raiseHand4VideoLayout;
    public MeetPagerAdapter pagerAdapter;
    public LinearLayout raiseHand4ScreenLayout;
    public ImageView voiceImage;
    public TextView raiseHand4VideoText;
    public CirclePageIndicator pageIndicator;
    public FeedbackPopupWindow feedbackPopupWindow;
    public TextView raiseHand4ScreenText;
    public LessonOnlineManager lessonManager;
    public LinearLayout closeLayout;
    public MemberPanel memberPanel;
    public LinearLayout waitingMemberLayout;
    public RelativeLayout topLayout;
    public TextView waitingMembersText;
    public RelativeLayout titleLayout;
    public TextView raiseHandText;
    public LinearLayout bottomLayout;
    public View liveStatusView;
    public RelativeLayout videoBottomLayout;
    public TextView videoBottomText;
    public ImageView orientationImage;
    public RelativeLayout moreLayout;
    public ImageView helpImage;
    public LinearLayout micLayout;
    public ImageView addNoteImage;
    public RelativeLayout cameraLayout;
    public MeetViewPager meetViewPager;
    public int micState;
    public View loadingView;
    public TextView loadingText;
    public LesssonOnlineActivitySw activity;
    public RelativeLayout rootLayout;
    public AudioManager audioManager;
    public int titlePaddingTop;
    public ImageView backImage;
    public TextView titleText;
    public TextView timeText;
    public LessonGroupView groupView;
    public TextView rightText;
    public HelpMessageView helpMessageView;
    public MicStatusView micStatusView;
    public TextView micTextView;
    public TextView recordStatusText;
    public TextView screenShareText;
    public LinearLayout recordStatusLayout;
    public TextView chatText;
    public TextView moreText;
    public TextView speakerListText;
    public LessonOnlineDialog onlineDialog;
    public ImageView fullScreenImage;
    public RelativeLayout handUpLayout;
    public RxPermissions permissionRequester;
    public ImageView handUpImage;
    public TextView unreadText;
    public TextView handUpText;
    public TextView unreadText2;
    public RaiseHandListView raiseHandListView;
    public LinearLayout requestLayout;
    public UserStatusData selfStatus;
    public View requestTipView;
    public final String tag = LesssonOnlineActivitySw.class.getSimpleName();
    public final int requestFileSend;
    public final int requestGroupMember;
    public final int requestMobileNetwork;
    public final int requestMobileNetworkRetry;
    public final int requestSettings;
    public ArrayList<PageViewData> pageList;
    public boolean isSessionStarted;
    public boolean toggleBarsOnTap;
    public List<View> toggleViews;
    public float lastDstX;
    public Handler handler;
    public SensorEventListener sensorListener;
    public View.OnClickListener clickListener;
    public long lastActionTime;
    public LessonEventHelper.Callback eventCallback;

    private void initViews() {
        activity = this;
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titlePaddingTop = titleLayout.getPaddingTop();
        // The original top padding is stored first, so the title padding update and later
        // adjustments can build on it.
        updateTitlePadding(1);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        orientationImage = (ImageView) findViewById(R.id.iv_oritation);

        helpImage = (ImageView) findViewById(R.id.iv_help);
        helpImage.setVisibility(View.GONE);
        helpImage.setOnClickListener(clickListener);

        helpMessageView = (HelpMessageView) findViewById(R.id.helpView);
        helpMessageView.setListener(this);

        addNoteImage = (ImageView) findViewById(R.id.iv_addNote);

        handUpLayout = (RelativeLayout) findViewById(R.id.rl_handup);
        handUpImage = (ImageView) findViewById(R.id.iv_handup);
        handUpText = (TextView) findViewById(R.id.tv_handup);

        voiceImage = (ImageView) findViewById(R.id.iv_voice);
        voiceImage.setOnClickListener(clickListener);

        backImage = (ImageView) findViewById(R.id.iv_back);

        titleText = (TextView) findViewById(R.id.tv_tile);
        titleText.setActivated(false);

        timeText = (TextView) findViewById(R.id.tv_time);

        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText(R.string.course_online_leave);

        micStatusView = (MicStatusView) findViewById(R.id.iv_mic);
        micTextView = (TextView) findViewById(R.id.tv_mic);
        micTextView.setActivated(true);

        cameraLayout = (RelativeLayout) findViewById(R.id.rl_camera);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_more);
        moreLayout.setVisibility(View.GONE);
        moreLayout.setOnClickListener(clickListener);
        recordStatusText = (TextView) findViewById(R.id.tv_recordStatus);
        recordStatusLayout = (LinearLayout) findViewById(R.id.ll_recordStatus);
        moreText = (TextView) findViewById(R.id.tv_more);
        cameraLayout.setOnClickListener(clickListener);

        cameraLayout.setVisibility(View.GONE);

        screenShareText = (TextView) findViewById(R.id.tv_screen_share);
        videoBottomLayout = (RelativeLayout) findViewById(R.id.rl_video_bottom);
        videoBottomLayout.setVisibility(View.VISIBLE);
        videoBottomLayout.setOnClickListener(clickListener);
        videoBottomText = (TextView) findViewById(R.id.tv_video_bottom);
        videoBottomText.setActivated(true);

        initLiveStatusView();

        memberText = (TextView) findViewById(R.id.tv_member);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        loadingText.setText(R.string.course_online_no_net_notice);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.vIndicator);
        meetViewPager = (MeetViewPager) findViewById(R.id.viewPager);
        chatLayout = (RelativeLayout) findViewById(R.id.rl_chat);
        memberLayout = (RelativeLayout) findViewById(R.id.rl_member);
        screenShareLayout = (RelativeLayout) findViewById(R.id.rl_screen_share);
        requestLayout = (LinearLayout) findViewById(R.id.ll_request);
        requestTipView = findViewById(R.id.v_request_tip);
        requestTipView.setVisibility(View.GONE);
        requestTipLayout = (RelativeLayout) findViewById(R.id.rl_request_tip);
        requestTipLayout.setVisibility(View.GONE);
        requestTipLayout.setOnClickListener(clickListener);
        requestLayout.setVisibility(View.GONE);
        raiseHandLayout = (LinearLayout) findViewById(R.id.ll_raiseHand);
        raiseHandLayout.setVisibility(View.GONE);
        raiseHand4VideoLayout = (LinearLayout) findViewById(R.id.ll_raiseHand4Video);
        raiseHand4VideoLayout.setVisibility(View.GONE);
        raiseHand4VideoText = (TextView) findViewById(R.id.tv_raiseHand4Video);
        raiseHand4ScreenLayout = (LinearLayout) findViewById(R.id.ll_raiseHand4Screen);
        raiseHand4ScreenLayout.setVisibility(View.GONE);
        raiseHand4ScreenText = (TextView) findViewById(R.id.tv_raiseHand4Screen);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(clickListener);
        waitingMemberLayout = (LinearLayout) findViewById(R.id.ll_waitingMember);
        waitingMemberLayout.setVisibility(View.GONE);
        waitingMembersText = (TextView) findViewById(R.id.tv_waitingMembers);
        raiseHandListView = (RaiseHandListView) findViewById(R.id.raiseHandListView);
        raiseHandListView.setVisibility(View.GONE);
        raiseHandListView.setOnOperateRaiseHandListener(this);
        raiseHandText = (TextView) findViewById(R.id.tv_raiseHand);
        groupView = (LessonGroupView) findViewById(R.id.groupView);
        groupView.setVisibility(View.GONE);
        raiseHandLayout.setOnClickListener(clickListener);
        raiseHand4VideoLayout.setOnClickListener(clickListener);
        raiseHand4ScreenLayout.setOnClickListener(clickListener);
        waitingMemberLayout.setOnClickListener(clickListener);
        groupView.setOnGroupClickListener(this);
        // The group check box starts unchecked before the hand-up icons are drawn from the current
        // state.
        groupView.openCheckBox.setChecked(false);
        updateHandIcons();

        micLayout = (LinearLayout) findViewById(R.id.vg_mic);
        chatLayout.setOnClickListener(clickListener);
        memberLayout.setOnClickListener(clickListener);
        screenShareLayout.setOnClickListener(clickListener);
        micLayout.setOnClickListener(clickListener);
        handUpLayout.setOnClickListener(clickListener);
        // Only the top and bottom bars are hidden and shown by full-screen toggling.
        toggleViews.add(topLayout);
        toggleViews.add(bottomLayout);

        pagerAdapter = new MeetPagerAdapter(this);
        pagerAdapter.setCallback(this);
        // Pages collected before the view existed are handed to the adapter before it is attached
        // to the pager.
        pagerAdapter.setPendingPages(pageList);
        meetViewPager.setAdapter(pagerAdapter);
        meetViewPager.setViewTouchListener(new MeetViewPager.ViewTouchListener() {
            @Override
            public boolean onSingleTap() {
                // A tap first closes an open group list before it toggles the bars
                if (getGroupView(LesssonOnlineActivitySw.this).getVisibility() == View.VISIBLE
                        && getGroupView(LesssonOnlineActivitySw.this).getMode() == 1) {
                    // Closing the group list swallows the tap and resets the title arrow to the
                    // collapsed icon, so the bars are not toggled by the same tap.
                    getGroupView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
                    return false;
                }

                // Taps go to the page only when another user is focused; if the focused user is
                // self or nobody is focused, the bars toggle only if toggleBarsOnTap is set.
                boolean result = shouldDispatchToChildren();
                if (result || toggleBarsOnTap) {
                    toggleFullScreen();
                } else {
                    // Returning false when neither condition holds leaves the tap unhandled and
                    // the bars untouched.
                    return false;
                }

                // After toggling, the result still reports whether children should also receive
                // the tap.
                return result;
            }

            @Override
            public boolean shouldDispatchToChildren() {
                UserStatusData focusedUser = UserStatusManager.getInstance().getFocusedUser();
                // A null focused user, or focus on this device's virtual uid, means no remote view
                // is shown to hand the tap to.
                if (focusedUser == null || UserStatusManager.getInstance().selfVirtualUid == focusedUser.mUid) {
                    return false;
                }

                return true;
            }
        });
        // One page is kept ready on each side of the current page.
        meetViewPager.setOffscreenPageLimit(1);
        pageIndicator.setViewPager(meetViewPager);
        pageIndicator.setOnPageChangeListener(this);

        chatText = (TextView) findViewById(R.id.tv_chat);
        speakerListText = (TextView) findViewById(R.id.tv_speeker_list);
        speakerListText.setVisibility(View.GONE);

        fullScreenImage = (ImageView) findViewById(R.id.iv_fullscreen);
        fullScreenImage.setVisibility(View.GONE);

        backImage.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        addNoteImage.setOnClickListener(clickListener);
        fullScreenImage.setOnClickListener(clickListener);
        orientationImage.setOnClickListener(clickListener);

        unreadText = (TextView) findViewById(R.id.tv_unread);
        unreadText2 = (TextView) findViewById(R.id.tv_unread2);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The manager must exist before lesson data, mic state and audio route are read, and the
        // listener is added last so callbacks find the views already set up.
        lessonManager = LessonOnlineManager.getInstance(this);
        loadLessonData();
        initMicStatus();
        initAudioRoute();
        refreshViews();
        lessonManager.addListener((LessonOnlineManager.LessonOnlineListener) this);

        UserStatusManager.getInstance().getStatusesLiveData().observe(this, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusList) {
                // Self status is filled lazily from the first status list that brings it, so later
                // updates do not replace it here.
                if (getSelfStatus(LesssonOnlineActivitySw.this) == null) {
                    UserStatusData data = UserStatusManager.getInstance().getSelfStatus();
                    applySelfStatus(LesssonOnlineActivitySw.this, data);
                }

                // The member count comes from this list only for the engine type named by
                // LessonOnlineManager.engineType; a null list counts as 0 members.
                if (getLessonManager(LesssonOnlineActivitySw.this).getSdkType() == LessonOnlineManager.engineType) {
                    onMemberCountUpdated(userStatusList == null ? 0 : userStatusList.size());
                }

                // In layout mode 2 a missing focused user means no host is shown: orientation is
                // reset, the sensor is released and the remaining status handling is skipped.
                if (LessonOnlineManager.layoutMode == 2 && UserStatusManager.getInstance().getFocusedUser() == null) {
                    handleNoHost(LesssonOnlineActivitySw.this);
                    unregisterSensor();
                    return;
                }

                // The sensor listens only while a remote user is focused; focus on the self
                // virtual uid leaves the current registration unchanged.
                if (UserStatusManager.getInstance().getFocusedUser() != null) {
                    if (!UserStatusManager.isSelfVirtualUid(UserStatusManager.getInstance().getFocusedUser().mUid)) {
                        registerSensor();
                    }
                } else {
                    unregisterSensor();
                }

                onUserStatusesChanged(LesssonOnlineActivitySw.this, userStatusList);
            }
        });

        observeRaiseHandList();
        observeVideoRaiseHands();
        observeScreenRaiseHands();
        observeContacts();
    }

    public static float getLastDstX(LesssonOnlineActivitySw sw) {
        return sw.lastDstX;
    }

    public static Handler getHandler(LesssonOnlineActivitySw sw) {
        return sw.handler;
    }

    private void updateOnlineState() {
        // Layout mode is set to 1 before the session check, so it changes even when the session
        // has not started yet.
        LessonOnlineManager.layoutMode = 1;
        helpMessageView.setVisibility(View.GONE);
        // Before the session starts only the help view is hidden; roles, tabs and buttons wait for
        // a later call once the session runs.
        if (!isSessionStarted) {
            return;
        }

        applyRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()));
        if (UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
            rightText.setText(R.string.ys_end);
            // A teacher without a token but with group data gets the help message and the group
            // picker so a group can be chosen.
            if (lessonManager.tokenInfo == null && lessonManager.groupData != null) {
                helpMessageView.updateView();
                helpMessageView.setVisibility(View.VISIBLE);
                groupView.updateModeView();
                groupView.setVisibility(View.VISIBLE);
            }
            if (lessonManager.tokenInfo != null) {
                LessonGroup targetGroup = lessonManager.findGroup(lessonManager.tokenInfo.getGroupid());
                // An unknown group id leaves the title and group mode unchanged.
                if (targetGroup != null) {
                    groupView.setMode(1);
                    titleText.setText(targetGroup.getGroupName());
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_down_arrow, 0);
                }
            }
        } else {
            // A student without a token but with group data fetches the groups again and is shown
            // the list at once, which may still hold the earlier data.
            if (lessonManager.tokenInfo == null && lessonManager.groupData != null) {
                LessonOnlineManager.getInstance(this).fetchLessonGroup();
                showGroupList(lessonManager.getGroupList());
            }
        }

        updateTabVisibility();
        updateMemberCount(UserStatusManager.getInstance().getUserStatusList().size());

        UserStatusData userStatus = UserStatusManager.getInstance().findStatusByUid(UserStatusManager.getInstance().selfUid);
        // A missing self status is treated as a student, so the title is activated and the
        // per-user buttons below are skipped.
        if (UserStatusManager.isPrivilegedRole(userStatus == null ? MeetRole.STUDENT : userStatus.getRole())) {
            titleText.setActivated(false);
        } else {
            titleText.setActivated(true);
        }

        updateSelfViews(userStatus);
        // The mute, video and hand-up buttons need the user's own state, so they update only when
        // a self status exists.
        if (userStatus != null) {
            updateMuteButton(userStatus);
            updateVideoButton(userStatus);
            updateHandUpButton(userStatus);
        }

        updateBottomBar();
        updateCallTeacherIcon();
    }

    public static LesssonOnlineActivitySw getActivity(LesssonOnlineActivitySw sw) {
        return sw.activity;
    }

    public static void refreshMemberList(LesssonOnlineActivitySw sw) {
        sw.refreshMemberListOnUi();
    }

    private void initAudioRoute() {
        // The speaker route is treated as the normal route; any other route is handled as a
        // headset.
        if (BluetoothScoHelper.isSpeakerRoute()) {
            onAudioRouteNormal();
        } else {
            onAudioRouteHeadset();
        }
    }

    public static RaiseHandListView getRaiseHandListView(LesssonOnlineActivitySw sw) {
        return sw.raiseHandListView;
    }

    public static LessonOnlineDialog getOnlineDialog(LesssonOnlineActivitySw sw) {
        return sw.onlineDialog;
    }

    private void initLiveStatusView() {
        liveStatusView = findViewById(R.id.tv_live_status);
    }

    public static TextView getTitleView(LesssonOnlineActivitySw sw) {
        return sw.titleText;
    }

    public static View getLiveStatusView(LesssonOnlineActivitySw sw) {
        return sw.liveStatusView;
    }

    private void initMicStatus() {
        // Once a session runs the mic view is driven by live state, so the preset text and volume
        // are applied only before it starts.
        micStatusView.setFrom(1);
        if (isSessionStarted) {
            return;
        }

        // micState 1 shows volume 0 with the mute action; any other value shows -1 with the unmute
        // action.
        if (micState == 1) {
            micStatusView.setVolume(0);
            micTextView.setText(R.string.course_online_mute_voice);
        } else {
            micStatusView.setVolume(-1);
            micTextView.setText(R.string.course_online_unmute_voice);
        }
    }

    public static boolean isToggleBarsOnTap(LesssonOnlineActivitySw sw) {
        return sw.toggleBarsOnTap;
    }

    public static LessonOnlineManager obtainLessonManager(LesssonOnlineActivitySw sw) {
        return sw.obtainLessonManager();
    }

    private void requestMeetPermissions() {
        permissionRequester = new RxPermissions(this);
        // Capacity 2 matches the two permissions requested below; the callback counts on exactly
        // two results.
        final List<Permission> results = new ArrayList<>(2);
        // Each permission is reported on its own; decide once both results have arrived
        permissionRequester.requestEach("android.permission.CAMERA", "android.permission.RECORD_AUDIO").subscribe((Consumer<Permission>) result -> {
            // Fires once per permission; the list fills in request order, so index 0 is the camera
            // result and index 1 is the audio result, and the decision waits until both have
            // arrived.
            results.add(result);

            if (results.size() == 2) {
                // Both granted: a first grant starts the lesson, while a grant during a running
                // session only re-applies the online state and refreshes the video, audio and
                // share streams.
                if (results.get(0).granted && results.get(1).granted) {
                    if (!isSessionStarted) {
                        startLesson();
                    } else {
                        updateOnlineState();
                        refreshVideoState();
                        refreshAudioState();
                        refreshShareState();
                    }
                } else {
                    boolean isCameraPermissionDenied = !results.get(0).granted;
                    // The non-short-circuit & still checks the name so a toast is shown only for
                    // the camera entry; with index order matching request order both checks
                    // normally agree.
                    if ("android.permission.CAMERA".equals(results.get(0).name) & isCameraPermissionDenied) {
                        ToastUtils.showToast(this, R.string.public_permission_camera);
                    }
                    boolean isRecordAudioPermissionDenied = !results.get(1).granted;
                    if ("android.permission.RECORD_AUDIO".equals(results.get(1).name) & isRecordAudioPermissionDenied) {
                        ToastUtils.showToast(this, R.string.public_permission_record_audio);
                    }
                    // 退出当前页面
                    finish();
                }
            }
        });
    }

    public static void onViewPagerTouch(LesssonOnlineActivitySw sw) {
        sw.toggleFullScreen();
    }

    private void resetSessionState() {
        LessonOnlineManager.getInstance(this).cameraOn = false;
        // Resetting clears the camera flag before the call-apply popup is shown.
        showCallApplyPopup();
    }

    public static UserStatusData getSelfStatus(LesssonOnlineActivitySw sw) {
        return sw.selfStatus;
    }

    private void resetPage() {
        // -1 selects no page.
        selectPage(-1);
    }

    public static void handleNoHost(LesssonOnlineActivitySw sw) {
        sw.updateOrientation();
    }

    private void refreshMemberListOnUi() {
        // Member updates may come from other threads, so the panel is changed on the UI thread;
        // the panel is read once so a null check and use see the same object.
        runOnUiThread(() -> {
            MemberPanel panel = memberPanel;
            if (panel != null) {
                panel.setMembers(LessonOnlineManager.getInstance(this).getWaitingMembers());
            }
        });
    }

    public static LinearLayout getRaiseHand4ScreenLayout(LesssonOnlineActivitySw sw) {
        return sw.raiseHand4ScreenLayout;
    }

    private void observeScreenRaiseHands() {
        LessonOnlineManager.getInstance(this).getScreenRaiseHandLiveData().observe(this, new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> personList) {
                // An empty or null screen-hand list hides its own row, and hides the whole
                // raise-hand list only when the general and video lists are also empty.
                if (personList != null && !personList.isEmpty()) {
                    showScreenRaiseHands(LesssonOnlineActivitySw.this, personList);
                } else {
                    getRaiseHand4ScreenLayout(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    if ((getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandList() == null
                            || getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandList().isEmpty())
                            && (getLessonManager(LesssonOnlineActivitySw.this).getVideoRaiseHandList() == null
                            || getLessonManager(LesssonOnlineActivitySw.this).getVideoRaiseHandList().isEmpty())) {
                        getRaiseHandListView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    }
                }

                updateTabVisibility(LesssonOnlineActivitySw.this);
            }
        });
    }

    public static void updateTabVisibility(LesssonOnlineActivitySw sw) {
        sw.updateTabVisibility();
    }

    private void observeVideoRaiseHands() {
        LessonOnlineManager.getInstance(this).getVideoRaiseHandLiveData().observe(this, new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> personList) {
                // Same rule as for screen hands: the shared list is hidden only when the general
                // and screen lists are empty as well.
                if (personList != null && !personList.isEmpty()) {
                    showVideoRaiseHands(LesssonOnlineActivitySw.this, personList);
                } else {
                    getRaiseHand4VideoLayout(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    if ((getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandList() == null
                            || getLessonManager(LesssonOnlineActivitySw.this).getRaiseHandList().isEmpty())
                            && (getLessonManager(LesssonOnlineActivitySw.this).getScreenRaiseHandList() == null
                            || getLessonManager(LesssonOnlineActivitySw.this).getScreenRaiseHandList().isEmpty())) {
                        getRaiseHandListView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    }
                }

                updateTabVisibility(LesssonOnlineActivitySw.this);
            }
        });
    }

    public static RelativeLayout getTopLayout(LesssonOnlineActivitySw sw) {
        return sw.topLayout;
    }
}
