/*
 * Front end that the lesson screen uses to drive a live conference; most methods forward to the
 * LessonOnlineSession singleton fetched through the stored application context. setRoomInfo only
 * caches room details, and joinRoom reads them and hands the current event listener to the
 * session. So setRoomInfo and setEventListener must come before joinRoom. Apart from forwarding,
 * the class builds the role JSON sent to peers and sets the manager's isInitialized flag when
 * screen capture is toggled.
 */
package app.course.agora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.zalveto.conferenceengine.constants.RKConfConstants;

import app.course.agora.roles.ConferenceEventListener;
import app.conference.error.ErrorCode;
import d.e0.signal.listener.ResultCallback2;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ConferenceController {
    public static final String TAG = "i0";
    public static final int REQUEST_CODE = 10086;

    public Context context;
    public ConferenceEventListener eventListener;
    public String roomId;
    public int sessionType;
    public int userId;
    public int role;
    public String password;
    public Handler handler;

    public RKConfConstants.AudioSpeakModel speakModel = RKConfConstants.AudioSpeakModel.SPEAKER;


    public ConferenceController(Context context) {
        // Only the application context is kept, so the controller holds no activity.
        // stopScreenShare is the one method that uses a context passed to it instead.
        this.context = context.getApplicationContext();
    }

    public void setEventListener(ConferenceEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void refreshMembers() {
        LessonOnlineSession.getInstance(context).refreshMembers();
    }

    public void joinRoom() {
        // The listener is handed over before initAndJoin, so the session already has it when
        // joining starts. A listener set later reaches the session only when joinRoom runs again.
        LessonOnlineSession.getInstance(context).setListener(eventListener);
        // Uses the values cached by setRoomInfo plus the puid of the currently signed-in account;
        // fields never set are passed as null or 0.
        LessonOnlineSession.getInstance(context).initAndJoin(roomId,sessionType,
                password, AccountManager.getInstance().getCurrentAccount().getPuid(), userId,role,handler);
    }

    public void leaveRoom() {
        LessonOnlineSession.getInstance(context).leaveRoom();
    }

    public void switchCamera() {
        LessonOnlineSession.getInstance(context).switchCamera();
    }
    /**
     * 设置房间数据
     *
     * @param roomId    房间id
     * @param sessionType    会话类型
     * @param password 密码
     * @param uid 用户id
     * @param role 角色
     * @param handler 句柄
     */
    public void setRoomInfo(String roomId, int sessionType,
                        String password, int uid, int role, Handler handler) {
        // Only stores the values; nothing reaches the session until joinRoom.
        this.roomId = roomId;
        this.sessionType = sessionType;
        this.password =password;
        this.userId =uid;
        this.role =role;
        this.handler =handler;
    }

    public void sendText(String content) {
        LessonOnlineSession.getInstance(context).sendCustomMessage(content);
    }

    public void sendDevStatus(int agoraId) {
        LessonOnlineSession.getInstance(context).sendDevStatus(agoraId);
    }

    public void sendUserRole(int agoraId) {
        // Sends a fixed role JSON as the message to the peer with this id.
        sendPeerMessage(""+agoraId,buildRoleJson());
    }

    public void sendRecordStatus(int status) {
        LessonOnlineSession.getInstance(context).sendRecordStatus(status);
    }

    /**
     * Returns whatever code the session's toggleAudio gives back.
     */
    public int toggleMute(boolean muted) {
        return LessonOnlineSession.getInstance(context).toggleAudio(muted);
    }

    public void toggleRemoteVideo(String userId, boolean mute) {
        LessonOnlineSession.getInstance(context).toggleRemoteVideo(userId, mute);
    }

    /**
     * 切换播放音模式
     *
     */
    public boolean setSpeakerMode(RKConfConstants.AudioSpeakModel audioSpeakModel) {
        // Returns the session's result for the route change; the speakModel field is not updated
        // here.
        return LessonOnlineSession.getInstance(context).setAudioRoute(audioSpeakModel);
    }

    public void sendMessage(String message, ResultCallback2 callback) {
        LessonOnlineSession.getInstance(context).sendMessage(message, callback);
    }

    public void sendPeerMessage(String userId, String message) {
        LessonOnlineSession.getInstance(context).sendPeerMessage(userId, message);
    }

    /**
     * Like sendPeerMessage, but the outcome is reported to the callback.
     */
    public void sendMessageToPeer(String userId, String message, ResultCallback2 callback) {
        LessonOnlineSession.getInstance(context).sendMessageToPeer(userId, message, callback);
    }

    /**
     * Always produces {"userRole":{"role":3}}, with the role fixed at 3 whatever the controller's
     * role field holds. If a put fails, the exception is printed and the partly filled object is
     * still returned.
     */
    public String buildRoleJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject roleObject = new JSONObject();
            int role = 3;
            roleObject.put("role", role);
            jsonObject.put("userRole", roleObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(jsonObject);
    }

    public void removeMember(String puid) {
        LessonOnlineSession.getInstance(context).removeMember(puid);
    }

    public void sendRecordStatusTo(int status, int agoraId) {
        LessonOnlineSession.getInstance(context).sendRecordStatusTo(status, agoraId);
    }

    public void sendCallStatus(int op) {
        LessonOnlineSession.getInstance(context).sendCallStatus(op);
    }

    public void startScreenShare(Activity activity) {
        LessonOnlineSession.getInstance(context).startScreenShare(activity);
    }

    public void stopScreenShare(Context activity) {
        // Unlike the other methods, this one uses the passed context both to fetch the session and
        // to stop sharing.
        LessonOnlineSession.getInstance(activity).stopScreenShare(activity);
    }

    public ErrorCode startScreenCapture(boolean enabled, Intent data) {
        // The enabled flag is written to LessonOnlineManager before the session call, so it is set
        // even if the session returns an error code.
        LessonOnlineManager.isInitialized = enabled;
        return LessonOnlineSession.getInstance(context).startScreenCapture(enabled, data);
    }

    public void enableAudioVolumeIndication(boolean enabled, int interval) {
        LessonOnlineSession.getInstance(context).enableAudioVolumeIndication(enabled, interval);
    }



    // the session takes the two flags in reverse order
    public void enablePublish(boolean audio, boolean video) {
        LessonOnlineSession.getInstance(context).setVideoAndAudioPublish(video, audio);
    }

    public void muteAllRemoteAudioStreams(boolean mute) {
        LessonOnlineSession.getInstance(context).muteAllRemoteAudioStreams(mute);
    }

    public int toggleLocalVideo(boolean mute, ViewGroup videoRender) {
        return LessonOnlineSession.getInstance(context).toggleLocalVideo(mute, videoRender);
    }

    public void muteRemoteVideo(int uid, boolean mute) {
        LessonOnlineSession.getInstance(context).muteRemoteVideo(uid, mute);
    }

    public void subscribeRemoteVideo(UserStatusData userStatusData, boolean enabled, ViewGroup videoRender) {
        LessonOnlineSession.getInstance(context).subscribeRemoteVideo(userStatusData,enabled,videoRender);
    }

    public void setRemoteAudio(String userId, boolean enabled) {
        LessonOnlineSession.getInstance(context).setRemoteAudioEnabled(userId,enabled);
    }

    public void subscribeRemoteShare(String userId, boolean enabled, ViewGroup videoRender) {
        LessonOnlineSession.getInstance(context).subscribeRemoteShare(userId, enabled, videoRender);
    }

}
