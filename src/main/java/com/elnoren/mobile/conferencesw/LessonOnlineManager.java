package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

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

        void onMessageReceived2(String data);

        void onFloatViewAction();

        void onAudioUpdated();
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
     * Stops (mute) or starts publishing the own camera.
     */
    public void muteLocalVideo(boolean mute) {
        LessonOnlineSession.getInstance(context).setVideoPublish(!mute, 0);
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
                    callback.onError2(retCode.getCode(), retCode.getDescription());
                }
            });
        } catch (JSONException e) {
            callback.onError2(-1, e.getMessage());
        }
    }

    private void notifyAudioUpdated() {
        for (LessonOnlineListener listener : listeners) {
            listener.onAudioUpdated();
        }
    }
}
