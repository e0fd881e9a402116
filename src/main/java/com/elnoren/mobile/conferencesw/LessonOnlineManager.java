package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RecordData;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.zalveto.conferenceengine.constants.RKConfConstants;

import app.attachment.videoupload.ChatManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.chat.util.LogcatUploader;
import app.course.agora.TextRtmMessage;
import app.course.agora.roles.ConferenceEventListener;
import app.course.agora.roles.MemberEvent;
import app.meet.api.MeetApi;
import app.net.ApiClient;

import io.agora.rtc.IRtcEngineEventHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.FloatOnlineCourseView;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.base.lifecycle.AppLifecycleManager;
import app.cache.store.Logger2;
import app.conference.error.ErrorCode;
import app.course.agora.CourseOnlineConfig;
import app.course.agora.LessonOnlineSession;
import app.course.agora.UserStatusManager;
import app.course.agora.events.MeetingStatusEvent;
import app.http.model.HttpProgress;
import app.meet.api.HyDataUtil;
import app.util.Callback2;
import app.util2.NumberUtils;
import app.util2.ToastUtils2;
import d.e0.signal.listener.ResultCallback2;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线课堂管理
 * The online-lesson state the lesson screens share: the meeting that is joined (uuid, class,
 * activity, meeting code), its members and contacts, the raise-hand lists, help messages, the
 * local mic/camera actions and the listeners of the lesson screens. The RTC work itself is done
 * by LessonOnlineSession.
 */
public class LessonOnlineManager {
    public static final String TAG = "onlineCourse";
    public static final int MSG_HEARTBEAT_DELAY = 0x1001;
    /**
     * The group-talk result page; %s takes the meeting uuid.
     */
    public static final String RESULT_PAGE_URL = "https://k.meeting.example/res/app/meet/group/result.html?uuid=%s";

    public static volatile boolean channelJoined;
    public static volatile boolean isMirrorEnabled;
    public static volatile boolean isInitialized;
    public static volatile boolean requestTipClosed;
    public static volatile int layoutMode;

    /**
     * Callbacks of the lesson screens (member list, lesson room).
     */
    public interface LessonOnlineListener {
        void onAllMuteChanged();

        void onMemberCountUpdated(int count);

        void onChatMessageReceived();

        void onWaitRoomChanged();

        void onMeetingEnded();

        void onMessageReceived(String data);

        void onFloatViewAction();

        void onAudioUpdated();

        // The callbacks below carry states not every lesson screen shows; a screen that does not
        // show one ignores it.

        /**
         * LessonOnlineManager.screenMode changed (2 portrait, otherwise landscape).
         */
        default void onScreenModeChanged() {
        }

        /**
         * The own hand was raised or lowered (handRaised).
         */
        default void onHandStateUpdated() {
        }

        /**
         * The own video state or the answer to the own video request changed.
         */
        default void onVideoStateChanged() {
        }

        /**
         * The own screen share stopped.
         */
        default void onCameraStateChanged() {
        }

        /**
         * The own screen share started.
         */
        default void onHelpCanceled() {
        }

        /**
         * The connection to the room is being restored.
         */
        default void onAudioMuted() {
        }

        /**
         * The own request to share the screen, or its answer, changed.
         */
        default void onAudioUnmuted() {
        }

        /**
         * Recording or live streaming started or stopped.
         */
        default void onLiveStateChanged2() {
        }

        /**
         * Whether the own microphone may be used changed (mute-all, answer to the hand-up).
         */
        default void onConnectionLost() {
        }

        /**
         * A member started sharing the screen; the room view goes back to its first page.
         */
        default void onLiveSessionChanged() {
        }

        /**
         * The group discussion ended.
         */
        default void onBusyHelpEnded() {
        }

        /**
         * The list of help requests of the groups changed.
         */
        default void onHelpMessagesChanged() {
        }

        /**
         * The connection state of the room changed.
         */
        default void onNetworkChanged() {
        }

        /**
         * A headset was plugged in; the sound goes to it.
         */
        default void onHeadsetConnected() {
        }

        /**
         * The headset was unplugged; the sound goes back to the loudspeaker.
         */
        default void onAudioRouteHeadset() {
        }

        default void onMeetingNameChanged(String name) {
        }

        /**
         * The number of raised hands changed.
         */
        default void onHandCountChanged(int count) {
        }

        /**
         * A member asked to speak, to open the video or to share the screen.
         */
        default void onLiveApplyCall(String message) {
        }

        /**
         * Members joined or left the room.
         */
        default void onChannelMessage(String value) {
        }

        /**
         * Network quality (NetWorkQuality ordinal) of the own connection (local) or of a member.
         */
        default void onMemberAudioChanged(int quality, boolean local) {
        }

        default void onAudioVolumeChanged(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        }

        /**
         * The sound left the headset for the loudspeaker or earpiece.
         */
        default void onAudioRouteNormal() {
        }

        /**
         * Members of the room changed.
         */
        default void onGroupMembersChanged() {
        }

        /**
         * Recording or live streaming started or stopped.
         */
        default void onLiveStateChanged() {
        }

        /**
         * A member's video went on (enabled) or off.
         */
        default void onUserStateChanged(int uid, boolean enabled) {
        }

        /**
         * The member of puid raised or lowered the hand.
         */
        default void onHandStateChanged(String puid) {
        }

        default void onPreLoad() {
        }

        default void onPostLoad() {
        }

        default void onLoadCancelled() {
        }
    }

    public static volatile LessonOnlineManager instance;

    public static LessonOnlineManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LessonOnlineManager.class) {
                if (instance == null) {
                    instance = new LessonOnlineManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Writes a step of the lesson's live state to the log.
     */
    public static void onLiveStateChanged(String state) {
        Logger2.getLogger().i(TAG, state);
    }

    public final Context context;
    public final Set<LessonOnlineListener> listeners = new CopyOnWriteArraySet<>();
    public final List<ContactPersonInfo> contacts = new CopyOnWriteArrayList<>();
    public final List<HelpMessage> helpMessages = new CopyOnWriteArrayList<>();
    public final MutableLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<RaiseHandsPerson>> raiseHandsLiveDataB = new MutableLiveData<>();
    public final MutableLiveData<List<RaiseHandsPerson>> raiseHandsLiveDataC = new MutableLiveData<>();
    /**
     * The groups of the running group discussion (分组讨论).
     */
    public final MutableLiveData<LessonGroupData> groupLiveData = new MutableLiveData<>();
    public LessonGroupData lessonGroupData;
    /**
     * The channel of the group the user is in; null while in the main class.
     */
    public TokenInfo tokenInfo;
    /**
     * The floating window shown while the lesson runs behind other screens.
     */
    public FloatOnlineCourseView floatView;
    public String uuid;
    public String classId;
    public long activityId;
    public long meetActivityId;
    public int activityType;
    public String activityTitle;
    public String meetCode;
    public String creatorName;
    public String groupName;
    public boolean requestingHelp;
    public float volume = 1f;
    public int filterVolume = 10;
    public int compareMemLimit = 16;
    public int compareChosenMemLimit = 4;

    /**
     * Group chats open the course chat screen even when they are not course or class groups.
     */
    public static boolean forceCourseChat;
    /**
     * How the lesson room is shown: 2 portrait, any other value landscape.
     */
    public static int screenMode;
    /**
     * The sdkType of a meeting held on the room engine of LessonOnlineSession.
     */
    public static final int engineType = 1;

    /**
     * Network quality levels in the order the engine reports them (0 unknown ... 6 down).
     */
    public enum NetWorkQuality {
        QUALITY_UNKNOWN, QUALITY_EXCELLENT, QUALITY_GOOD, QUALITY_POOR, QUALITY_BAD, QUALITY_VBAD, QUALITY_DOWN
    }

    /**
     * The meeting as the server returned it when the lesson was opened.
     */
    public MeetingBean meetingBean;
    /**
     * The id of the lesson's chat group.
     */
    public String chatGroupId;
    public String courseId;
    public String clazzName;
    public String feedbackUrl;
    /**
     * The tokens and page state the lesson was joined with.
     */
    public String appId;
    public String videoToken;
    public String imToken;
    public String screenToken;
    public String logToken;
    public String sharedUrl;
    public int sharedState;
    public int selectedPage;
    public String virtualBgUrl;
    /**
     * Live streaming of the lesson: liveEnabled while it runs; liveId the id of the live broadcast,
     * liveCode the code shown and copied, lastChannel the live page address and lessonDepartment
     * the organiser shown with the code.
     */
    public boolean liveEnabled;
    public String liveCode;
    public String liveId;
    public String lastChannel;
    public String lessonDepartment;
    public String liveQrcodeUrl;
    public String liveOtherQrcodeUrl;
    public String liveServerUrl;
    /**
     * The recording of the lesson, while one runs.
     */
    public MeetRecordData meetRecordData;
    /**
     * The own camera is on.
     */
    public boolean cameraOn;
    /**
     * The own hand is raised (asking to speak); isSpeakApproved once the teacher agreed.
     */
    public boolean handRaised;
    public boolean isSpeakApproved;
    /**
     * The own request to open the video was sent (isVideoApplied) and agreed (isVideoApproved).
     */
    public boolean isVideoApplied;
    public boolean isVideoApproved;
    /**
     * The own request to share the screen was sent (isCameraOn) and agreed (isPaused).
     */
    public boolean isCameraOn;
    public boolean isPaused;
    /**
     * The own screen share runs.
     */
    public boolean screenShareActive;
    /**
     * The group the user was put in by the group discussion (0: none); groupStartTime is when
     * the discussion started, -1 while none runs.
     */
    public long assignedGroupId;
    public long groupStartTime = -1;
    public boolean groupLeft;
    /**
     * Whether the lesson's chat group is muted for members.
     */
    public boolean groupMuted;
    public final RoomListener roomListener = new RoomListener();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LessonOnlineManager(Context context) {
        this.context = context;
    }

    public void addListener(LessonOnlineListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LessonOnlineListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes over the activity (group talk) the meeting switched to.
     */
    public void updateMeetingInfo(String uuid, String classId, long activityId, long meetActivityId, int type, String title) {
        this.uuid = uuid;
        this.classId = classId;
        this.activityId = activityId;
        this.meetActivityId = meetActivityId;
        this.activityType = type;
        this.activityTitle = title;
    }

    public String getUuid() {
        return uuid;
    }

    public String getClassId() {
        return classId;
    }

    public long getActivityId2() {
        return activityId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getMeetCode() {
        return meetCode;
    }

    public void setLessonCode(String code) {
        this.meetCode = code;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isRequestingHelp() {
        return requestingHelp;
    }

    public List<HelpMessage> getHelpMessages() {
        return helpMessages;
    }

    public int getFilterVolume() {
        return filterVolume;
    }

    public int getCompareMemLimit() {
        return compareMemLimit;
    }

    public int getCompareChosenMemLimit() {
        return compareChosenMemLimit;
    }

    /**
     * The scale the room view is shown at; the pager takes no drags above 1.1.
     */
    public float getPlaybackRate() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void addContact(ContactPersonInfo info) {
        removeContact(info.getPuid());
        contacts.add(info);
    }

    public void removeContact(String puid) {
        for (ContactPersonInfo info : contacts) {
            if (puid != null && puid.equals(info.getPuid())) {
                contacts.remove(info);
            }
        }
    }

    public MutableLiveData<List<RaiseHandsPerson>> getRaiseHandsLiveData() {
        return raiseHandsLiveData;
    }

    public MutableLiveData<List<RaiseHandsPerson>> getRaiseHandsLiveDataB() {
        return raiseHandsLiveDataB;
    }

    public MutableLiveData<List<RaiseHandsPerson>> getRaiseHandsLiveDataC() {
        return raiseHandsLiveDataC;
    }

    /**
     * Hand-ups of the members in the room.
     */
    public List<RaiseHandsPerson> getRaiseHandsOnline() {
        return listOf(raiseHandsLiveData);
    }

    /**
     * Requests to open the camera.
     */
    public List<RaiseHandsPerson> getRaiseHandsHistory() {
        return listOf(raiseHandsLiveDataB);
    }

    /**
     * Requests to share the screen.
     */
    public List<RaiseHandsPerson> getRaiseHandsAudience() {
        return listOf(raiseHandsLiveDataC);
    }

    private List<RaiseHandsPerson> listOf(MutableLiveData<List<RaiseHandsPerson>> data) {
        List<RaiseHandsPerson> list = data.getValue();
        return list == null ? new ArrayList<RaiseHandsPerson>() : list;
    }

    /**
     * Turns the own microphone off (mute) or on.
     */
    public void muteLocalAudio(boolean mute, boolean byHost) {
        LessonOnlineSession.getInstance(context).toggleAudio(mute);
        notifyAudioUpdated();
    }

    public void setVoiceMuted(boolean mute, boolean byHost) {
        muteLocalAudio(mute, byHost);
    }

    public void applyVoiceState(boolean mute) {
        muteLocalAudio(mute, false);
    }

    /**
     * Records the own camera as off (mute) or on and tells the listeners; the session call only
     * switches audio volume indication, it does not stop or start the camera stream.
     */
    public void muteLocalVideo(boolean mute) {
        LessonOnlineSession.getInstance(context).enableAudioVolumeIndication(!mute, 0);
        cameraOn = !mute;
        notifyVideoStateChanged();
    }

    public void muteRemoteMic(int uid) {
        LessonOnlineSession.getInstance(context).muteRemoteAudio(String.valueOf(uid), true, false);
    }

    public void closeRemoteCamera(int uid) {
        LessonOnlineSession.getInstance(context).muteRemoteVideo(uid, true);
    }

    public void sendStatusMessage(int uid, String message) {
        LessonOnlineSession.getInstance(context).sendPeerMessage(String.valueOf(uid), message);
    }

    public void resetSpeakingState() {
        UserStatusManager.maxVolume = 0;
    }

    /**
     * Whether the meeting belongs to a class, so the class members who have not joined can be
     * listed.
     */
    public boolean isBound() {
        return !TextUtils.isEmpty(classId);
    }

    /**
     * Whether a lesson is running, i.e. the session holds an engine.
     */
    public boolean hasControllers() {
        return LessonOnlineSession.getInstance(context).engine != null;
    }

    /**
     * Brings the member list of the running lesson up to date from the session.
     */
    public void releaseControllers() {
        LessonOnlineSession.getInstance(context).refreshMembers();
    }

    /**
     * Removes the floating window of the lesson, if it is shown.
     */
    public void dismissFloat() {
        if (floatView != null) {
            if (floatView.getParent() != null) {
                floatView.windowManager.removeView(floatView);
            }
            floatView = null;
        }
    }

    public MutableLiveData<LessonGroupData> getGroupLiveData() {
        return groupLiveData;
    }

    public MutableLiveData<LessonGroupData> getLessonGroupLiveData() {
        return groupLiveData;
    }

    public MutableLiveData<LessonGroupData> getLessonGroupData() {
        return groupLiveData;
    }

    /**
     * 获取分组讨论的小组列表
     */
    public void fetchLessonGroup() {
        HyDataUtil.getGroupDetail(uuid, classId, String.valueOf(activityId), activityType, result -> {
            if (result == null || !result.isSuccess() || result.data == null) {
                return;
            }
            TData<LessonGroupData> tData = result.data;
            if (tData.getResult() == 1 && tData.getData() != null) {
                lessonGroupData = tData.getData();
                groupLiveData.postValue(tData.getData());
            } else {
                Logger2.getLogger().i(TAG, "fetchLessonGroup..." + tData.getErrorMsg());
            }
        });
    }

    /**
     * The group of the given id among the fetched groups, or null.
     */
    public LessonGroup findGroup(long groupId) {
        LessonGroupData data = groupLiveData.getValue() != null ? groupLiveData.getValue() : lessonGroupData;
        if (data == null || data.getGroups() == null) {
            return null;
        }
        for (LessonGroup group : data.getGroups()) {
            if (group != null && group.getGroupId() == groupId) {
                return group;
            }
        }
        return null;
    }

    public LessonGroup getLessonGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        long id;
        try {
            id = Long.parseLong(groupId);
        } catch (NumberFormatException e) {
            return null;
        }
        return findGroup(id);
    }

    /**
     * 结束分组讨论：离开小组，回到课堂
     */
    public void stopLessonSession() {
        tokenInfo = null;
        lessonGroupData = null;
        groupLiveData.postValue(null);
        LessonOnlineSession.getInstance(context).refreshMembers();
    }

    /**
     * Lists the members of the lesson room (not the virtual share uids) as channel members of the
     * meeting.
     */
    public void queryChannelMembers(ResultCallback<List<RtmChannelMember>> callback) {
        if (!LessonOnlineSession.getInstance(context).inRoom) {
            callback.onFailure(new ErrorInfo(-1, "not in room"));
            return;
        }
        final String channelId = meetCode;
        List<RtmChannelMember> members = new ArrayList<>();
        for (UserStatusData statusData : new ArrayList<>(UserStatusManager.getInstance().getUserStatusList())) {
            if (statusData == null || UserStatusManager.isVirtualUid(statusData.mUid)) {
                continue;
            }
            final String userId = String.valueOf(statusData.mUid);
            members.add(new RtmChannelMember() {
                @Override
                public String getUserId() {
                    return userId;
                }

                @Override
                public String getChannelId() {
                    return channelId;
                }
            });
        }
        callback.onSuccess(members);
    }

    /**
     * The own mic is flagged off but still sends volume: applies the state to the engine again.
     */
    public void syncLocalAudioState(boolean mute, boolean byHost) {
        Logger2.getLogger().i(TAG, "syncLocalAudioState..." + mute);
        muteLocalAudio(mute, byHost);
    }

    /**
     * 获取会议设置，更新课堂开关
     *
     * @param applySelf also applies mute-all to the own microphone
     */
    public void fetchMeetingSetting(final boolean applySelf) {
        HyDataUtil.getMeetingSetting(AccountManager.getInstance().getCurrentAccount().getPuid(), uuid, result -> {
            if (result == null || !result.isSuccess() || result.data == null || result.data.getData() == null) {
                return;
            }
            MeetExtend meetExtend = result.data.getData();
            CourseOnlineConfig.updateConfig(meetExtend.isAllowToLeave,
                    meetExtend.isAllowUnmuteSelf,
                    meetExtend.isLockMeet,
                    meetExtend.isMuteAll,
                    meetExtend.isAllowExitChat,
                    meetExtend.isCloseVideoAll,
                    meetExtend.isAllowVideoSelf,
                    meetExtend.isCloseScreenAll,
                    meetExtend.isAllowScreenSelf,
                    meetExtend.waterMark,
                    meetExtend.dynamicWaterMark,
                    meetExtend.roomBgNow,
                    meetExtend.onWaitRoom,
                    meetExtend.isAllowStudentHandsUpSpeak,
                    meetExtend.isAllowStudentHandsUpVideo,
                    meetExtend.isAllowStudentHandsUpShare,
                    meetExtend.isAllowStudentShare,
                    meetExtend.memberIntoMute,
                    meetExtend.isAllowStudentJoinBeforeTeacher,
                    meetExtend.isAllowTeacherEndMeet);
            if (applySelf && CourseOnlineConfig.isMuteAll == 1
                    && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                muteLocalAudio(true, true);
            }
            for (LessonOnlineListener listener : listeners) {
                listener.onAllMuteChanged();
            }
        });
    }

    /**
     * Sends a message of the web page to the whole room (群发).
     */
    public void handleUserLeave(String message) {
        LessonOnlineSession.getInstance(context).sendCustomMessage(message);
    }

    /**
     * Sends a message of the web page to the whole room and reports the outcome to callback, if
     * any.
     */
    public void releaseWithCallback(String message, ResultCallback2 callback) {
        LessonOnlineSession.getInstance(context).sendMessage(message, callback != null ? callback : new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                Logger2.getLogger().i(TAG, "releaseWithCallback--onSuccess");
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }

            @Override
            public void onError(ErrorCode retCode) {
                Logger2.getLogger().i(TAG, "releaseWithCallback--onError--" + retCode);
            }
        });
    }

    /**
     * 等待室操作：operation 1 moves the member into the class, 0 into the waiting room.
     */
    public void notifyWaitRoomOperation(int uid, String name, int operation) {
        try {
            JSONObject json = new JSONObject();
            json.put("op", operation);
            json.put("memberPuid", String.valueOf(uid));
            json.put("memberName", name);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("waitRoomOperate", json);
            LessonOnlineSession.getInstance(context).sendPeerMessage(String.valueOf(uid), NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (operation == 1) {
            UserStatusManager.getInstance().getContacts().remove(findWaiting(String.valueOf(uid)));
            UserStatusManager.getInstance().notifyContactsChanged();
        }
        for (LessonOnlineListener listener : listeners) {
            listener.onWaitRoomChanged();
        }
    }

    private ContactPersonInfo findWaiting(String puid) {
        for (ContactPersonInfo info : new ArrayList<>(UserStatusManager.getInstance().getContacts())) {
            if (info != null && TextUtils.equals(puid, info.getPuid())) {
                return info;
            }
        }
        return null;
    }

    /**
     * 移入等待室
     */
    public void moveToWaitRoom(int uid) {
        UserStatusData statusData = UserStatusManager.getInstance().findStatusByUid(uid);
        String name = statusData == null || statusData.getLessonMember() == null ? "" : statusData.getLessonMember().getName();
        notifyWaitRoomOperation(uid, name, 0);
    }

    /**
     * operation 1: moves everyone waiting into the class; 0: moves every student of the class
     * into the waiting room.
     */
    public void moveAllToClass(int operation) {
        if (operation == 1) {
            for (ContactPersonInfo info : new ArrayList<>(UserStatusManager.getInstance().getContacts())) {
                int uid = NumberUtils.parseIntOrDefault(info.getPuid(), -1);
                if (uid > 0) {
                    notifyWaitRoomOperation(uid, info.getShowName(), 1);
                }
            }
        } else {
            for (UserStatusData statusData : new ArrayList<>(UserStatusManager.getInstance().getUserStatusList())) {
                if (statusData != null && !UserStatusManager.isVirtualUid(statusData.mUid)
                        && UserStatusManager.isNonPrivilegedRole(statusData.getRole())) {
                    moveToWaitRoom(statusData.mUid);
                }
            }
        }
    }

    /**
     * Asks to confirm, then puts the member out of the lesson.
     */
    public void showRemoveMemberDialog(final int uid) {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new CustomerDialog(activity).setMessage(R.string.lesson_remove_member_tip)
                .setCancelButton(R.string.cancel, null)
                .setOkButton(R.string.lesson_remove_member, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String puid = String.valueOf(uid);
                        LessonOnlineSession session = LessonOnlineSession.getInstance(context);
                        session.sendPeerMessage(puid, session.buildKickJson(puid));
                        session.removeMember(puid);
                    }
                }).show();
    }

    /**
     * 设置/取消助教
     */
    public void setAssistantRole(String puid, boolean assistant) {
        UserStatusManager.getInstance().updateRole(puid, assistant ? MeetRole.ASSISTANT : MeetRole.STUDENT);
        try {
            JSONObject json = new JSONObject();
            json.put("op", assistant ? 1 : 0);
            json.put("memberPuid", puid);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("setTeacher", json);
            LessonOnlineSession.getInstance(context).sendCustomMessage(NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全体静音/解除全体静音
     */
    public void checkMuteAllVoice(final Context context) {
        final int muteAll = CourseOnlineConfig.isMuteAll == 1 ? 0 : 1;
        HyDataUtil.setMeetingValue(AccountManager.getInstance().getCurrentAccount().getPuid(), uuid, "isMuteAll", muteAll, result -> {
            if (result == null || result.isLoading()) {
                return;
            }
            if (!result.isSuccess() || result.data == null || result.data.getResult() != 1) {
                ToastUtils2.show(context, R.string.control_failed);
                return;
            }
            CourseOnlineConfig.isMuteAll = muteAll;
            LessonOnlineSession.getInstance(this.context).sendCustomMessage(muteAll == 1 ? "muteAudioAll" : "unmuteAudioAll");
            for (LessonOnlineListener listener : listeners) {
                listener.onAllMuteChanged();
            }
        });
    }

    /**
     * 全体关闭视频/解除全体关闭视频
     */
    public void checkVideoOnEnter(final Context context) {
        final int closeAll = CourseOnlineConfig.isCloseVideoAll == 1 ? 0 : 1;
        HyDataUtil.setMeetingValue(AccountManager.getInstance().getCurrentAccount().getPuid(), uuid, "isCloseVideoAll", closeAll, result -> {
            if (result == null || result.isLoading()) {
                return;
            }
            if (!result.isSuccess() || result.data == null || result.data.getResult() != 1) {
                ToastUtils2.show(context, R.string.control_failed);
                return;
            }
            CourseOnlineConfig.isCloseVideoAll = closeAll;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("setMeet", "setMeet");
                LessonOnlineSession.getInstance(this.context).sendCustomMessage(NBSJSONObjectInstrumentation.toString(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (LessonOnlineListener listener : listeners) {
                listener.onAllMuteChanged();
            }
        });
    }

    /**
     * Asks the member to turn the microphone on.
     */
    public void askOpenMic(int uid) {
        LessonOnlineSession.getInstance(context).sendPeerMessage(String.valueOf(uid), "unmuteAudioPeer");
    }

    /**
     * Asks the member to turn the camera on.
     */
    public void askOpenCamera(int uid) {
        LessonOnlineSession.getInstance(context).sendPeerMessage(String.valueOf(uid), "unmuteVideoPeer");
    }

    /**
     * Turns the own camera on, unless the teacher closed all cameras and members may not open
     * their own.
     */
    public void openCamera(Context context) {
        if (CourseOnlineConfig.isCloseVideoAll == 1 && CourseOnlineConfig.isAllowVideoSelf == 0
                && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
            ToastUtils2.show(context, R.string.lesson_camera_locked);
            return;
        }
        UserStatusData self = UserStatusManager.getInstance().getSelfStatus();
        LessonOnlineSession.getInstance(this.context).toggleLocalVideo(false, self == null ? null : self.mView);
        cameraOn = true;
        notifyVideoStateChanged();
    }

    /**
     * Stops sharing the own screen.
     */
    public void stopScreenShare() {
        LessonOnlineSession.getInstance(context).stopScreenShare(context);
        UserStatusManager.getInstance().removeStatusByUid(UserStatusManager.getInstance().selfUid, 4);
    }

    /**
     * Tells the member sharing under the virtual uid shareUid to stop sharing.
     */
    public void stopRemoteScreenShare(int shareUid) {
        try {
            JSONObject json = new JSONObject();
            json.put("op", 0);
            json.put("type", "share");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mediaOperate", json);
            LessonOnlineSession.getInstance(context).sendPeerMessage(String.valueOf(UserStatusManager.toRealUid(shareUid)),
                    NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 同意连麦
     */
    public void agreeLinkLive(ContactPersonInfo info, Callback2 callback) {
        sendCallOperate(info, 1, callback);
    }

    /**
     * 结束连麦
     */
    public void endLinkLive(ContactPersonInfo info, Callback2 callback) {
        sendCallOperate(info, 0, callback);
    }

    private void sendCallOperate(ContactPersonInfo info, int op, final Callback2 callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("op", op);
            json.put("memberPuid", info.getPuid());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userCallStatus", json);
            LessonOnlineSession.getInstance(context).sendMessageToPeer(info.getPuid(), NBSJSONObjectInstrumentation.toString(jsonObject), new ResultCallback2() {
                @Override
                public void onSuccess(Object result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onEventReceived(HttpProgress progress) {
                }

                @Override
                public void onError(ErrorCode retCode) {
                    callback.onError(retCode.getCode(), retCode.getDescription());
                }
            });
        } catch (JSONException e) {
            callback.onError(-1, e.getMessage());
        }
    }

    private void notifyAudioUpdated() {
        for (LessonOnlineListener listener : listeners) {
            listener.onAudioUpdated();
        }
    }

    private LessonOnlineSession session() {
        return LessonOnlineSession.getInstance(context);
    }

    private static String selfPuid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    private static String selfName() {
        return AccountManager.getInstance().getCurrentAccount().getName();
    }

    /**
     * Sends {key: {op, memberPuid, memberName, ...extra}} to one member (puid) or, with a null
     * puid, to the whole room.
     */
    private void sendOperate(String key, String puid, String name, int op, JSONObject extra) {
        try {
            JSONObject json = extra != null ? extra : new JSONObject();
            json.put("op", op);
            json.put("memberPuid", puid != null ? puid : selfPuid());
            json.put("memberName", name != null ? name : selfName());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, json);
            String message = NBSJSONObjectInstrumentation.toString(jsonObject);
            if (puid != null) {
                session().sendPeerMessage(puid, message);
            } else {
                session().sendCustomMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---- the meeting ----

    /**
     * Takes over the meeting the lesson screen opened: its codes, class, limits and group
     * discussion.
     */
    public void setMeetingBean(MeetingBean bean) {
        meetingBean = bean;
        if (bean == null) {
            return;
        }
        uuid = bean.uuid;
        meetCode = bean.qrcode;
        creatorName = bean.createrName;
        lessonDepartment = bean.createrName;
        feedbackUrl = bean.feedbackUrl;
        filterVolume = bean.filterVolume;
        compareMemLimit = bean.compareMemLimit;
        compareChosenMemLimit = bean.compareChosenMemLimit;
        if (bean.meetClass != null) {
            classId = bean.meetClass.classId;
            courseId = bean.meetClass.courseId;
            clazzName = bean.meetClass.className;
            chatGroupId = bean.meetClass.chatId;
        }
        if (bean.groupInfo != null) {
            activityId = bean.groupInfo.activityId;
            meetActivityId = bean.groupInfo.meet_activityId;
            activityTitle = bean.groupInfo.activityTitle;
            activityType = bean.groupInfo.activityGroupType;
        }
        for (LessonOnlineListener listener : listeners) {
            listener.onMeetingNameChanged(bean.title);
        }
    }

    public int getSdkType() {
        return meetingBean == null ? 0 : meetingBean.sdkType;
    }

    public String getLessonTitle() {
        return meetingBean == null ? activityTitle : meetingBean.title;
    }

    public long getMeetActivityId() {
        return meetActivityId;
    }

    public int getActivityGroupType() {
        return activityType;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    /**
     * Keeps the lesson's chat group id.
     */
    public void setChatGroupId(String chatId) {
        chatGroupId = chatId;
    }

    /**
     * Reads in the background whether the own account is muted in the lesson's chat group.
     */
    public void loadGroupMuteState(final String chatId) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    EMGroup group = ChatManager.fetchGroup(chatId);
                    List<String> muteList = group == null ? null : group.getMuteList();
                    return muteList != null && muteList.contains(AccountManager.getInstance().getCurrentAccount().getUid());
                } catch (HyphenateException e) {
                    Logger2.getLogger().i(TAG, "loadGroupMuteState..." + e.getMessage());
                    return false;
                }
            }
        }).addCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean muted) {
                groupMuted = muted != null && muted;
            }

            @Override
            public void onError(Throwable error) {
                Logger2.getLogger().i(TAG, "loadGroupMuteState..." + error);
            }
        });
    }

    /**
     * Keeps the tokens and page state the meeting returned; the room is joined with them by
     * loadGroupMembers.
     */
    public void setLiveParams(String appId, String videoToken, String imToken, String screenToken, String logToken,
                              String sharedUrl, int sharedState, int selectedPage, String virtualBgUrl) {
        this.appId = appId;
        this.videoToken = videoToken;
        this.imToken = imToken;
        this.screenToken = screenToken;
        this.logToken = logToken;
        this.sharedUrl = sharedUrl;
        this.sharedState = sharedState;
        this.selectedPage = selectedPage;
        this.virtualBgUrl = virtualBgUrl;
    }

    /**
     * Joins the lesson room with the video token, or, when already in it, brings its members up
     * to date.
     */
    public void loadGroupMembers() {
        LessonOnlineSession session = session();
        session.setListener(roomListener);
        if (session.inRoom) {
            session.refreshMembers();
            return;
        }
        if (channelJoined) {
            // Joining is under way; the members arrive with the room.
            return;
        }
        String room = tokenInfo != null ? tokenInfo.getChannelId() : meetCode;
        int audio = CourseOnlineConfig.memberIntoMute == 0 ? 0 : 1;
        int video = cameraOn ? 1 : 0;
        channelJoined = true;
        session.initAndJoin(room, UserStatusManager.isHostPuid(selfPuid()) ? 1 : 2, selfPuid(), videoToken, audio, video,
                new Handler(Looper.getMainLooper()));
    }

    /**
     * Starts the room engine and joins the lesson with it; the room engine of LessonOnlineSession
     * is the one engine the app has, so every sdk type runs on it.
     */
    public void startEngine(int sdkType) {
        Logger2.getLogger().i(TAG, "startEngine...sdkType " + sdkType);
        loadGroupMembers();
    }

    /**
     * The lesson's page to share: its link, title and lesson code.
     */
    public AttWebPage getShareWebPage() {
        if (meetingBean == null) {
            return null;
        }
        String url = !TextUtils.isEmpty(meetingBean.shortLink) ? meetingBean.shortLink : meetingBean.qrcode_url;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        AttWebPage page = new AttWebPage();
        page.setUrl(url);
        page.setTitle(getLessonTitle());
        page.setContent(meetCode);
        page.setShowContent(1);
        return page;
    }

    // ---- live streaming and recording ----

    /**
     * Pushes the room to the given RTMP address. The room engine has no stream push, so the
     * callback is told the push is not available.
     */
    public void startRtmpStream(String pushUrl, Callback2 callback) {
        Logger2.getLogger().i(TAG, "startRtmpStream..." + pushUrl);
        liveCode = pushUrl;
        if (callback != null) {
            callback.onError(-1, "rtmp push not available");
        }
    }

    /**
     * The live broadcast of the lesson started: keeps its id, codes and page.
     */
    public void startLive(String liveCode, String liveId, String liveQrcodeUrl, String liveUrl, String otherQrcodeUrl, String serverUrl) {
        this.liveCode = liveCode;
        this.liveId = liveId;
        this.liveQrcodeUrl = liveQrcodeUrl;
        this.lastChannel = liveUrl;
        this.liveOtherQrcodeUrl = otherQrcodeUrl;
        this.liveServerUrl = serverUrl;
        liveEnabled = true;
        notifyLiveStateChanged();
    }

    public boolean isLive() {
        return liveEnabled;
    }

    /**
     * The live page as an attachment (web page with the live QR code), for the QR code dialog.
     */
    public Attachment getLiveAttachment() {
        if (!liveEnabled || TextUtils.isEmpty(lastChannel)) {
            return null;
        }
        AttWebPage page = new AttWebPage();
        page.setUrl(lastChannel);
        page.setTitle(getLessonTitle());
        page.setLogo(liveQrcodeUrl);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(page);
        return attachment;
    }

    public MeetRecordData getMeetRecordData() {
        return meetRecordData;
    }

    public void onRecordStarted(MeetRecordData data) {
        meetRecordData = data;
        session().sendRecordStatus(1);
        notifyLiveStateChanged();
    }

    /**
     * Starts recording the lesson unless a recording already runs.
     */
    public void checkAndStartRecord() {
        if (meetRecordData != null || liveEnabled) {
            return;
        }
        UserStatusData focused = UserStatusManager.getInstance().getFocusedUser();
        String shareUid = focused == null ? "" : String.valueOf(focused.mUid);
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class)
                .startRecord(selfPuid(), uuid, shareUid, openVideoPeople(), 1)
                .observeForever(resource -> {
                    if (resource == null || resource.isLoading()) {
                        return;
                    }
                    if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1 && resource.data.getData() != null) {
                        onRecordStarted(resource.data.getData());
                    } else {
                        ToastUtils2.show(context, R.string.control_failed);
                    }
                });
    }

    private String openVideoPeople() {
        StringBuilder builder = new StringBuilder();
        for (UserStatusData data : new ArrayList<>(UserStatusManager.getInstance().getUserStatusList())) {
            if (data != null && !data.containStatus(1)) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(data.mUid);
            }
        }
        return builder.toString();
    }

    /**
     * Asks to confirm, then ends the running recording.
     */
    public void showEndRecordDialog(FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || meetRecordData == null) {
            return;
        }
        new CustomerDialog(activity).setMessage(R.string.lesson_end_record_tip)
                .setCancelButton(R.string.cancel, null)
                .setOkButton(R.string.ys_end, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endRecord();
                    }
                }).show();
    }

    private void endRecord() {
        final MeetRecordData data = meetRecordData;
        if (data == null) {
            return;
        }
        RecordData record = data.mRecordData;
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class)
                .endRecord(selfPuid(), uuid, data.idStr, record == null ? "" : record.resourceId, record == null ? "" : record.sid)
                .observeForever(resource -> {
                    if (resource == null || resource.isLoading()) {
                        return;
                    }
                    if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
                        meetRecordData = null;
                        session().sendRecordStatus(0);
                        notifyLiveStateChanged();
                    } else {
                        ToastUtils2.show(context, R.string.control_failed);
                    }
                });
    }

    public Toast makeToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    private void notifyLiveStateChanged() {
        for (LessonOnlineListener listener : listeners) {
            listener.onLiveStateChanged2();
            listener.onLiveStateChanged();
        }
    }

    // ---- leaving ----

    /**
     * Leaves the room; with endForAll the lesson is ended for everyone first.
     */
    public void leaveChannel(boolean endForAll, int reason) {
        Logger2.getLogger().i(TAG, "leaveChannel..." + endForAll + "..." + reason);
        if (endForAll) {
            session().sendCustomMessage("master_endMeeting");
            HyDataUtil.endMeeting(uuid, "1", null);
        }
        LessonOnlineSession session = session();
        if (session.engine != null) {
            session.leaveRoom();
        }
        session.setListener(null);
        channelJoined = false;
        tokenInfo = null;
        meetRecordData = null;
        liveEnabled = false;
        handRaised = false;
        isSpeakApproved = false;
        isVideoApplied = false;
        isVideoApproved = false;
        isCameraOn = false;
        isPaused = false;
        screenShareActive = false;
        requestingHelp = false;
        helpMessages.clear();
        raiseHandsLiveData.postValue(null);
        raiseHandsLiveDataB.postValue(null);
        raiseHandsLiveDataC.postValue(null);
        UserStatusManager.getInstance().clearAll();
        CourseOnlineConfig.resetConfig();
        dismissFloat();
        // Tells the web page that joined this meeting that it was left.
        EventBus.getDefault().post(new MeetingStatusEvent(meetCode));
    }

    public void leaveLesson() {
        leaveChannel(false, 0);
    }

    /**
     * 结束课堂：ends the lesson for everyone and leaves it.
     */
    public void endMeeting() {
        leaveChannel(true, 0);
    }

    /**
     * Shows the lesson as a floating window over other screens.
     */
    public void showFloatView() {
        if (floatView != null) {
            return;
        }
        floatView = new FloatOnlineCourseView(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = context.getResources().getDisplayMetrics().heightPixels / 3;
        floatView.setWindowManagerParams(params);
        // A tap on the window takes the user back to the lesson.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFloat();
                Intent intent = new Intent(context, LesssonOnlineActivitySw.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }
        });
        floatView.windowManager.addView(floatView, params);
        for (LessonOnlineListener listener : listeners) {
            listener.onFloatViewAction();
        }
    }

    // ---- the own devices ----

    public void enableLocalAudio(boolean enabled, boolean byHost) {
        muteLocalAudio(!enabled, byHost);
        for (LessonOnlineListener listener : listeners) {
            listener.onConnectionLost();
        }
    }

    /**
     * Turns the own microphone on again, unless the teacher muted everyone and members may not
     * unmute themselves.
     */
    public void resumeLive(Context context) {
        if (CourseOnlineConfig.isMuteAll == 1 && CourseOnlineConfig.isAllowUnmuteSelf == 0 && !isSpeakApproved
                && UserStatusManager.hasNoRoleAssignment(selfPuid())) {
            ToastUtils2.show(context, R.string.course_online_teacher_has_mute_voice);
            return;
        }
        muteLocalAudio(false, false);
    }

    /**
     * Asks before opening the own camera when the teacher closed all cameras; otherwise opens it.
     */
    public void showCameraPrompt(final Activity activity) {
        if (CourseOnlineConfig.isCloseVideoAll == 1 && CourseOnlineConfig.isAllowVideoSelf == 0
                && UserStatusManager.hasNoRoleAssignment(selfPuid())) {
            if (CourseOnlineConfig.isAllowStudentHandsUpVideo == 1) {
                applyVideo();
            } else {
                ToastUtils2.show(activity, R.string.lesson_camera_locked);
            }
            return;
        }
        openCamera(activity);
    }

    public void switchCamera() {
        session().switchCamera();
    }

    public void setUserVideoMuted(int uid, boolean mute) {
        session().muteRemoteVideo(uid, mute);
    }

    /**
     * Whether the sound can go to the loudspeaker now, i.e. no headset or Bluetooth device takes
     * it.
     */
    public boolean switchToSpeaker() {
        RKConfConstants.AudioSpeakModel route = session().getAudioRoute();
        return route != RKConfConstants.AudioSpeakModel.HEADSET && route != RKConfConstants.AudioSpeakModel.BLUETOOTH;
    }

    public boolean isSpeakerOn() {
        return session().getAudioRoute() == RKConfConstants.AudioSpeakModel.SPEAKER;
    }

    /**
     * Switches the sound between the loudspeaker and the earpiece.
     */
    public void refreshState() {
        session().setAudioRoute(isSpeakerOn() ? RKConfConstants.AudioSpeakModel.PHONE : RKConfConstants.AudioSpeakModel.SPEAKER);
    }

    public void resetAudioRoute() {
        session().setAudioRoute(RKConfConstants.AudioSpeakModel.SPEAKER);
    }

    public void useHeadset() {
        session().setAudioRoute(RKConfConstants.AudioSpeakModel.HEADSET);
    }

    /**
     * Sends the feedback logs of the lesson (audio problems).
     */
    public void uploadAudioDump() {
        LogcatUploader.uploadLogcat();
    }

    // ---- screen share ----

    /**
     * Starts or stops capturing the screen with the consent data of the system dialog.
     */
    public ErrorCode handleScreenShareResult(boolean enabled, Intent data) {
        isInitialized = enabled;
        ErrorCode errorCode = session().startScreenCapture(enabled, data);
        if (errorCode != null && errorCode.getCode() == ErrorCode.SUCCESS.getCode()) {
            setScreenShareActive(enabled);
        }
        return errorCode;
    }

    /**
     * Asks for the screen-capture consent again (the answer arrives in onActivityResult).
     */
    public void restartScreenShare() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            session().startScreenShare(activity);
        }
    }

    public void setScreenShareActive(boolean active) {
        screenShareActive = active;
        for (LessonOnlineListener listener : listeners) {
            if (active) {
                listener.onHelpCanceled();
            } else {
                listener.onCameraStateChanged();
            }
        }
    }

    /**
     * A member without a role asks the teacher to share the screen, or withdraws the pending
     * request.
     */
    public void applyScreenShare() {
        boolean apply = !(isCameraOn && !isPaused);
        isCameraOn = apply;
        isPaused = false;
        sendOperate("shareApply", null, null, apply ? 1 : 0, raiseTime());
        notifyShareApplyChanged();
    }

    /**
     * A member without a role asks the teacher to open the video, or withdraws the pending
     * request.
     */
    public void applyVideo() {
        boolean apply = !(isVideoApplied && !isVideoApproved);
        isVideoApplied = apply;
        isVideoApproved = false;
        sendOperate("videoApply", null, null, apply ? 1 : 0, raiseTime());
        notifyVideoStateChanged();
    }

    private JSONObject raiseTime() {
        JSONObject json = new JSONObject();
        try {
            json.put("raiseHandsTime", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void notifyShareApplyChanged() {
        for (LessonOnlineListener listener : listeners) {
            listener.onAudioUnmuted();
        }
    }

    private void notifyVideoStateChanged() {
        for (LessonOnlineListener listener : listeners) {
            listener.onVideoStateChanged();
        }
    }

    // ---- hands and requests ----

    /**
     * Raises or lowers the own hand; with send the teacher is told.
     */
    public void sendRaiseHandState(boolean send, boolean raised, long time) {
        handRaised = raised;
        if (!raised) {
            isSpeakApproved = false;
        }
        if (send) {
            JSONObject json = new JSONObject();
            try {
                json.put("raiseHandsTime", time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendOperate("raiseHands", null, null, raised ? 1 : 0, json);
        }
        for (LessonOnlineListener listener : listeners) {
            listener.onHandStateUpdated();
        }
    }

    public MutableLiveData<List<RaiseHandsPerson>> getVideoRaiseHandLiveData() {
        return raiseHandsLiveDataB;
    }

    public MutableLiveData<List<RaiseHandsPerson>> getScreenRaiseHandLiveData() {
        return raiseHandsLiveDataC;
    }

    /**
     * Agrees to (op 1) or refuses (op 2) the member's hand-up.
     */
    public void sendHandupOperate(String puid, String name, int op) {
        sendOperate("raiseOperatorHands", puid, name, op, null);
        removeRequest(raiseHandsLiveData, puid);
    }

    /**
     * Agrees to (op 1) or refuses (op 2) the member's request to open the video.
     */
    public void sendVideoOperate(String puid, String name, int op) {
        sendOperate("videoOperatorApply", puid, name, op, null);
        removeRequest(raiseHandsLiveDataB, puid);
    }

    /**
     * Agrees to (op 1) or refuses (op 2) the member's request to share the screen.
     */
    public void sendShareOperate(String puid, String name, int op) {
        sendOperate("shareOperatorApply", puid, name, op, null);
        removeRequest(raiseHandsLiveDataC, puid);
    }

    /**
     * All hand-ups: op 1 agrees, op 2 refuses.
     */
    public void handleAllRaiseHandResult(int op) {
        operateAll("operateAllRaiseHandResult", raiseHandsLiveData, op);
    }

    public void agreeAllMicApplies(int op) {
        handleAllRaiseHandResult(op);
    }

    /**
     * All requests to open the video: op 1 agrees, op 2 refuses.
     */
    public void sendVideoOperateResult(int op) {
        operateAll("operateAllVideoApplyResult", raiseHandsLiveDataB, op);
    }

    public void agreeAllHandUps(int op) {
        sendVideoOperateResult(op);
    }

    /**
     * All requests to share the screen: op 1 agrees, op 2 refuses.
     */
    public void sendShareApplyResult(int op) {
        operateAll("operateAllShareApplyResult", raiseHandsLiveDataC, op);
    }

    public void agreeAllVideoApplies(int op) {
        sendShareApplyResult(op);
    }

    private void operateAll(String key, MutableLiveData<List<RaiseHandsPerson>> data, int op) {
        try {
            JSONObject json = new JSONObject();
            json.put("op", op);
            JSONArray members = new JSONArray();
            for (RaiseHandsPerson person : listOf(data)) {
                members.put(person.getHandPuid());
            }
            json.put("members", members);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, json);
            session().sendCustomMessage(NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.setValue(new ArrayList<RaiseHandsPerson>());
        notifyHandCount();
    }

    private void removeRequest(MutableLiveData<List<RaiseHandsPerson>> data, String puid) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> removeRequest(data, puid));
            return;
        }
        List<RaiseHandsPerson> list = new ArrayList<>(listOf(data));
        for (RaiseHandsPerson person : new ArrayList<>(list)) {
            if (TextUtils.equals(person.getHandPuid(), puid)) {
                list.remove(person);
            }
        }
        data.setValue(list);
        notifyHandCount();
    }

    private void addRequest(MutableLiveData<List<RaiseHandsPerson>> data, String puid, String name, long time, boolean add) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> addRequest(data, puid, name, time, add));
            return;
        }
        List<RaiseHandsPerson> list = new ArrayList<>(listOf(data));
        for (RaiseHandsPerson person : new ArrayList<>(list)) {
            if (TextUtils.equals(person.getHandPuid(), puid)) {
                list.remove(person);
            }
        }
        if (add) {
            RaiseHandsPerson person = new RaiseHandsPerson();
            person.setHandPuid(puid);
            person.setHandName(name);
            person.setRaiseHandsTime(time);
            list.add(person);
        }
        data.setValue(list);
        notifyHandCount();
        for (LessonOnlineListener listener : listeners) {
            listener.onLiveApplyCall(puid);
            if (data == raiseHandsLiveData) {
                listener.onHandStateChanged(puid);
            }
        }
    }

    private void notifyHandCount() {
        int count = getRaiseHandsOnline().size();
        for (LessonOnlineListener listener : listeners) {
            listener.onHandCountChanged(count);
        }
    }

    /**
     * The link-live (连麦) applicants: the connected ones first, then those connecting, then
     * those asking.
     */
    public List<ContactPersonInfo> getSortedContacts() {
        List<ContactPersonInfo> list = new ArrayList<>(contacts);
        Collections.sort(list, new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                return rank(o1.getStatus()) - rank(o2.getStatus());
            }

            private int rank(int status) {
                return status == 2 ? 0 : (status == 0 ? 2 : 1);
            }
        });
        return list;
    }

    /**
     * The members in the waiting room.
     */
    public List<ContactPersonInfo> getWaitingMembers() {
        return new ArrayList<>(UserStatusManager.getInstance().getContacts());
    }

    // ---- group discussion ----

    public List<LessonGroup> getGroupList() {
        LessonGroupData data = groupLiveData.getValue() != null ? groupLiveData.getValue() : lessonGroupData;
        return data == null || data.getGroups() == null ? new ArrayList<LessonGroup>() : data.getGroups();
    }

    /**
     * The group the user is in, or was put in by the discussion.
     */
    public long getGroupId2() {
        return tokenInfo != null ? tokenInfo.getGroupid() : assignedGroupId;
    }

    public long getGroupStartTime() {
        return groupStartTime;
    }

    public void setGroupLeft(boolean left) {
        groupLeft = left;
        if (left) {
            tokenInfo = null;
        }
    }

    /**
     * Asks the member to join the group the discussion put them in.
     */
    public void showJoinGroupDialog() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LessonGroup group = findGroup(getGroupId2());
        String message = group == null ? activity.getString(R.string.lesson_join_group_tip)
                : activity.getString(R.string.lesson_join_group_named_tip, group.getGroupName());
        new CustomerDialog(activity).setMessage(message)
                .setCancelButton(R.string.cancel, null)
                .setOkButton(R.string.lesson_join_group, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        joinLessonGroup();
                    }
                }).show();
    }

    /**
     * Moves into the channel of the group the discussion put the user in.
     */
    public void joinLessonGroup() {
        long groupId = getGroupId2();
        if (groupId > 0) {
            switchChannel(groupId);
        }
    }

    /**
     * Leaves the class channel for the group's channel (channel id: lesson code and group id,
     * inferred).
     */
    public void switchChannel(long groupId) {
        TokenInfo info = new TokenInfo();
        info.channelId = meetCode + "_" + groupId;
        info.groupid = groupId;
        tokenInfo = info;
        groupLeft = false;
        moveToChannel(info.channelId);
    }

    /**
     * Leaves the group's channel and goes back to the class channel.
     */
    public void backToMainClass() {
        tokenInfo = null;
        requestingHelp = false;
        moveToChannel(meetCode);
    }

    private void moveToChannel(String channelId) {
        LessonOnlineSession session = session();
        session.setListener(roomListener);
        if (session.engine != null && session.inRoom) {
            session.leaveRoom();
            session.joinRoom3(channelId);
        } else {
            loadGroupMembers();
        }
    }

    /**
     * 结束分组讨论 (teacher): stops the discussion for the class and leaves its group.
     */
    public void quitLessonGroup() {
        HyDataUtil.stopGroupActivity(uuid, classId, String.valueOf(activityId), null);
        try {
            JSONObject json = new JSONObject();
            json.put("op", 0);
            json.put("activityId", activityId);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupDiscuss", json);
            session().sendCustomMessage(NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (tokenInfo != null) {
            backToMainClass();
        }
        endGroupDiscussion();
    }

    private void endGroupDiscussion() {
        groupStartTime = -1;
        assignedGroupId = 0;
        helpMessages.clear();
        stopLessonSession();
        for (LessonOnlineListener listener : listeners) {
            listener.onBusyHelpEnded();
        }
    }

    /**
     * A member in a group calls the teacher for help.
     */
    public void sendGroupInfo() {
        if (tokenInfo == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("activityId", String.valueOf(activityId));
            json.put("groupId", String.valueOf(tokenInfo.getGroupid()));
            json.put("puid", selfPuid());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("forHelp", json);
            session().sendCustomMessage(NBSJSONObjectInstrumentation.toString(jsonObject));
            requestingHelp = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The teacher answers a group's call for help (action 1: goes to the group); the caller is
     * told.
     */
    public void updateHelpMessage(int action, HelpMessage message) {
        if (message != null) {
            helpMessages.remove(message);
            try {
                JSONObject json = new JSONObject();
                json.put("op", action);
                json.put("activityId", message.getActivityId());
                json.put("groupId", message.getGroupId());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("forOperateHelp", json);
                session().sendPeerMessage(message.getPuid(), NBSJSONObjectInstrumentation.toString(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (LessonOnlineListener listener : listeners) {
            listener.onHelpMessagesChanged();
        }
    }

    /**
     * Events of the lesson room, turned into the manager's state and the screens' callbacks.
     */
    public class RoomListener implements ConferenceEventListener {

        @Override
        public void onError(int errorCode) {
            Logger2.getLogger().i(TAG, "room error..." + errorCode);
            channelJoined = false;
            ToastUtils2.show(context, R.string.lesson_join_failed);
        }

        @Override
        public void onRoomReady() {
            channelJoined = true;
            session().refreshMembers();
            notifyAudioUpdated();
            notifyVideoStateChanged();
        }

        @Override
        public void onRoomClosed() {
            for (LessonOnlineListener listener : listeners) {
                listener.onMeetingEnded();
            }
        }

        @Override
        public void onMemberCountUpdated(int count) {
            for (LessonOnlineListener listener : listeners) {
                listener.onMemberCountUpdated(count);
            }
        }

        @Override
        public void onMessageReceived(TextRtmMessage message, String sender) {
            handleMessage(message == null ? null : message.getText(), sender);
        }

        @Override
        public void onMessageReceived(TextRtmMessage message, MemberEvent member) {
            handleMessage(message == null ? null : message.getText(), member == null ? null : member.getUserId());
        }

        @Override
        public void onMemberJoined(MemberEvent member, String roomId) {
            session().refreshMembers();
            notifyChannelMembers(member);
        }

        @Override
        public void onMemberLeft(MemberEvent member, String roomId) {
            if (member != null) {
                UserStatusManager.getInstance().removeByPuid(member.getUserId());
            }
            notifyChannelMembers(member);
        }

        private void notifyChannelMembers(MemberEvent member) {
            for (LessonOnlineListener listener : listeners) {
                listener.onChannelMessage(member == null ? "" : member.getUserId());
                listener.onGroupMembersChanged();
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            UserStatusManager.getInstance().removeByUid(uid);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            UserStatusManager.getInstance().notifyStatusesChanged();
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            UserStatusManager.getInstance().notifyStatusesChanged();
            for (LessonOnlineListener listener : listeners) {
                listener.onUserStateChanged(uid, state != 0);
            }
            if (UserStatusManager.isVirtualUid(uid) && !UserStatusManager.isSelfVirtualUid(uid) && state == 1) {
                for (LessonOnlineListener listener : listeners) {
                    listener.onLiveSessionChanged();
                }
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            for (LessonOnlineListener listener : listeners) {
                if (state == 4) {
                    listener.onAudioMuted();
                }
                listener.onNetworkChanged();
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            int quality = Math.max(txQuality, rxQuality);
            for (LessonOnlineListener listener : listeners) {
                listener.onMemberAudioChanged(quality, uid == 0);
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            for (LessonOnlineListener listener : listeners) {
                listener.onAudioVolumeChanged(speakers, totalVolume);
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            for (LessonOnlineListener listener : listeners) {
                if (routing == 0) {
                    listener.onHeadsetConnected();
                } else {
                    if (routing == 4) {
                        listener.onAudioRouteHeadset();
                    }
                    listener.onAudioRouteNormal();
                }
            }
        }
    }

    /**
     * Messages of the room: the teacher's switches and answers, and the members' requests.
     */
    private void handleMessage(String text, String sender) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Logger2.getLogger().i(TAG, "message..." + text);
        if (TextUtils.equals(text, "master_endMeeting")) {
            for (LessonOnlineListener listener : listeners) {
                listener.onMeetingEnded();
            }
            return;
        }
        if (TextUtils.equals(text, "muteAudioAll") || TextUtils.equals(text, "unmuteAudioAll")) {
            CourseOnlineConfig.isMuteAll = TextUtils.equals(text, "muteAudioAll") ? 1 : 0;
            if (CourseOnlineConfig.isMuteAll == 1 && UserStatusManager.hasNoRoleAssignment(selfPuid())) {
                muteLocalAudio(true, true);
            }
            for (LessonOnlineListener listener : listeners) {
                listener.onAllMuteChanged();
                listener.onConnectionLost();
            }
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            for (LessonOnlineListener listener : listeners) {
                listener.onMessageReceived(text);
            }
            return;
        }
        if (json.has("setMeet")) {
            fetchMeetingSetting(true);
            return;
        }
        JSONObject item;
        if ((item = json.optJSONObject("raiseHands")) != null) {
            addRequest(raiseHandsLiveData, item.optString("memberPuid", sender), item.optString("memberName"),
                    item.optLong("raiseHandsTime"), item.optInt("op") == 1);
        } else if ((item = json.optJSONObject("videoApply")) != null) {
            addRequest(raiseHandsLiveDataB, item.optString("memberPuid", sender), item.optString("memberName"),
                    item.optLong("raiseHandsTime"), item.optInt("op") == 1);
        } else if ((item = json.optJSONObject("shareApply")) != null) {
            addRequest(raiseHandsLiveDataC, item.optString("memberPuid", sender), item.optString("memberName"),
                    item.optLong("raiseHandsTime"), item.optInt("op") == 1);
        } else if ((item = json.optJSONObject("raiseOperatorHands")) != null) {
            onSpeakAnswered(item.optInt("op") == 1);
        } else if ((item = json.optJSONObject("operateAllRaiseHandResult")) != null) {
            if (handRaised && isListed(item)) {
                onSpeakAnswered(item.optInt("op") == 1);
            }
        } else if ((item = json.optJSONObject("videoOperatorApply")) != null) {
            onVideoAnswered(item.optInt("op") == 1);
        } else if ((item = json.optJSONObject("operateAllVideoApplyResult")) != null) {
            if (isVideoApplied && isListed(item)) {
                onVideoAnswered(item.optInt("op") == 1);
            }
        } else if ((item = json.optJSONObject("shareOperatorApply")) != null) {
            onShareAnswered(item.optInt("op") == 1);
        } else if ((item = json.optJSONObject("operateAllShareApplyResult")) != null) {
            if (isCameraOn && isListed(item)) {
                onShareAnswered(item.optInt("op") == 1);
            }
        } else if ((item = json.optJSONObject("forHelp")) != null) {
            HelpMessage message = new HelpMessage();
            message.setActivityId(item.optString("activityId"));
            message.setGroupId(item.optString("groupId"));
            message.setPuid(item.optString("puid", sender));
            helpMessages.add(message);
            for (LessonOnlineListener listener : listeners) {
                listener.onHelpMessagesChanged();
            }
        } else if (json.optJSONObject("forOperateHelp") != null) {
            requestingHelp = false;
        } else if ((item = json.optJSONObject("groupDiscuss")) != null) {
            if (item.optInt("op") == 0) {
                if (tokenInfo != null) {
                    backToMainClass();
                }
                endGroupDiscussion();
            } else {
                assignedGroupId = item.optLong("groupId", assignedGroupId);
                groupStartTime = System.currentTimeMillis();
                fetchLessonGroup();
            }
        } else {
            for (LessonOnlineListener listener : listeners) {
                listener.onMessageReceived(text);
            }
        }
    }

    /**
     * Whether the own puid is among the members a batch answer names (all, when none are named).
     */
    private static boolean isListed(JSONObject item) {
        JSONArray members = item.optJSONArray("members");
        if (members == null || members.length() == 0) {
            return true;
        }
        String puid = selfPuid();
        for (int i = 0; i < members.length(); i++) {
            if (TextUtils.equals(puid, members.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private void onSpeakAnswered(boolean agreed) {
        handRaised = false;
        isSpeakApproved = agreed;
        if (agreed) {
            muteLocalAudio(false, true);
        }
        for (LessonOnlineListener listener : listeners) {
            listener.onHandStateUpdated();
            listener.onConnectionLost();
        }
    }

    private void onVideoAnswered(boolean agreed) {
        isVideoApproved = agreed;
        if (!agreed) {
            isVideoApplied = false;
        }
        notifyVideoStateChanged();
    }

    private void onShareAnswered(boolean agreed) {
        isPaused = agreed;
        if (!agreed) {
            isCameraOn = false;
        }
        notifyShareApplyChanged();
    }
}
