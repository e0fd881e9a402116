package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.view.HelpMessageItemView;
import com.elnoren.mobile.conferencesw.view.HelpMessageView;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.LessonOnlineDialog;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;
import com.elnoren.mobile.conferencesw.view.RaiseHandListView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util.Callback2;
import app.insets.WindowInsetsHelper;
import app.insets.WindowInsetsOwner;
import app.cache.store.Logger2;
import app.base.lifecycle.BaseActivity;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.study.base.util.ToastUtils2;
import chat.model.GroupWrapper;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ClazzRepository;
import app.attachment.videoupload.ConversationManager;
import app.course.agora.CourseOnlineConfig;
import app.course.agora.UserStatusManager;
import app.study.mobile.meeting.page.MeetPageController;
import app.popup.LessonCallApplyPopup;
import app.course.live.CourseSessionRecorder;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import io.agora.rtc.IRtcEngineEventHandler;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LesssonOnlineActivitySw extends BaseActivity implements
        WindowInsetsOwner,
        LessonOnlineManager.LessonOnlineListener,
        MeetPageController.MeetPageListener,
        ViewPager.OnPageChangeListener,
        LessonGroupView.OnGroupClickListener,
        HelpMessageItemView.OnHelpActionListener,
        LessonOnlineDialog.OnItemSelectedListener,
        RaiseHandListView.RaiseHandOperateListener {

    public final String tag = LesssonOnlineActivitySw.class.getSimpleName();
    public final int callStatusMode;
    public final int audioMode;
    public final int chatMode;
    public final int videoMode;
    public final int shareMode;
    public MeetViewPager meetViewPager;
    public LinearLayout chatLayout;
    public RelativeLayout callApplyAnchor;
    public String courseId;
    public String chatName;
    public ImageView avatarIcon;
    public LinearLayout openLayout;
    public TextView lessonTitleText;
    public TextView handUpText;
    public TextView chatText;
    public TextView micLabelView;
    public HelpMessageView helpMessageView;

    public boolean handRaised = false;
    public boolean cameraOn = false;
    public String puid;
    public RelativeLayout topLayout;
    public RelativeLayout cameraLayoutBottom;
    public long lastActionTime;
    public LessonOnlineManager lessonManager;
    public String lastSharedUrl;
    public String virtualBgUrl;
    public int lastState;
    public int selectedPage;
    public String screenShareUrl;
    public LessonCallApplyPopup bottomAdapter;
    public Handler handler;
    public SensorEventListener sensorListener;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateVolumeLevels(
            IRtcEngineEventHandler.AudioVolumeInfo[] infos,
            int totalVolume) {
        if (bottomAdapter != null && bottomAdapter.isShowing()) {
            if (infos != null) {
                List<ContactPersonInfo> dataList = LessonOnlineManager.getInstance(this).getSortedContacts();
                for (ContactPersonInfo volume : dataList) {
                    int count = 0;
                    String puid = volume.getPuid();
                    for (IRtcEngineEventHandler.AudioVolumeInfo info : infos) {
                        if (TextUtils.equals(puid, "" + info.uid)) {
                            count = info.volume;
                        }
                    }
                    volume.setCata(count);
                    refreshMemberListOnUi();
                }
            }
        }
    }


    @Override
    public void onChannelMessage(String value) {
        Logger2.getInstance().getLogger().i(tag, "onLiveJoinMeet..");
        refreshMemberListOnUi();
    }

    @Override
    public void agreePerson(RaiseHandsPerson person, int mode) {
        if (person == null) return;
        if (mode == 0) {
            LessonOnlineManager.getInstance(this).sendHandupOperate(person.getHandPuid(), person.getHandName(), 1);
        } else if (mode == 1) {
            LessonOnlineManager.getInstance(this).sendVideoOperate(person.getHandPuid(), person.getHandName(), 1);
        } else if (mode == 2) {
            LessonOnlineManager.getInstance(this).sendShareOperate(person.getHandPuid(), person.getHandName(), 1);
        }
    }

    private void applyMeetingBean(MeetingBean data) {
        data.jobUrl = screenShareUrl;
        lessonManager.setMeetingBean(data);
        if (data.recordData != null && data.recordData.recordStatus == 1) {
            MeetRecordData recordData = new MeetRecordData();
            recordData.mRecordData = data.recordData;
            recordData.idStr = data.recordData.recoding_id;
            lessonManager.onRecordStarted(recordData);
        }
        boolean isTeacher = UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()));
        if (isTeacher) {
            helpMessageView.updateView();
            helpMessageView.setVisibility(View.VISIBLE);
        } else {
            helpMessageView.setVisibility(View.GONE);
        }

        if (UserStatusManager.isTeacherRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()))) {
            lessonTitleText.setText(com.elnoren.mobile.R.string.ys_end);
        }
        int clazzMemberRole = 0;
        String chatId = null;
        if (data.meetClass != null) {
            chatId = data.meetClass.chatId;
            puid = data.meetClass.classId;
            chatName = data.meetClass.courseId;
            clazzMemberRole = data.meetClass.clazzMemberRole;
        }
        if (data.meetExtend != null) {

            CourseOnlineConfig.updateConfig(data.meetExtend.isAllowToLeave,
                    data.meetExtend.isAllowUnmuteSelf,
                    data.meetExtend.isLockMeet,
                    data.meetExtend.isMuteAll,
                    data.meetExtend.isAllowExitChat,
                    data.meetExtend.isCloseVideoAll,
                    data.meetExtend.isAllowVideoSelf,
                    data.meetExtend.isCloseScreenAll,
                    data.meetExtend.isAllowScreenSelf,
                    data.meetExtend.waterMark,
                    data.meetExtend.dynamicWaterMark,
                    data.meetExtend.roomBgNow,
                    data.meetExtend.onWaitRoom,
                    data.meetExtend.isAllowStudentHandsUpSpeak,
                    data.meetExtend.isAllowStudentHandsUpVideo,
                    data.meetExtend.isAllowStudentHandsUpShare,
                    data.meetExtend.isAllowStudentShare,
                    data.meetExtend.memberIntoMute,
                    data.meetExtend.isAllowStudentJoinBeforeTeacher,
                    data.meetExtend.isAllowTeacherEndMeet);
            updateHandIcons();
        }
        if (!TextUtils.isEmpty(chatId)) {
            lessonManager.setCourseUrl(chatId);
            lessonManager.loadGroupMuteState(chatId);
        }
        if (!TextUtils.isEmpty(data.tokens)) {
            try {
                JSONObject items = new JSONObject(data.tokens);
                String tokenVideo = items.optString("rtc_video_token");
                String screenToken = items.optString("rtc_screen_token");
                String imToken = items.optString("rtm_video_token");
                String logToken = items.optString("zaldavia_token");
                String appId = items.optString("rtc_appid");
                lessonManager.setLiveParams(appId, tokenVideo, imToken, screenToken, logToken, lastSharedUrl, lastState, selectedPage, virtualBgUrl);
                if (!TextUtils.isEmpty(tokenVideo)) {
                    if (CourseOnlineConfig.isAllowRaiseHand == 0 &&
                            !UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid()) && !cameraOn
                            && data.sdkType == LessonOnlineManager.maxRetry
                            && data.jumpMiddlePage) {
                        LesssonOnlineWaitingTeacherActivitySw.start(this, courseId, lastSharedUrl, puid, virtualBgUrl);
                        finish();
                        return;
                    }
                    if (CourseOnlineConfig.onWaitRoom == 1
                            && !UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid()) && !handRaised
                            && data.sdkType == LessonOnlineManager.maxRetry) {
                        LesssonOnlineWaitingRoomActivitySw.start(this, courseId, lastSharedUrl, puid, virtualBgUrl);
                        finish();
                        return;
                    }
                    initMeetViews();
                    onConnectionLost();
                    initBottomViews();
                    onLiveStateChanged();
                    onAudioUnmuted();
                    lessonManager.loadGroupMembers();
                }
                if (data.groupInfo != null) {
                    if (clazzMemberRole != 3) {
                        lessonManager.fetchLessonGroup();
                        updateGroupMode(lessonManager.getActivityGroupType());
                    }
                }

                if (data != null && data.meetAuth != null && data.meetAuth.autoRecord == 1) {
                    if (!lessonManager.isLive()) {
                        lessonManager.checkAndStartRecord();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils2.showToast(this, "");
                finish();
            }
        }
    }

    public void setFullscreen(Boolean fullscreen) {
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void muteVideo(UserStatusData data, boolean mute) {
        if (data == null) return;
        if (!data.containStatus(1)) {
            Logger2.getInstance().getLogger().i(tag, "------muteVideo---------mute===" + mute + "----uid===" + data.mUid);
            LessonOnlineManager.getInstance(this).setUserVideoMuted(data.mUid, mute);
        }
    }

    private Clazz toClazz(ChatCourseInfo chatCourseInfo) {
        if (chatCourseInfo == null) {
            return null;
        }
        Clazz cls = new Clazz();
        cls.setId(chatCourseInfo.getClassid());
        cls.name = chatCourseInfo.getClazzName();
        cls.chatid = chatCourseInfo.getChatid();
        cls.bbsid = chatCourseInfo.getBbsid();
        cls.roletype = chatCourseInfo.getRole();
        Course course = new Course();
        course.id = chatCourseInfo.getCourseid();
        course.name = chatCourseInfo.getCoursename();
        course.bbsid = chatCourseInfo.getBbsid();
        course.role = chatCourseInfo.getRole();
        course.teacherfactor = chatCourseInfo.getTeacherfactor();
        cls.course = course;

        cls.course.isCourseSquare = chatCourseInfo.getIsCourseSquare();
        cls.course.courseSquareUrl = chatCourseInfo.getCourseSquareUrl();
        if (cls.course != null && !StringUtils3.isEmpty(cls.course.id)) {
            CourseSessionRecorder.getInstance(this).saveClazz(cls);
        }
        return cls;
    }

    public void openChatUrl(String url, ChatCourseInfo chatCourseInfo) {
        Logger2.getInstance().getLogger().i(tag, "openChatUrl url = " + url);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void fetchCourseInfo(Callback2<ChatCourseInfo> callback) {
        String chatId = LessonOnlineManager.getInstance(this).channelName3;
        ChatCourseInfo chatCourseInfo = ClazzRepository.getInstance(this).findCourseInfo(chatId);
        if (chatCourseInfo != null) {
            if (callback != null) {
                callback.onSuccess(chatCourseInfo);
            }
        } else {
            TaskExecutor.getInstance().submit(() -> {
                GroupWrapper wrapper = ChatManager.getGroupInfo(chatId);
                return ConversationManager.getInstance(LesssonOnlineActivitySw.this).toCourseInfo(wrapper);
            }).observe(LesssonOnlineActivitySw.this, new TaskCallback<ChatCourseInfo>() {
                @Override
                public void onComplete(ChatCourseInfo info) {
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger2.getInstance().getLogger().i(LesssonOnlineActivitySw.getLogTag(LesssonOnlineActivitySw.this), "throwable = " + throwable.getMessage());
                }
            });
        }
    }

    private void openWebPage(String url, String title) {
        if (!(StringUtils3.isHttp(url) || StringUtils3.isHttps(url))) {
            url = "http://" + url;
        }
        Intent intent = new Intent(this, MeetingWebViewActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1011);
    }

    private void updateSpectatorLayout(UserStatusData data) {
        if (data.getRole() == MeetRole.SPECTATOR) {
            callApplyAnchor.setVisibility(View.GONE);
        } else {
            if (data.getRole() == MeetRole.STUDENT) {

            }
        }
    }

    private void updateLayoutByRole(MeetRole role) {
        if (role != MeetRole.SPECTATOR) {
            cameraLayoutBottom.setVisibility(View.VISIBLE);
            callApplyAnchor.setVisibility(View.GONE);
        } else {
            cameraLayoutBottom.setVisibility(View.GONE);
            if (role == MeetRole.SPECTATOR) {
                callApplyAnchor.setVisibility(View.GONE);
            } else {
                callApplyAnchor.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onMemberAudioChanged(int quality, boolean local) {
        if (local) { // 本地显示状态的处理
            if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_POOR.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((System.currentTimeMillis() - lastActionTime) < 20 * 1000) {
                            return;
                        }
                        if (CommonUtils2.isActivityDestroyed(LesssonOnlineActivitySw.this))
                            return;
                        lastActionTime = System.currentTimeMillis();
                        ToastUtils2.showToast(LesssonOnlineActivitySw.this,
                                com.elnoren.mobile.R.string.course_online_weak_net_notice);
                    }
                });
            } else if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_BAD.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getNetworkNoticeView(LesssonOnlineActivitySw.this).setText(getString(com.elnoren.mobile.R.string.course_online_no_net_notice));
                        getNetworkBarView(LesssonOnlineActivitySw.this).setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getNetworkBarView(LesssonOnlineActivitySw.this).setVisibility(View.GONE);
                    }
                });
            }
        } else { // 远端显示状态的处理
            if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_POOR.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((System.currentTimeMillis() - lastActionTime) < 20 * 1000) {
                            return;
                        }
                        if (CommonUtils2.isActivityDestroyed(LesssonOnlineActivitySw.this))
                            return;
                        lastActionTime = System.currentTimeMillis();
                        ToastUtils2.showToast(LesssonOnlineActivitySw.this,
                                getString(com.elnoren.mobile.R.string.course_online_screen_share_on_weak_net));
                    }
                });
            }
        }
    }

    @Override
    public void onAudioVolumeChanged(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        updateSpeakingUsers(speakers, totalVolume);
        updateVolumeLevels(speakers, totalVolume);
    }

    @Override
    public void onLessonGroupClick(LessonGroup group) {
        List<HelpMessage> messages = LessonOnlineManager.getInstance(this).getHelpMessages();
        HelpMessage findedMessage = null;
        if (messages != null && !messages.isEmpty()) {
            for (HelpMessage message : messages) {
                if (TextUtils.equals(message.getGroupId(), "" + group.getGroupId())) {
                    messages.remove(message);
                    findedMessage = message;
                    break;
                }
            }
            LessonOnlineManager.getInstance(this).updateHelpMessage(1, findedMessage);
        }
        switchToGroup(group);
    }

    @Override
    public void onHelpAction(int action, HelpMessage message) {
        if (message == null) {
            return;
        }
        LessonOnlineManager.getInstance(this).getHelpMessages().remove(message);
        helpMessageView.updateView();
        LessonOnlineManager.getInstance(this).updateHelpMessage(action, message);
        LessonGroup lessonGroup = LessonOnlineManager.getInstance(this).findLessonGroup(message.getGroupId());
        if (lessonGroup == null) {
            return;
        }
        if (action == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyGroup(LesssonOnlineActivitySw.this, lessonGroup);
                }
            }, 200);
        }
    }
    @Override
    public void refusePerson(RaiseHandsPerson person, int mode) {
        if (person == null) return;
        if (mode == 0) {
            LessonOnlineManager.getInstance(this).sendHandupOperate(person.getHandPuid(), person.getHandName(), 2);
        } else if (mode == 1) {
            LessonOnlineManager.getInstance(this).sendVideoOperate(person.getHandPuid(), person.getHandName(), 2);
        } else if (mode == 2) {
            LessonOnlineManager.getInstance(this).sendShareOperate(person.getHandPuid(), person.getHandName(), 2);
        }
    }

    @Nullable
    @Override
    public LiveData<WindowInsetsOwner.Insets> getInsets() {
        return WindowInsetsHelper.getInsetsLiveData(this);
    }

    @Override
    public void bindView(@NonNull View root) {
        WindowInsetsHelper.observeInsets(this, root);
    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onPostLoad() {

    }

    @Override
    public void onLoadCancelled() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(LesssonOnlineActivitySw.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LesssonOnlineActivitySw.class.getName());
        super.onStop();
    }
}
