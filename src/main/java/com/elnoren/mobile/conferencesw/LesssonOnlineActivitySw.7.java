package com.elnoren.mobile.conferencesw;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.view.HelpMessageItemView;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.LessonOnlineDialog;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.conferencesw.view.RaiseHandListView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import app.insets.WindowInsetsOwner;
import app.cache.store.Logger2;
import app.base.lifecycle.MessageReceiver;
import app.base.lifecycle.BaseActivity;
import app.datalist.AccountManager2;
import app.course.agora.ConferenceUrls;
import app.course.agora.UserStatusManager;
import app.course.agora.CourseOnlineConfig;
import app.meeting.ui.MeetPagerAdapter;
import app.contacts.dao.ContactPersonInfoDao;
import app.permission.PermissionRequester;
import app.util2.CommonUtils2;
import app.webapp.WebPageLauncher;
import app.widget.ViewUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements WindowInsetsOwner,
        LessonOnlineManager.LessonOnlineListener,
        MeetPagerAdapter.MeetPageListener,
        ViewPager.OnPageChangeListener,
        LessonGroupView.OnGroupClickListener,
        HelpMessageItemView.OnHelpActionListener,
        LessonOnlineDialog.OnItemSelectedListener,
        RaiseHandListView.RaiseHandOperateListener {
    public static final int PAGE_SIZE = 10;
    public static final int REFRESH_DELAY_MS = 1000;
    public String courseId;
    public RelativeLayout callApplyLayout;
    public String lastSharedUrl;
    public RelativeLayout topLayout;
    public LinearLayout raiseHandLayout;
    public MeetPagerAdapter chatAdapter;
    public CirclePageIndicator pageIndicator;
    public LessonOnlineManager lessonManager;
    public LinearLayout chatLayout;
    public LinearLayout contactLayout;
    public TextView rightTextView;
    public NBSTraceUnit _nbs_trace;
    public TextView actionTextView;
    public int currentMode;
    public RelativeLayout bottomLayout;
    public TextView lessonTitleText;
    public RelativeLayout cameraLayout;
    public ImageView callTeacherImageView;
    public LinearLayout bottomMenuLayout;
    public ImageView addNoteView;
    public RelativeLayout cameraLayoutBottom;
    public MeetViewPager meetViewPager;
    public View contactView;
    public TextView countText;
    public ImageView backImage;
    public TextView groupNameText;
    public TextView groupCountText;
    public LessonGroupView groupView;
    public TextView chatText;
    public MicStatusView micStatusView;
    public TextView activeListText;
    public TextView recordStatusView;
    public TextView handUpText;
    public LinearLayout raiseHandBar;
    public TextView recordingLabelView;
    public TextView hideLabel;
    public LessonOnlineDialog onlineDialog;
    public ImageView avatarIcon;
    public PermissionRequester audioRouter;
    public TextView micLabelView;
    public TextView cameraLabelView;
    public LinearLayout discussLayout;
    public View dividerLine;
    public final String tag = LesssonOnlineActivitySw.class.getSimpleName();
    public final int backgroundRequestCode;
    public final int audioMode;
    public final int chatMode;
    public final int callStatusMode;
    public final int screenShareMode;
    public final int gestureThreshold;
    public ArrayList<PageViewData> pageList;
    public boolean cameraOn2;
    public List<View> contactViews;
    public float density;
    public boolean isScreenShared;
    public boolean isAudioRequestApplied;
    public Comparator<UserStatusData> userComparator;
    public Handler uiHandler;
    public MessageReceiver activityCallback;

    private void showRaiseHands(List<RaiseHandsPerson> raiseHandsPersons) {

        if (raiseHandsPersons == null || raiseHandsPersons.isEmpty()) {
            raiseHandLayout.setVisibility(View.GONE);
        } else {
            String text = raiseHandsPersons.size() + "\u4eba\u6b63\u5728 \u4e3e\u624b";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Only the last two characters of the built text are tinted white; the offset is
            // counted back from the end, so it stays right whatever number of digits the count
            // adds in front.
            style.setSpan(new ForegroundColorSpan(Color.WHITE), text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            actionTextView.setText(style);
            raiseHandLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showWaitingRoom(List<ContactPersonInfo> contactPersonInfos) {

        if (contactPersonInfos == null || contactPersonInfos.isEmpty()) {
            contactLayout.setVisibility(View.GONE);
        } else {
            String text = contactPersonInfos.size() + "\u4eba\u6b63\u5728 \u7b49\u5019\u5ba4";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Only the last three characters are tinted white, counted back from the end so the
            // leading count can have any number of digits.
            style.setSpan(new ForegroundColorSpan(Color.WHITE), text.length() - 3, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            rightTextView.setText(style);
            contactLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateMeetingPages(List<UserStatusData> userDatalist) {
        Logger2.getLogger().i("meetingPageAdapter", "------updateData----");
        List<PageViewData> pageViewDataList = new ArrayList<>();
        List<UserStatusData> filterUserDataList = new ArrayList<>(userDatalist);

        // Walk backwards so that removing an entry does not shift the indexes still to be visited.
        for (int i = filterUserDataList.size() - 1; i >= 0; i--) {
            UserStatusData userData = filterUserDataList.get(i);
            Logger2.getLogger().i("meetingPageAdapter", "------updateData----statusData.uid==" + userData.mUid + "----" + userData.containStatus(1));
            if (userData == null || userData.containStatus(1)) {
                filterUserDataList.remove(i);
            }
        }
        // 最多尝试排序5次
        boolean flag = false;
        // The sort is tried at most five times. If it keeps throwing, the method returns early and
        // the pages keep their previous content rather than showing an unsorted list.
        for (int i = 0; ; i++) {
            if (i >= 5) {
                break;
            }
            try {
                Collections.sort(filterUserDataList, userComparator);
                flag = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only when all five sort attempts failed. Nothing on screen is changed.
        if (!flag) {
            Logger2.getLogger().i("meetingPageAdapter", "------updateData----flag" + flag);
            return;
        }


        boolean isScroll = false;

        UserStatusData focusedUser = UserStatusManager.getInstance().getFocusedUser();

        // Page 0 is always present and is reserved for the focused user. It stays empty when there
        // is no focused user, so member pages always start at index 1.
        PageViewData screenShareUserData = new PageViewData();
        pageViewDataList.add(screenShareUserData);
        if (focusedUser != null) {
            screenShareUserData.add(0, focusedUser);
        }

        // In layout mode 2 only the focus page is built and no member pages are added.
        if (LessonOnlineManager.layoutMode != 2) {
            // 创建用户分页数据
            for (int i = 0; i < filterUserDataList.size(); i += 4) {
                PageViewData pageViewData = new PageViewData();
                pageViewDataList.add(pageViewData);
                for (int j = 0; j < 4; j++) {
                    int index = i + j;
                    if (index < filterUserDataList.size()) {
                        pageViewData.add(filterUserDataList.get(index));
                    }
                }
            }
        }

        // 判断是否数据已经改变
        if (!isPageDataChanged(pageViewDataList)) {
            Logger2.getLogger().i("meetingPageAdapter", "------updateData----needUpdateView");
            return;
        }

        // The old page count is taken before clearing, so the check below can tell when member
        // pages appear for the first time.
        int preSize = pageList.size();
        pageList.clear();
        pageList.addAll(pageViewDataList);

        // 没有焦点用户且首次出现成员分页时，从第0页滚动到第1页
        if (LessonOnlineManager.layoutMode == 1 && UserStatusManager.getInstance().getFocusedUser() == null && pageList.size() > 1 && preSize <= 1 && currentMode == 0) {
            currentMode = 1;
            isScroll = true;
        }

        // The indicator and page views are refreshed before the adapter is notified, so the pager
        // binds against the new pageList.
        updateIndicatorVisibility();
        updatePageViews();

        // When scrolling, the adapter is notified at once so page 1 exists before setCurrentItem.
        // Otherwise the refresh is scheduled through scheduleRefresh.
        if (isScroll) {
            Logger2.getLogger().i("meetingPageAdapter", "------updateData----isScroll");
            chatAdapter.notifyDataSetChanged();
            pageIndicator.notifyDataSetChanged();
            meetViewPager.setCurrentItem(currentMode, true);
        } else {
            chatAdapter.scheduleRefresh();
            pageIndicator.notifyDataSetChanged();
        }
    }

    private void updateLiveState(boolean isLive) {
        // Any pending 1009 message is dropped first, so that only the delay started by this call
        // can fire. It is posted again below only when not live.
        uiHandler.removeMessages(1009);
        Iterator<View> iterator = contactViews.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            view.setVisibility(isLive ? View.GONE : View.VISIBLE);
        }
        if (isLive) {
            callApplyLayout.setVisibility(View.GONE);
            discussLayout.setVisibility(View.GONE);
        } else {
            showDiscussViews();
        }

        // The call-teacher button stays hidden for teacher roles and whenever the manager has
        // tokenInfo, whatever the live state is.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        int selfRole = UserStatusManager.getRoleByPuid(puid);
        if (UserStatusManager.isTeacherRole(selfRole) || LessonOnlineManager.getInstance(this).tokenInfo == null) {
            callTeacherImageView.setVisibility(View.GONE);
        } else {
            callTeacherImageView.setVisibility(isLive ? View.GONE : View.VISIBLE);
        }
        addNoteView.setVisibility(isLive ? View.GONE : View.VISIBLE);
        updateFullScreen(Boolean.valueOf(isLive));

        hideLabel.setVisibility(View.GONE);
        // cameraOn2 follows the live flag passed in here.
        cameraOn2 = isLive;
        if (!isLive) {
            uiHandler.sendEmptyMessageDelayed(1009, 3000L);
        }
        // The title, mic and camera views are refreshed last, after the visibility and full-screen
        // changes above.
        refreshTitleBar();
        refreshMicViews();
        refreshCameraViews();
    }

    private void notifyLiveStateChanged(final boolean isLiveState) {
        Logger2.getLogger().getFileLogger().i(tag, "onLiveStateChangeView " + isLiveState);
        // Listener callbacks may arrive off the main thread, so the view change is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils2.setVisible(LesssonOnlineActivitySw.getLiveStateView(LesssonOnlineActivitySw.this), isLiveState);
            }
        });
    }

    private void setScreenShareState(boolean isScreenShareState) {
        // The activated state of handUpText holds the current share state. If it already matches,
        // nothing is redrawn.
        if (isScreenShareState == handUpText.isActivated()) {
            return;
        }

        handUpText.setActivated(isScreenShareState);
        if (isScreenShareState) {
            handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
            handUpText.setText(getString(R.string.course_online_screen_share_now));
        } else {
            handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
            handUpText.setText(getString(R.string.course_online_screen_share));
        }
    }

    private void setMicMuted(boolean isMicMuted) {
        // The view call uses the inverse flag: muted means local audio is turned off. The second
        // argument is always false here.
        lessonManager.enableLocalAudio(!isMicMuted, false);
    }

    public HashMap<String, String> buildCompareParams(String groupInfo) {
        // A LinkedHashMap is used so the entries keep the order in which they were inserted.
        HashMap<String, String> param = new LinkedHashMap<>();
        param.put("compareData", groupInfo);
        return param;
    }

    /**
     * Returns null when the lookup throws, so callers must handle a null contact.
     */
    public ContactPersonInfo queryContactPerson(String puid) {
        try {
            return ContactPersonInfoDao.getInstance(this).findByPuid(puid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAudioRouteHeadset() {
        Logger2.getLogger().i(tag, "----onHeadsetDisconnected----");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils2.isActivityDestroyed(LesssonOnlineActivitySw.this)) {
                    return;
                }

                LesssonOnlineActivitySw.getManager(LesssonOnlineActivitySw.this).resetAudioRoute();
                LesssonOnlineActivitySw.getSpeakerView(LesssonOnlineActivitySw.this).setClickable(true);
                // The speaker icon and its activated state follow the current speakerphone route
                // after the reset.
                if (LesssonOnlineActivitySw.getAudioManager(LesssonOnlineActivitySw.this).isSpeakerphoneOn()) {
                    LesssonOnlineActivitySw.getSpeakerView(LesssonOnlineActivitySw.this).setImageResource(R.drawable.ic_conferencesw_speeker);
                    LesssonOnlineActivitySw.getSpeakerView(LesssonOnlineActivitySw.this).setActivated(true);
                } else {
                    LesssonOnlineActivitySw.getSpeakerView(LesssonOnlineActivitySw.this).setImageResource(R.drawable.ic_conferencesw_speeker_ear);
                    LesssonOnlineActivitySw.getSpeakerView(LesssonOnlineActivitySw.this).setActivated(false);
                }
            }
        });
    }

    @Override
    public void onVideoStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Camera controls show as on only when a self status exists and it does not
                // contain flag 1. A null self status is treated as off.
                if (UserStatusManager.getInstance().getSelfStatus() != null && !UserStatusManager.getInstance().getSelfStatus().containStatus(1)) {
                    LesssonOnlineActivitySw.getSwitchCameraView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setActivated(false);
                    LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setTextColor(getResources().getColor(R.color.white));
                    LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_close_video));
                    LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video, 0, 0);
                } else {
                    LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setActivated(true);
                    LesssonOnlineActivitySw.getSwitchCameraView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    // The dimmed, cannot-open look is used only when all video is closed,
                    // self-opening is not allowed, the user has no role assignment, and
                    // hand-raising for video is also off.
                    if (CourseOnlineConfig.isCloseAllVideo == 1 && CourseOnlineConfig.isAllowOpenVideoSelf == 0 && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                        if (CourseOnlineConfig.isAllowStudentHandsUpVideo == 1) {
                            // The cancel text appears only while an apply is pending, that is,
                            // applied but not yet approved.
                            if (LesssonOnlineActivitySw.getManager(LesssonOnlineActivitySw.this) != null
                                    && LesssonOnlineActivitySw.getManager(LesssonOnlineActivitySw.this).isVideoApplied
                                    && !LesssonOnlineActivitySw.getManager(LesssonOnlineActivitySw.this).isVideoApproved) {
                                LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_cancel_apply_open_video));
                            } else {
                                LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_open_video));
                            }
                            LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setTextColor(getResources().getColor(R.color.white));
                            LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_closed, 0, 0);
                        } else {
                            LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_open_video));
                            // 0x4C alpha on white gives the dimmed text used for actions that are
                            // not allowed.
                            LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setTextColor(0x4CFFFFFF);
                            LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_cant_open, 0, 0);
                        }
                    } else {
                        LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setText(getString(R.string.course_online_open_video));
                        LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setTextColor(getResources().getColor(R.color.white));
                        LesssonOnlineActivitySw.getVideoButton(LesssonOnlineActivitySw.this).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_video_closed, 0, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onCameraStateChanged() {
        setScreenShareState(false);
    }

    @Override
    public void onAudioUpdated() {
        // This is posted through uiHandler so the view changes run on its thread. Only teacher
        // roles get the audio monitor started.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                LesssonOnlineActivitySw.getMicStatusView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                if (UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
                    LesssonOnlineActivitySw.getAudioMonitorView(LesssonOnlineActivitySw.this).startMonitor();
                    LesssonOnlineActivitySw.getAudioMonitorView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                } else {
                    LesssonOnlineActivitySw.getAudioMonitorView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onHelpCanceled() {
        // The share state is set before the share view refresh, so the refresh sees the new
        // activated state.
        setScreenShareState(true);
        refreshShareState();
    }

    @Override
    public void onAudioMuted() {
        if (CommonUtils2.isActivityDestroyed(this)) {
            return;
        }

        countText.setText(getString(R.string.course_online_reconnecting_notice));
        contactView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAudioUnmuted() {
        // The share button shows as sharing when the focused user is the user's own virtual uid.
        if (UserStatusManager.getInstance().getFocusedUser() != null && UserStatusManager.isSelfVirtualUid(UserStatusManager.getInstance().getFocusedUser().mUid)) {
            handUpText.setActivated(true);
            handUpText.setTextColor(getResources().getColor(R.color.white));
            handUpText.setText(getString(R.string.course_online_screen_share_now));
            handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
        } else {
            handUpText.setActivated(false);
            // Students without a role assignment see a restricted button when sharing is not
            // allowed. Its look depends on whether hand-raising for share is allowed.
            if (CourseOnlineConfig.isAllowStudentShare == 0 && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                if (CourseOnlineConfig.isAllowStudentHandsUpShare == 1) {
                    LessonOnlineManager manager = lessonManager;
                    if (manager != null && manager.isCameraOn && !manager.isPaused) {
                        handUpText.setText(getString(R.string.course_online_cancel_apply_open_video));
                    } else {
                        handUpText.setText(getString(R.string.course_online_screen_share));
                    }
                    handUpText.setTextColor(getResources().getColor(R.color.white));
                    handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
                } else {
                    handUpText.setText(getString(R.string.course_online_screen_share));
                    handUpText.setTextColor(0x4CFFFFFF);
                    handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share_cant_open, 0, 0);
                }
            } else {
                handUpText.setText(getString(R.string.course_online_screen_share));
                handUpText.setTextColor(getResources().getColor(R.color.white));
                handUpText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
            }
        }
    }

    @Override
    public void onLiveStateChanged2() {
        LessonOnlineManager manager = lessonManager;
        // When tokenInfo is present, the record status and raise-hand bar are always hidden,
        // whatever the record or live state is.
        if (manager.tokenInfo != null) {
            recordStatusView.setVisibility(View.GONE);
            raiseHandBar.setVisibility(View.GONE);
            return;
        }
        // Either existing record data or a live session shows both views.
        if (manager.getMeetRecordData() != null) {
            recordStatusView.setVisibility(View.VISIBLE);
            raiseHandBar.setVisibility(View.VISIBLE);
        } else if (lessonManager.isLive()) {
            recordStatusView.setVisibility(View.VISIBLE);
            raiseHandBar.setVisibility(View.VISIBLE);
        } else {
            recordStatusView.setVisibility(View.GONE);
            raiseHandBar.setVisibility(View.GONE);
        }

        // The dialog may not exist yet, so it is refreshed only when present.
        if (onlineDialog != null) {
            onlineDialog.refresh();
        }
    }

    @Override
    public void onConnectionLost() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The mic is replaced by the apply-to-speak layout only when everyone is muted,
                // self-unmute is not allowed, hand-raising to speak is allowed, the user has no
                // role assignment, and speaking has not been approved.
                if (CourseOnlineConfig.isMuteAll == 1 && CourseOnlineConfig.isAllowUnmuteSelf != 1 && CourseOnlineConfig.isAllowStudentHandsUpSpeak != 0
                        && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())
                        && !LesssonOnlineActivitySw.getManager(LesssonOnlineActivitySw.this).isSpeakApproved) {
                    LesssonOnlineActivitySw.getMicLayout(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    LesssonOnlineActivitySw.getApplySpeakLayout(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                } else {
                    LesssonOnlineActivitySw.getMicLayout(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    LesssonOnlineActivitySw.getMicStatusButton(LesssonOnlineActivitySw.this).bindStatus(UserStatusManager.getInstance().getSelfStatus());
                    LesssonOnlineActivitySw.getApplySpeakLayout(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    LesssonOnlineActivitySw.this.updateMicButton();
                }
            }
        });
    }

    @Override
    public void onLiveSessionChanged() {
        Logger2.getLogger().getFileLogger().i(tag, "onScrollToScreenShare");
        // Resets to page 0, the focus page, and scrolls there with animation.
        currentMode = 0;
        meetViewPager.setCurrentItem(currentMode, true);
    }

    @Override
    public void onBusyHelpEnded() {
        groupView.setVisibility(View.GONE);
        refreshGroupLayout();
    }

    @Override
    public void onAudioRouteChanged2() {
        showHelpList();
    }

    @Override
    public void onNetworkChanged() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                LesssonOnlineActivitySw.refreshNetworkState(LesssonOnlineActivitySw.this);
            }
        });
    }

    @Override
    public void onItemSelected(String name) {
        // The menu dispatches on the localized label text. The labels must match the strings the
        // dialog shows, or the item does nothing.
        if (TextUtils.equals(name, getString(R.string.course_online_chat))) {
            openChat();
        } else if (TextUtils.equals(name, getString(R.string.group_live))) {
            openGroupLive();
        } else if (TextUtils.equals(name, getString(R.string.course_online_audio_request))) {
            openAudioRequest();
        } else if (TextUtils.equals(name, getString(R.string.course_online_record))) {
            openRecord();
        } else if (TextUtils.equals(name, getString(R.string.course_online_person_compare))) {
            AccountManager2.open(this, buildPersonCompareData());
        } else if (TextUtils.equals(name, getString(R.string.common_feedback))) {
            openFeedback();
        } else if (TextUtils.equals(name, getString(R.string.common_setting))) {
            LessonOnlineManager lessonOnlineManager = LessonOnlineManager.getInstance(this);
            // The settings page opens only when the manager has a uuid.
            if (!android.text.TextUtils.isEmpty(lessonOnlineManager.getUuid())) {
                String s = String.format("https://k.meetings.example/app/meetSet/index?uuid=%s", lessonOnlineManager.getUuid());
                openWebPage(s, null);
            }

        } else if (TextUtils.equals(name, getString(R.string.course_task_sign))) {
            openSignTask();
        } else if (TextUtils.equals(name, getString(R.string.course_task_vote))) {
            openVoteTask();
        } else if (TextUtils.equals(name, getString(R.string.course_task_select_person))) {
            openSelectPerson();
        } else if (TextUtils.equals(name, getString(R.string.course_task_topic_discuss))) {
            openTopicDiscuss();
        } else if (TextUtils.equals(name, getString(R.string.attach_test_mission))) {
            openTestMission();
        } else if (TextUtils.equals(name, getString(R.string.course_task_question))) {
            openQuestionTask();
        } else if (TextUtils.equals(name, getString(R.string.course_online_group_talk))) {
            String uuid = LessonOnlineManager.getInstance(getApplicationContext()).getUuid();
            String classId = LessonOnlineManager.getInstance(getApplicationContext()).getClassId();
            WebPageLauncher.open(this, String.format(ConferenceUrls.GROUP_TALK_URL, uuid, classId));
        } else if (TextUtils.equals(name, getString(R.string.course_task_active_list))) {
            openActiveList();
        }
    }

    @Override
    public void refuseAll(int type) {
        if (type == 0) {
            LessonOnlineManager.getInstance(this).handleAllRaiseHandResult(2);
        } else if (type == 1) {
            LessonOnlineManager.getInstance(this).sendVideoOperateResult(2);
        } else if (type == 2) {
            LessonOnlineManager.getInstance(this).sendShareApplyResult(2);
        }
    }
}
