package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.cache.store.Logger2;
import app.course.agora.LessonOnlineSession;
import app.course.agora.UserStatusManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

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

    private void notifyAudioUpdated() {
        for (LessonOnlineListener listener : listeners) {
            listener.onAudioUpdated();
        }
    }
}
