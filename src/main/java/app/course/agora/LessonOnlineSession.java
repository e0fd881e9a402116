/*
 * Wraps a conference engine as one shared session for an online lesson: it creates and initialises
 * the engine, joins a room, and turns engine callbacks into calls on a single
 * ConferenceEventListener. Calls run in this order: initAndJoin, then createEngine and engine
 * init, whose success registers RoomEventListener and posts joinRoom3. The member list that
 * arrives in onListReceived runs onRoomJoined and syncMembers, which set inRoom and end with
 * onRoomReady. Local media toggles, remote subscriptions and custom JSON messages all share the
 * engine field and the UserStatusManager singleton, where own status codes 1, 2 and 8 track video
 * off, audio off and call state.
 */
package app.course.agora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.system.DesktopShareService;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.zalveto.conferenceengine.constants.RKConfConstants;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineResolution;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineScalingType;

import conference.engine.ConferenceEngine;
import app.conference.error.ErrorCode;
import app.conference.entity.MeetingInfoEntity;
import app.conference.entity.RtcStatsEntity;
import app.conference.entity.UserEntity;
import app.http.model.HttpProgress;
import d.e0.signal.listener.ResultCallback2;
import app.cache.store.Logger2;
import app.course.agora.roles.ConferenceEventListener;
import app.course.agora.roles.MemberEvent;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;
import app.util2.NumberUtils;
import app.storage2.ToastUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one session per process through getInstance. Its public fields are the shared state that
 * every method reads, and the inner RoomEventListener reaches them through the enclosing instance.
 */
@NBSInstrumented
public class LessonOnlineSession {
    /**
     * Log tag used by every Logger2 call in this class.
     */
    public static final String TAG = "h0";
    /**
     * Request code sent with the screen-capture intent in startScreenShare; the activity's result
     * handler must match it.
     */
    public static final int SCREEN_CAPTURE_REQUEST_CODE = 10086;
    /**
     * Created lazily in getInstance; it is public, so other code can also read or replace it
     * directly.
     */
    public static LessonOnlineSession instance;
    public Context context;
    /**
     * Set by createEngine and cleared by destroyEngine. Most methods call it without a null check,
     * so they are only valid while an engine exists.
     */
    public ConferenceEngine engine;
    public String roomId;
    /**
     * Role given to initAndJoin; onRoomJoined treats role 3 specially by registering the own uid
     * as a spectator.
     */
    public int role;
    public String userName;
    /**
     * Initial media request from initAndJoin, where 1 means on. onRoomJoined may lower
     * audioEnabled to 0.
     */
    public int audioEnabled, videoEnabled;
    /**
     * Camera that the next switchCamera call will request; true asks for the back camera.
     * onRoomJoined resets it to true, while createEngine starts the engine on the front camera.
     */
    public boolean backCamera = true;
    /**
     * Supplied by initAndJoin and needed before any engine callback arrives, because init errors,
     * join results and room close are posted to it. toggleAudio also schedules or removes the
     * heartbeat message on it.
     */
    public Handler handler;
    /**
     * Set true only in onRoomJoined, and false in createEngine, leaveRoom and destroyEngine. It
     * gates the toggles, screen share and every message send.
     */
    public boolean inRoom = false;
    /**
     * True from a successful engine init until destroyEngine. leaveRoom leaves it set, so a later
     * initAndJoin with the same meetingKey rejoins without initialising again.
     */
    public boolean connected = false;
    /**
     * Last route stored by onRoomJoined or by a successful setAudioRoute; getAudioRoute asks the
     * engine instead of reading this field.
     */
    public RKConfConstants.AudioSpeakModel audioRoute = RKConfConstants.AudioSpeakModel.SPEAKER;
    /**
     * Single receiver of all session events; every dispatch checks it for null, so events are
     * dropped while it is unset.
     */
    public ConferenceEventListener listener;
    /**
     * Compared in initAndJoin to decide whether the engine must be initialised again.
     */
    public String meetingKey;

    /**
     * Keeps whatever context it is given; getInstance passes the application context so the
     * singleton does not hold on to an Activity.
     */
    public LessonOnlineSession(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads cannot create two sessions at once. Once the instance
     * exists, later calls ignore their context argument.
     */
    public synchronized static LessonOnlineSession getInstance(Context context) {
        if (instance == null) {
            instance = new LessonOnlineSession(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns SPEAKER as a default when no engine has been created yet or after destroyEngine.
     */
    public RKConfConstants.AudioSpeakModel getAudioRoute() {
        return engine == null ? RKConfConstants.AudioSpeakModel.SPEAKER : engine.getCurrSpeakerMode();
    }

    /**
     * Replaces any earlier listener; only one listener receives events at a time.
     */
    public void setListener(ConferenceEventListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the join parameters first, because createEngine and the later callbacks read them
     * from the fields. The engine is initialised again when it never connected or the meetingKey
     * changed. For example, after leaveRoom with the same key, connected is still true, so only
     * joinRoom3 runs.
     */
    public void initAndJoin(String roomId, int role, String userName, String meetingKey, int audioEnabled, int videoEnabled, Handler handler) {

        this.roomId = roomId;
        this.role = role;
        this.userName = userName;
        this.audioEnabled = audioEnabled;
        this.videoEnabled = videoEnabled;
        this.handler = handler;

        if (!connected || !TextUtils.equals(meetingKey, this.meetingKey)) {
            this.meetingKey = meetingKey;
            createEngine();
        } else {
            this.meetingKey = meetingKey;
            joinRoom3(roomId);
        }
    }

    /**
     * Resets inRoom and initialises the engine with meetingKey and userName; nothing joins until
     * init succeeds. An init error is logged and posted to handler, and reaches the listener as
     * onError with the engine's code.
     */
    public void createEngine() {
        ConferenceEngine.enableDebugMode(true);
        engine = ConferenceEngine.getInstance(context);
        engine.setRootHost("https://meeting.example/ ");
        inRoom = false;
        engine.init(meetingKey, userName, new ResultCallback2() {
            @Override
            public void onError(ErrorCode error) {
                String msg = String.format("初始化失败, 错误码为：%d, 原因说明：%s",
                        error.getCode(),
                        error.getDescription());
                Logger2.getLogger().i(TAG, "------createInstance()------" + msg);
                // Posted so the listener is called on the handler's thread and not on the engine
                // callback thread.
                handler.post(() -> {
                    if (listener != null) {
                        listener.onError(error.getCode());
                    }
                });
            }

            @Override
            public void onSuccess(Object o) {
                // Must be set before the join is posted, so that a later initAndJoin with the same
                // key can skip init.
                connected = true;
                engine.setCameraId(RKConfConstants.CameraDevice.FRONT);
                // Registered before the join is posted, so the member-list callback that completes
                // the join is not missed.
                engine.setEventCallback(new RoomEventListener());
                // Reads the roomId field, so the room from the latest initAndJoin is the one
                // joined.
                handler.post(() -> joinRoom3(roomId));
            }

            @Override
            public void onEventReceived(HttpProgress progress) {

            }
        });
    }


    /**
     * Receives room events from the engine and maps them to ConferenceEventListener calls. Only
     * some paths post to handler; the rest call the listener directly on whatever thread the
     * engine uses.
     */
    public class RoomEventListener implements d.e0.signal.listener.RoomEventListener {

        /**
         * Only JOIN_ROOM_FAILED is forwarded, posted to handler as onError. Every other code is
         * only logged.
         */
        @Override
        public void onEvent(ErrorCode error) { //房间失败回调
            Logger2.getLogger().i(TAG, String.format("RKConfEventCallBackImpl--onRoomError--errorCode=%s", error.toString()));
            if (ErrorCode.JOIN_ROOM_FAILED.getCode() == error.getCode()) {    //拼接房间失败
                handler.post(() -> {
                    if (listener != null) {
                        listener.onError(ErrorCode.JOIN_ROOM_FAILED.getCode());
                    }
                });
            } else if (ErrorCode.UNMUTE_FAILED.getCode() == error.getCode()     //开麦失败
                    || ErrorCode.MUTE_FAILED.getCode() == error.getCode()   //闭麦失败
                    || ErrorCode.SUBSCRIBE_AUDIO_FAILED.getCode() == error.getCode()   //订阅音频失败
                    || ErrorCode.UNSUBSCRIBE_AUDIO_FAILED.getCode() == error.getCode()   //取消订阅音频失败
                    || ErrorCode.OPEN_VIDEO_FAILED.getCode() == error.getCode()   //开摄像头失败
                    || ErrorCode.CLOSE_VIDEO_FAILED.getCode() == error.getCode()   //关摄像头失败
                    || ErrorCode.SUBSCRIBE_VIDEO_FAILED.getCode() == error.getCode()   //订阅视频失败
                    || ErrorCode.UNSUBSCRIBE_VIDEO_FAILED.getCode() == error.getCode()   //取消订阅视频失败
                    || ErrorCode.OPEN_SCREEN_SHARE_FAILED.getCode() == error.getCode()   //开屏幕共享失败
                    || ErrorCode.CLOSE_SCREEN_SHARE_FAILED.getCode() == error.getCode()   //关屏幕共享失败
                    || ErrorCode.SUBSCRIBE_SHARE_FAILED.getCode() == error.getCode()   //订阅屏幕共享失败
                    || ErrorCode.UNSUBSCRIBE_SHARE_FAILED.getCode() == error.getCode()   //取消订阅屏幕共享失败
                    || ErrorCode.SWITCH_CAMERA_FAILED.getCode() == error.getCode()   //切换摄像头失败
                    || ErrorCode.NO_NETWORK.getCode() == error.getCode()   //网络无连接
                    || ErrorCode.FAILURE.getCode() == error.getCode()) {   //失败
            }
        }


        /**
         * Sorts a custom text message in three stages. Substring or exact matches go to the
         * listener with the sender id, and fixed room commands go with a MemberEvent. Anything
         * else is parsed as JSON and forwarded with a MemberEvent if it carries one of the known
         * top-level keys. Because contains is used, any text holding, for example, kickMember
         * anywhere takes the first branch, even when it is JSON. Empty text, JSON without a known
         * key, and text that is not JSON are dropped.
         */
        @Override
        public void onMessage(String fromUserId, String uniqueId, String message) { //房间消息回调
            if (TextUtils.isEmpty(message)) {
                return;
            } else {
                // Built once and reused by whichever branch forwards the message; the listener
                // receives the raw text.
                TextRtmMessage rtmMessage = new TextRtmMessage();
                rtmMessage.setText(message);
                if (message.contains("userDevStatus")
                        || message.contains("recordStatus")
                        || message.contains("kickMember")
                        || TextUtils.equals(message, "muteVideoPeer")
                        || TextUtils.equals(message, "unmuteAudioPeer")
                        || TextUtils.equals(message, "unmuteVideoPeer")
                        || message.contains("userRole")
                        || TextUtils.equals(message, "muteAudioPeer")
                        || TextUtils.equals(message, "kickPeer")
                        || message.contains("groupManagerDiscussToPeer")
                        || message.contains("groupToPeer")) {
                    if (listener != null) {
                        listener.onMessageReceived(rtmMessage, fromUserId);
                    }
                } else if (TextUtils.equals(message, "muteAudioAll")
                        || TextUtils.equals(message, "master_endMeeting")
                        || TextUtils.equals(message, "unmuteAudioAll")
                        || message.contains("setAllowToLeave")
                        || message.contains("setAllowExitChat")
                        || message.contains("setAllowUnmuteSelf")
                        || message.contains("setLockMeet")) {
                    // The MemberEvent pairs the sender id with the current roomId field.
                    MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                    if (listener != null) {
                        listener.onMessageReceived(rtmMessage, memberEvent);
                    }
                } else {
                    try {
                        // A JSONException here means the text was neither a listed command nor
                        // JSON; the exception is printed and the message is ignored.
                        JSONObject jsonObj = new JSONObject(message);
                        JSONObject setTeacher = jsonObj.optJSONObject("setTeacher");
                        JSONObject mediaOperate = jsonObj.optJSONObject("mediaOperate");
                        JSONObject groupDiscuss = jsonObj.optJSONObject("groupDiscuss");
                        JSONObject recordStatus = jsonObj.optJSONObject("recordStatus");
                        JSONObject forHelp = jsonObj.optJSONObject("forHelp");
                        JSONObject forOperateHelp = jsonObj.optJSONObject("forOperateHelp");
                        JSONObject userCallStatus = jsonObj.optJSONObject("userCallStatus");
                        JSONObject userRole = jsonObj.optJSONObject("userRole");
                        // Unlike the other keys, this one is read as a string; the branch below
                        // matches only when its value equals setMeet.
                        String setMeet = jsonObj.optString("setMeet");
                        JSONObject raiseOperatorHands = jsonObj.optJSONObject("raiseOperatorHands");/**举手**/
                        JSONObject raiseHands = jsonObj.optJSONObject("raiseHands");/**举手**/
                        JSONObject operateAllRaiseHandResult = jsonObj.optJSONObject("operateAllRaiseHandResult");/**对所有学生举手申请批量操作的结果**/
                        JSONObject videoOperatorApply = jsonObj.optJSONObject("videoOperatorApply");
                        JSONObject json2 = jsonObj.optJSONObject("isOtherReadyToShare");/**已有其他人在分享桌面**/
                        JSONObject json3 = jsonObj.optJSONObject("shareOperatorApply");
                        JSONObject operateAllVideoApplyResult = jsonObj.optJSONObject("operateAllVideoApplyResult");/**对所有学生视频申请批量操作的结果**/
                        JSONObject operateAllShareApplyResult = jsonObj.optJSONObject("operateAllShareApplyResult");/**对所有学生分享屏幕申请批量操作的结果**/
                        JSONObject page_startTeacherVideoApply = jsonObj.optJSONObject("videoApply");/**学生视频权限申请**/
                        JSONObject page_teacherShareApply = jsonObj.optJSONObject("shareApply");/**学生分享权限申请**/
                        // The first key found wins, so a message carrying several known keys is
                        // forwarded only once, in this order. Every branch forwards the same way.
                        if (setTeacher != null) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (mediaOperate != null) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (groupDiscuss != null) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (recordStatus != null) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (forHelp != null) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (forOperateHelp != null) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (userCallStatus != null) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (userRole != null) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (TextUtils.equals(setMeet, "setMeet")) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (raiseOperatorHands != null) {                    /**举手**/
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (raiseHands != null) {                    /**举手**/
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (operateAllRaiseHandResult != null) {     /**对所有学生举手申请批量操作的结果**/
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (videoOperatorApply != null) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (json2 != null) {                  /**已有其他人在分享桌面**/
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (json3 != null) {
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (operateAllVideoApplyResult != null) {       /**对所有学生视频申请批量操作的结果**/
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (operateAllShareApplyResult != null) {         /**对所有学生分享屏幕申请批量操作的结果**/
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (page_startTeacherVideoApply != null) {        /**学生视频权限申请**/
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        } else if (page_teacherShareApply != null) {        /**学生分享权限申请**/
                            MemberEvent memberEvent = new MemberEvent(fromUserId, roomId);
                            if (listener != null) {
                                listener.onMessageReceived(rtmMessage, memberEvent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Fires with the member list once the join completes. Both steps are posted to handler, so
         * onRoomJoined finishes there before syncMembers starts its background work.
         */
        @Override
        public void onListReceived(List<UserEntity> users) {   //当进入房间后会收到此回调
            Logger2.getLogger().i(TAG, String.format("RKConfEventCallBackImpl--onJoinedRoom"));
            handler.post(() -> {
                onRoomJoined();
                syncMembers(users, listener);
            });
        }


        /**
         * Turns a member state change into listener calls and ignores an empty id. For every state
         * except JOIN and BEKICKOUT, an id that does not parse as a number becomes -1 and is
         * dropped.
         */
        @Override
        public void onUserState(String uniqueUser, RKConfConstants.UserState operState, String userJson) {//成员状态变化回调
            Logger2.getLogger().i(TAG, String.format("onRoomMemberStateChange--enter, uniqueUser=%s, userState=%s", uniqueUser, operState.toString()));
            if (TextUtils.isEmpty(uniqueUser)) {
                return;
            } else {
                if (operState == RKConfConstants.UserState.JOIN) {  //其他人加入房间回调
                    MemberEvent memberEvent = new MemberEvent(uniqueUser, roomId);
                    if (listener != null) {
                        listener.onMemberJoined(memberEvent, roomId);
                    }
                } else if (operState == RKConfConstants.UserState.LEAVE) {  //其他人离开房间回调
                    int uidInt = NumberUtils.parseIntOrDefault(uniqueUser, -1);
                    if (uidInt < 0) {
                        return;
                    }
                    // The offset uid is the same one PUBLISH_VIDEO_SHARE reports for this member's
                    // share stream. If it is focused, the listener is told it went offline,
                    // separately from onMemberLeft below.
                    int uid = uidInt + UserStatusManager.UID_OFFSET;
                    if (UserStatusManager.getInstance().isFocusedUid(uid)) {
                        if (listener != null) {
                            listener.onUserOffline(uid, 0);
                        }
                    }

                    MemberEvent memberEvent = new MemberEvent(uniqueUser, roomId);
                    if (listener != null) {
                        listener.onMemberLeft(memberEvent, roomId);
                    }
                } else if (operState == RKConfConstants.UserState.BEKICKOUT) {

                    // Builds the same kickMember JSON that a received kick message would carry, so
                    // the listener handles an engine kick like a message. userJson is passed as
                    // the second argument.
                    TextRtmMessage rtmMessage = new TextRtmMessage();
                    rtmMessage.setText(buildKickJson(uniqueUser));
                    if (listener != null) {
                        listener.onMessageReceived(rtmMessage, userJson);
                    }

                } else if (operState == RKConfConstants.UserState.PUBLISH_AUDIO) {  //音频设备打开
                    int uidInt = NumberUtils.parseIntOrDefault(uniqueUser, -1);
                    if (uidInt < 0) {
                        return;
                    }
                    // Virtual uids are not subscribed for audio, but the listener is still told
                    // about them.
                    if (!UserStatusManager.isVirtualUid(uidInt)) {
                        setRemoteAudioEnabled(uniqueUser, true);
                    }
                    if (listener != null) {
                        // Fixed state codes passed to the listener for a published audio stream;
                        // UNPUBLISH_AUDIO passes 3 and 5 instead.
                        listener.onRemoteAudioStateChanged(uidInt, 4, 6, 0);
                    }
                } else if (operState == RKConfConstants.UserState.UNPUBLISH_AUDIO) {
                    int uidInt = NumberUtils.parseIntOrDefault(uniqueUser, -1);
                    if (uidInt < 0) {
                        return;
                    }
                    if (!UserStatusManager.isVirtualUid(uidInt)) {
                        setRemoteAudioEnabled(uniqueUser, false);
                    }
                    if (listener != null) {
                        listener.onRemoteAudioStateChanged(uidInt, 3, 5, 0);
                    }
                } else if (operState == RKConfConstants.UserState.PUBLISH_VIDEO_CAMERA) {
                    int uidInt = NumberUtils.parseIntOrDefault(uniqueUser, -1);
                    if (uidInt < 0) {
                        return;
                    }
                    if (listener != null) {
                        // Camera video is reported under the plain uid and share video under uid
                        // plus UID_OFFSET, so the listener can tell a member's two streams apart.
                        listener.onRemoteVideoStateChanged(uidInt, 1, 6, 0);
                    }
                } else if (operState == RKConfConstants.UserState.UNPUBLISH_VIDEO_CAMERA) {
                    int uidInt = NumberUtils.parseIntOrDefault(uniqueUser, -1);
                    if (uidInt < 0) {
                        return;
                    }
                    if (listener != null) {
                        listener.onRemoteVideoStateChanged(uidInt, 0, 5, 0);
                    }
                } else if (operState == RKConfConstants.UserState.PUBLISH_VIDEO_SHARE) {
                    int uidInt = NumberUtils.parseIntOrDefault(uniqueUser, -1);
                    if (uidInt < 0) {
                        return;
                    }
                    int uid = uidInt + UserStatusManager.UID_OFFSET;
                    if (listener != null) {
                        listener.onRemoteVideoStateChanged(uid, 1, 6, 0);
                    }
                } else if (operState == RKConfConstants.UserState.UNPUBLISH_VIDEO_SHARE) {
                    int uidInt = NumberUtils.parseIntOrDefault(uniqueUser, -1);
                    if (uidInt < 0) {
                        return;
                    }
                    int uid = uidInt + UserStatusManager.UID_OFFSET;
                    if (listener != null) {
                        listener.onRemoteVideoStateChanged(uid, 0, 5, 0);
                    }
                }
            }
        }

        /**
         * Only logs the statistics.
         */
        @Override
        public void onPeerEvent(RtcStatsEntity rtcStats) {  //统计信息回调
            Logger2.getLogger().i(TAG, String.format("RKConfEventCallBackImpl--onRtcStats--rtcStats=%s", rtcStats.toString()));
        }

        /**
         * Called directly, not through handler, with the fixed codes 3 and 8.
         */
        @Override
        public void onRoomClosed() {
            if (listener != null) {
                listener.onConnectionStateChanged(3, 8);
            }
        }


        /**
         * 房间状态回调
         *
         * @param roomState
         * @param userInfo
         */

        @Override
        public void onRoomState(RKConfConstants.RoomState roomState, String userInfo) {
            // Interruption and resumption become onNetworkQuality with fixed values, and CLOSE is
            // posted to handler as onRoomClosed. Mute-all and unmute-all become muteAudioAll or
            // unmuteAudioAll text messages with a MemberEvent built from userInfo, the same shape
            // onMessage produces for those texts. Other states are ignored.
            if (roomState == RKConfConstants.RoomState.INTERRUPTED) {  //网络中断
                if (listener != null) {
                    listener.onNetworkQuality(0, 6, 6);
                }
            } else if (roomState == RKConfConstants.RoomState.RESUME) { //网络连接恢复
                if (listener != null) {
                    listener.onNetworkQuality(0, 3, 3);
                }
            } else if (roomState == RKConfConstants.RoomState.CLOSE) {   //房间销毁
                handler.post(() -> {
                    if (listener != null) {
                        listener.onRoomClosed();
                    }
                });
            } else if (roomState == RKConfConstants.RoomState.AUDIO_MUTE) { //全体静音
                TextRtmMessage memberEvent = new TextRtmMessage();
                memberEvent.setText("muteAudioAll");
                MemberEvent rtmMessage = new MemberEvent(userInfo, roomId);
                if (listener != null) {
                    listener.onMessageReceived(memberEvent, rtmMessage);
                }
            } else if (roomState == RKConfConstants.RoomState.AUDIO_UNMUTE) {   //全体解除静音
                TextRtmMessage memberEvent = new TextRtmMessage();
                memberEvent.setText("unmuteAudioAll");
                MemberEvent rtmMessage = new MemberEvent(userInfo, roomId);
                if (listener != null) {
                    listener.onMessageReceived(memberEvent, rtmMessage);
                }
            }
        }

        /**
         * 音频音量回调
         *
         * @param uniqueUser
         * @param volumeLevel
         */
        @Override
        public void onStatusCode(String uniqueUser, int volumeLevel) {
            // Converts the engine's volume level into one AudioVolumeInfo for the listener and
            // passes the raw level as the second argument. Empty or non-numeric ids produce
            // nothing.
            Logger2.getLogger().i(TAG, String.format("RKConfEventCallBackImpl--onActiveSpeaker--uniqueUser=%s, volume=%d", uniqueUser, volumeLevel));
            if (TextUtils.isEmpty(uniqueUser)) {
            } else {
                int uidInt = NumberUtils.parseIntOrDefault(uniqueUser, -1);
                if (uidInt < 0) {
                    return;
                }
                IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos = new IRtcEngineEventHandler.AudioVolumeInfo[1];
                IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo = new IRtcEngineEventHandler.AudioVolumeInfo();
                int volume = 0;
                // Two linear pieces, clamped to 0..255 with integer division. Level 200 gives
                // 255*40/95 = 107, level 120 gives 255*25/100 = 63, and level 50 gives -114, which
                // is clamped to 0.
                if (volumeLevel >= 160) {
                    volume = (255 * (volumeLevel - 160)) / 95;
                } else {
                    volume = ((255 * (volumeLevel - 95)) / 100);
                }
                if (volume < 0) {
                    volume = 0;
                }
                if (volume > 255) {
                    volume = 255;
                }

                audioVolumeInfo.volume = volume;
                audioVolumeInfo.uid = uidInt;
                // Tagged with the current room so the listener can match it to the channel.
                audioVolumeInfo.channelId = roomId;
                audioVolumeInfos[0] = audioVolumeInfo;

                if (listener != null) {
                    listener.onAudioVolumeIndication(audioVolumeInfos, volumeLevel);
                }
            }
        }

        /**
         * 音频切换回调
         *
         * @param audioSpeakModel
         */

        @Override
        public void onAudioSpeak(RKConfConstants.AudioSpeakModel audioSpeakModel) {
            // Forwards the new route as the integer chosen by getRouting.
            Logger2.getLogger().i(TAG, "----onAudioRouteChanged----" + audioSpeakModel.ordinal());
            if (listener != null) {
                listener.onAudioRouteChanged(getRouting(audioSpeakModel));
            }
        }

    }

    /**
     * Finishes the join: it records the current speaker route, marks the session as in the room,
     * turns on volume reports with interval 2, and makes sure the own status entry and its view
     * exist. It then applies the initial media request against the course lock settings.
     * onRoomReady comes last, so the listener sees a fully prepared session.
     */
    public void onRoomJoined() {
        audioRoute = engine.getCurrSpeakerMode();
        inRoom = true;

        // These reports arrive in onStatusCode.
        enableAudioVolumeIndication(true, 2);
        backCamera = true;

        UserStatusData selfUser = UserStatusManager.getInstance().findStatusByUid(UserStatusManager.getInstance().selfUid);
        // Creates the own entry with a centred RelativeLayout when the list lacks it. The next
        // check covers an existing entry whose view was never created.
        if (selfUser == null) {
            RelativeLayout remoteView = new RelativeLayout(context);
            selfUser = new UserStatusData(UserStatusManager.getInstance().selfUid, remoteView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            selfUser.mView.setLayoutParams(params);

            UserStatusManager.getInstance().addStatus(selfUser);
        }
        if (selfUser.mView == null) {
            selfUser.mView = new RelativeLayout(context);
            RelativeLayout.LayoutParams selfParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            selfParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            selfUser.mView.setLayoutParams(selfParams);
        }
        // Role 3 registers the own uid as a spectator and copies the role found for the account's
        // puid onto the own entry.
        if (role == 3) {
            UserStatusManager.getInstance().addSpectatorPuid("" + UserStatusManager.getInstance().selfUid);
            selfUser.setRole(UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid()));
        }
        MeetRole puid = UserStatusManager.getRoleByPuid("" + UserStatusManager.getInstance().selfUid);
        boolean isPrivileged = UserStatusManager.isPrivilegedRole(puid);
        // A non-privileged user who asked for both audio and video, while the course mutes all and
        // closes all video and allows neither self-unmute nor self-video, gets only a toast; no
        // media is switched on.
        if (!isPrivileged && CourseOnlineConfig.isMuteAll == 1
                && CourseOnlineConfig.isAllowUnmuteSelf == 0
                && CourseOnlineConfig.isCloseVideoAll == 1
                && CourseOnlineConfig.isAllowVideoSelf == 0
                && audioEnabled == 1 && videoEnabled == 1) {
            ToastUtils2.show(context, context.getString(R.string.course_online_teacher_lock_all));
        } else {
            if (videoEnabled == 1) {
                // The argument is always false here, because videoEnabled is 1.
                LessonOnlineManager.getInstance(context).applyVoiceState(videoEnabled == 0);
            }

            // Hosts skip the member-into-mute rule. For others, memberIntoMute 2 mutes on entry
            // only when the list holds more than 6 users; 0 shows a toast without unmuting; any
            // other value unmutes as asked. For example, with memberIntoMute 2, audioEnabled 1 and
            // 7 entries, audioEnabled becomes 0.
            if (!UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                if (CourseOnlineConfig.memberIntoMute == 2) {
                    if (audioEnabled == 1 && UserStatusManager.getInstance().getUserStatusList().size() > 6) {
                        audioEnabled = 0;
                        ToastUtils2.show(context, context.getString(R.string.course_online_teacher_has_mute_voice));
                    } else {
                        if (audioEnabled == 1) {
                            // The first argument is always false here, since audioEnabled is 1.
                            LessonOnlineManager.getInstance(context).setVoiceMuted(audioEnabled == 0, false);
                        }
                    }
                } else if (CourseOnlineConfig.memberIntoMute == 0) {
                    ToastUtils2.show(context, context.getString(R.string.course_online_teacher_has_mute_voice));
                } else {
                    if (audioEnabled == 1) {
                        LessonOnlineManager.getInstance(context).setVoiceMuted(audioEnabled == 0, false);
                    }
                }
            } else {
                if (audioEnabled == 1) {
                    LessonOnlineManager.getInstance(context).setVoiceMuted(audioEnabled == 0, false);
                }
            }
        }

        if (listener != null) {
            listener.onRoomReady();
        }
    }

    /**
     * Passes the flag straight to the engine's muteRoom; the result is ignored either way.
     */
    public void enableAudioPublish(boolean pub) {
        engine.muteRoom(pub, new ResultCallback2() {
            @Override
            public void onError(ErrorCode error) {
            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }
        });
    }

    /**
     * Starts or stops publishing a share stream at 720p. data is the Intent from the
     * screen-capture request, and the engine's result code is returned unchanged.
     */
    public ErrorCode startScreenCapture(boolean enabled, Intent data) {
        return engine.enablePublishShare(enabled, data, ZalveToRTCEngineResolution.R720P);
    }

    /**
     * Returns 0 only when the engine reports SUCCESS, and -1 otherwise: when not in the room, on a
     * null result, and on FAILURE, which also shows a toast. On success it updates own status 2,
     * starts or cancels the heartbeat message, and tells the room through a mediaOperate message
     * with op 1 for on and 0 for off.
     */
    public int toggleAudio(boolean mute) {
        if (!inRoom) {
            ToastUtils2.show(context, context.getString(R.string.course_online_enter_tip));
            return -1;
        }
        ErrorCode rkConfErrorCode = engine.enablePublishAudioStream(!mute);
        if (rkConfErrorCode != null) {
            if (rkConfErrorCode.getCode() == ErrorCode.SUCCESS.getCode()) {
                if (mute) {
                    UserStatusManager.getInstance().appendStatusByUid(UserStatusManager.getInstance().selfUid, 2);
                    handler.removeMessages(LessonOnlineManager.MSG_HEARTBEAT_DELAY);
                    // Cleared together with stopping the heartbeat while the microphone is off.
                    UserStatusManager.maxVolume = 0;
                } else {
                    UserStatusManager.getInstance().removeStatusByUid(UserStatusManager.getInstance().selfUid, 2);
                    handler.sendEmptyMessage(LessonOnlineManager.MSG_HEARTBEAT_DELAY);
                }
                sendMediaOperate(!mute ? 1 : 0, "audio");
                return 0;
            } else if (rkConfErrorCode.getCode() == ErrorCode.FAILURE.getCode()) {
                ToastUtils2.show(context, context.getString(R.string.control_failed));
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Does nothing when no engine exists.
     */
    public void muteAllRemoteAudioStreams(boolean mute) {
        if (engine != null) {
            engine.muteAllRemoteAudioStreams(mute);
        }
    }


    /**
     * Stops any screen capture before leaving. connected stays true, so initAndJoin can reuse this
     * engine.
     */
    public void leaveRoom() {
        startScreenCapture(false, new Intent());
        stopEngine();
        inRoom = false;
    }


    /**
     * Leaves the room without uninitialising the engine; destroyEngine does that.
     */
    public void stopEngine() {
        engine.leaveRoom();
    }

    /**
     * audioRoute changes only when the engine accepts the switch; false is also returned when
     * there is no engine.
     */
    public boolean setAudioRoute(RKConfConstants.AudioSpeakModel model) {
        if (engine == null) return false;
        boolean result = engine.setOrSwitchSpeaker(model);
        if (result) {
            audioRoute = model;
        }
        return result;
    }

    public void enableAudioVolumeIndication(boolean enabled, int interval) {
        engine.enableAudioVolumeIndication(enabled, interval);
    }

    /**
     * The engine call takes audio first and video second, the reverse of this method's parameters.
     */
    public void setVideoAndAudioPublish(boolean publishVideo, boolean publishAudio) {
        engine.enablePublish(publishAudio, publishVideo);
    }

    /**
     * Follows the same result rules as toggleAudio, but uses own status 1 and a mediaOperate of
     * type video. OPEN_VIDEO_FAILED and CLOSE_VIDEO_FAILED show the same toast as FAILURE. v is
     * handed to the engine with aspect-fit scaling.
     */
    public int toggleLocalVideo(boolean mute, ViewGroup v) {

        Logger2.getLogger().i(TAG, "muteLocalVideo..." + mute);
        if (!inRoom) {
            ToastUtils2.show(context, context.getString(R.string.course_online_enter_tip));
            return -1;
        }
        ErrorCode rkConfErrorCode = engine.enablePublishVideoStream(!mute, v, ZalveToRTCEngineScalingType.SCALE_ASPECT_FIT);
        if (rkConfErrorCode != null) {
            if (rkConfErrorCode.getCode() == ErrorCode.SUCCESS.getCode()) {
                if (mute) {
                    UserStatusManager.getInstance().appendStatusByUid(UserStatusManager.getInstance().selfUid, 1);
                } else {
                    UserStatusManager.getInstance().removeStatusByUid(UserStatusManager.getInstance().selfUid, 1);
                }
                sendMediaOperate(!mute ? 1 : 0, "video");
                return 0;
            } else if (rkConfErrorCode.getCode() == ErrorCode.FAILURE.getCode()
                    || rkConfErrorCode.getCode() == ErrorCode.OPEN_VIDEO_FAILED.getCode()
                    || rkConfErrorCode.getCode() == ErrorCode.CLOSE_VIDEO_FAILED.getCode()) {
                ToastUtil.showToast(context, context.getString(R.string.control_failed));
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Builds {"mediaOperate":{"op":op,"type":type}} and sends it to the room. It is dropped when
     * not in the room, because sendCustomMessage checks inRoom.
     */
    private void sendMediaOperate(int op, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("op", op);
            json.put("type", type);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mediaOperate", json);

            sendCustomMessage(NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uninitialises and drops the engine and clears both flags, so the next initAndJoin runs
     * createEngine. Methods that use engine without a null check must not run afterwards.
     */
    public void destroyEngine() {
        engine.unInit();
        engine = null;
        inRoom = false;
        connected = false;
    }

    /**
     * Skips virtual uids and the own uid. Unmuting a member whose video is not subscribed yet
     * first subscribes it into a centred view, created if missing; then the engine is told to mute
     * or unmute the stream.
     */
    public void muteRemoteVideo(int uid, boolean mute) {     //静音或者解除静音
        Logger2.getLogger().i(TAG, "------muteRemoteVideo--------uid===" + uid + "----mute===" + mute);
        if (engine == null) {
            return;
        }
        if (UserStatusManager.isVirtualUid(uid)) {
            return;
        }
        //-----非自己
        if (UserStatusManager.getInstance().selfUid == uid) {
            return;
        }

        UserStatusData statusData2 = UserStatusManager.getInstance().findStatusByUid(uid);
        if (!mute && statusData2 != null && !statusData2.isEnableSubscriberVideo() && !TextUtils.equals("" + uid, AccountManager.getInstance().getCurrentAccount().getPuid())) {
            if (statusData2.mView == null) {
                statusData2.mView = new RelativeLayout(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                statusData2.mView.setLayoutParams(params);
            }
            subscribeRemoteVideo(statusData2, !mute, statusData2.mView);
        }

        ErrorCode rkConfErrorCode = engine.muteRemoteVideoStreams("" + uid, mute);
        Logger2.getLogger().i(TAG, "------muteRemoteVideo--------result===" + rkConfErrorCode.toString());
    }

    /**
     * Skips the own puid. The subscribed flag is set only when a subscribe returns code 0, which
     * lets muteRemoteVideo avoid subscribing twice.
     */
    public void subscribeRemoteVideo(UserStatusData statusData, boolean publish, ViewGroup remoteView) {
        //-----非自己
        if (TextUtils.equals("" + statusData.mUid, AccountManager.getInstance().getCurrentAccount().getPuid())) {
            return;
        }
        ErrorCode rkConfErrorCode = engine.enableSubscribeVideoStream("" + statusData.mUid, publish//订阅某人的视频
                , remoteView, ZalveToRTCEngineScalingType.SCALE_ASPECT_FIT);
        if (rkConfErrorCode != null) {
            if (rkConfErrorCode.getCode() == 0 && publish) {
                statusData.setEnableSubscriberVideo(true);
            }
            Logger2.getLogger().i(TAG, "-----enableSubscribeVideoStream-----rkConfErrorCode==" + rkConfErrorCode.toString());

        }
    }

    /**
     * Skips the own virtual uid, the one stopScreenShare clears focus from.
     */
    public void subscribeRemoteShare(String userId, boolean enabled, ViewGroup remoteView) {
        //-----非自己
        if (TextUtils.equals(userId, "" + UserStatusManager.getInstance().selfVirtualUid)) {
            return;
        }
        engine.enableSubscribeShareStream(userId//订阅某人的共享画面
                , enabled, remoteView, ZalveToRTCEngineScalingType.SCALE_ASPECT_FIT);
    }

    /**
     * Skips the own puid; in onUserState, callers filter out virtual uids before calling this.
     */
    public void setRemoteAudioEnabled(String uniqueUserId, boolean enabled) {
        //-----非自己
        if (TextUtils.equals(uniqueUserId, AccountManager.getInstance().getCurrentAccount().getPuid())) {
            return;
        }
        engine.enableSubscribeAudioStream(uniqueUserId, enabled);
    }

    /**
     * When canSpeak is false, an unmute is refused with a toast while the course mutes all,
     * forbids self-unmute, and the current account, not uniqueUserId, has no role assignment. The
     * engine result is only logged.
     */
    public void muteRemoteAudio(String uniqueUserId, boolean mute, boolean canSpeak) {
        if (!canSpeak) {
            if (!mute && CourseOnlineConfig.isAllowUnmuteSelf == 0
                    && CourseOnlineConfig.isMuteAll == 1
                    && UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                ToastUtil.showToast(context, context.getString(R.string.course_online_teacher_limited_voice));
                return;
            }
        }

        engine.muteAudio(uniqueUserId, mute, new ResultCallback2() {
            @Override
            public void onError(ErrorCode error) {
                String msg = mute ? String.format("您对%s的静音操作执行失败，原因为：%s", uniqueUserId, error.getDescription()) : String.format("您对%s的取消静音操作执行失败，原因为：%s", uniqueUserId, error.getDescription());
                Logger2.getLogger().i(TAG, msg);
            }

            @Override
            public void onSuccess(Object o) {
                String msg = mute ? String.format("您对%s的静音操作执行成功", uniqueUserId) : String.format("您对%s的取消静音操作执行成功", uniqueUserId);
                Logger2.getLogger().i(TAG, msg);
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }
        });
    }

    /**
     * Asks the engine to mute or unmute a remote member's video; nothing else depends on the
     * outcome.
     */
    public void toggleRemoteVideo(String uniqueUserId, boolean mute) {
        engine.muteVideo(uniqueUserId, mute, new ResultCallback2() {

            @Override
            public void onError(ErrorCode error) {
                String msg = mute ? String.format("您对%s的关闭视频操作执行失败，原因为：%s", uniqueUserId, error.getDescription()) : String.format("您对%s的开启视频操作执行失败，原因为：%s", uniqueUserId, error.getDescription());
            }

            @Override
            public void onSuccess(Object o) {
                String msg = mute ? String.format("您对%s的关闭视频操作执行成功", uniqueUserId) : String.format("您对%s的开启视频操作执行成功", uniqueUserId);
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }
        });
    }

    /**
     * On success, removes the member from the local status list and notifies observers. A failure
     * changes nothing locally.
     */
    public void removeMember(String puid) {
        engine.kickOut(puid, new ResultCallback2() {
            @Override
            public void onError(ErrorCode error) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errMsg", error.getDescription());
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(Object o) {
                UserStatusManager.getInstance().removeByPuid(puid);
                UserStatusManager.getInstance().notifyStatusesChanged();
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }
        });
    }

    /**
     * Calls the engine's closeRoom and ignores the outcome.
     */
    public void startPublish() {
        engine.closeRoom(new ResultCallback2() {
            @Override
            public void onError(ErrorCode error) {
            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }
        });
    }

    /**
     * Stops the share stream and drops focus from the own virtual uid. On Android 8 and later it
     * also stops the foreground service that startScreenShare started.
     */
    public void stopScreenShare(Context context) {
        startScreenCapture(false, null);
        UserStatusManager.getInstance().clearFocusByUid(UserStatusManager.getInstance().selfVirtualUid);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, DesktopShareService.class);
            context.stopService(intent);
        }
    }

    /**
     * Only acts while own video is on (status 1 absent) and an engine exists. For example, with
     * backCamera true it asks for BACK; on success backCamera becomes false and the toast uses the
     * back-camera string. A refused switch keeps the flag and shows a failure toast.
     */
    public void switchCamera() {
        UserStatusData user = UserStatusManager.getInstance().getSelfStatus();
        if (user != null && !user.containStatus(1)) {
            if (engine != null) {
                RKConfConstants.CameraDevice device = backCamera ? RKConfConstants.CameraDevice.BACK : RKConfConstants.CameraDevice.FRONT;
                boolean result = engine.changeCameraId(device);
                if (result) {
                    backCamera = !backCamera;
                    String msg = context.getString(R.string.course_online_switch_front_camera);
                    if (!backCamera) {
                        msg = context.getString(R.string.course_online_switch_back_camera);
                    }
                    ToastUtils2.show(context, msg);
                } else {
                    ToastUtils2.show(context, context.getString(R.string.course_online_switch_failed));
                }
            }
        }
    }

    /**
     * Requires the session to be in the room. On Android 8 and later it first starts
     * DesktopShareService in the foreground, then asks the system for capture permission. The
     * activity receives the result under SCREEN_CAPTURE_REQUEST_CODE, and that Intent is what
     * startScreenCapture takes as data.
     */
    public void startScreenShare(Activity activity) {
        if (!inRoom) {
            ToastUtils2.show(context, context.getString(R.string.course_online_enter_tip));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //启动前台服务
            Intent intent = new Intent(activity, DesktopShareService.class);
            activity.startForegroundService(intent);
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST_CODE);
    }


    /**
     * Sends to one peer and only logs the outcome.
     */
    public void sendPeerMessage(String userId, String message) {
        sendMessageToPeer(userId, message, new ResultCallback2() {
            @Override
            public void onError(ErrorCode error) {
                Logger2.getLogger().i(TAG, String.format("sendCustomMessage2Peer--onFailed--errorCode: " + error));
            }

            @Override
            public void onSuccess(Object cb) {
                Logger2.getLogger().i(TAG, String.format("sendCustomMessage2Peer--onSuccess"));
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }
        });
    }

    /**
     * Skipped silently when not in the room, and cb is then never called.
     */
    public void sendMessageToPeer(String puidToken, String message, ResultCallback2 cb) {
        if (!inRoom) {
            return;
        }
        engine.sendCustomMessage(puidToken, message, cb);
    }

    /**
     * Room-wide variant with no peer id; the same inRoom rule applies, and cb is not called when
     * the send is skipped.
     */
    public void sendMessage(String message, ResultCallback2 cb) {
        if (!inRoom) return;
        engine.sendCustomMessage("", message, cb);
    }

    /**
     * Room-wide send used by the message builders below; the outcome is only logged.
     */
    public void sendCustomMessage(String message) {
        if (!inRoom) return;
        engine.sendCustomMessage("", message, new ResultCallback2() {
            @Override
            public void onError(ErrorCode error) {
                Logger2.getLogger().i(TAG, String.format("sendCustomMessage--onFailed--errorCode: " + error));
            }

            @Override
            public void onSuccess(Object cb) {
                Logger2.getLogger().i(TAG, String.format("sendCustomMessage--onSuccess"));
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }
        });
    }


    /**
     * SPEAKER gives 4, BLUETOOTH 5, HEADSET 0 and PHONE 3; any other model also gives 0.
     */
    public int getRouting(RKConfConstants.AudioSpeakModel audioSpeakModel) {
        int routing = 0;
        if (audioSpeakModel == RKConfConstants.AudioSpeakModel.SPEAKER) {
            routing = 4;
        } else if (audioSpeakModel == RKConfConstants.AudioSpeakModel.BLUETOOTH) {
            routing = 5;
        } else if (audioSpeakModel == RKConfConstants.AudioSpeakModel.HEADSET) {
            routing = 0;
        } else if (audioSpeakModel == RKConfConstants.AudioSpeakModel.PHONE) {
            routing = 3;
        }
        Logger2.getLogger().i(TAG, "----getRouting---routing======" + routing);
        return routing;
    }

    /**
     * Produces {"kickMember":{"kickType":0,"tip":...,"memberPuid":memberPuid,"tipType":1}};
     * onUserState uses it to present an engine kick as a kick message.
     */
    public String buildKickJson(String memberPuid) {
        JSONObject difinfos = new JSONObject();
        JSONObject kickMember = new JSONObject();
        try {
            kickMember.put("kickType", 0);
            kickMember.put("tip", "你已被教师移出课堂");
            kickMember.put("memberPuid", memberPuid);//被踢人的puid
            kickMember.put("tipType", 1);
            difinfos.put("kickMember", kickMember);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the exception is printed and the partly built object, possibly without
        // its inner part, is still returned.
        return NBSJSONObjectInstrumentation.toString(difinfos);
    }

    /**
     * Produces {"userRole":{"role":3}}, which sendUserRole sends to one peer.
     */
    public String buildUserRoleJson() {

        JSONObject userRoleDef = new JSONObject();
        JSONObject userRole = new JSONObject();
        try {
            userRole.put("role", 3);

            userRoleDef.put("userRole", userRole);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(userRoleDef);
    }

    public void sendUserRole(int agoraId) {
        sendPeerMessage(agoraId + "", buildUserRoleJson());
    }

    /**
     * Sends {"recordStatus":{"status":status,"recordUid":own puid}} to one peer; sendRecordStatus
     * sends the same message to the whole room.
     */
    public void sendRecordStatusTo(int status, int agoraId) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("recordUid", AccountManager.getInstance().getCurrentAccount().getPuid());
            jsonObject.put("recordStatus", json);
            sendPeerMessage(agoraId + "", NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendRecordStatus(int status) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("recordUid", AccountManager.getInstance().getCurrentAccount().getPuid());
            jsonObject.put("recordStatus", json);
            sendCustomMessage(NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * op 0 clears own status 8 and any other value sets it; then userCallStatus with op and the
     * own puid is sent to the room. sendDevStatus reads the same status back.
     */
    public void sendCallStatus(int op) {
        try {
            UserStatusData userStatusData = UserStatusManager.getInstance().getSelfStatus();
            if (userStatusData != null) {
                if (op == 0) {
                    userStatusData.removeStatus(8);
                } else {
                    userStatusData.appendStatus(8);
                }
            }
            JSONObject jsonObject = new JSONObject();
            JSONObject json = new JSONObject();
            json.put("op", op);
            json.put("memberPuid", AccountManager.getInstance().getCurrentAccount().getPuid());
            jsonObject.put("userCallStatus", json);
            sendCustomMessage(NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells one peer the own media state and sends nothing when the own entry is missing. For
     * example, own statuses 2 and 8 give videoStatus 1, audioStatus 0 and userCallStatus op 1.
     */
    public void sendDevStatus(int agoraId) {     //向用户发送视频／音频状态
        try {
            UserStatusData selfUser = UserStatusManager.getInstance().findStatusByUid(UserStatusManager.getInstance().selfUid);
            if (selfUser != null) {
                JSONObject jsonObject = new JSONObject();
                int audio = selfUser.containStatus(2) ? 0 : 1;
                int video = selfUser.containStatus(1) ? 0 : 1;
                int call = selfUser.containStatus(8) ? 1 : 0;

                jsonObject.put("videoStatus", video);
                jsonObject.put("audioStatus", audio);//音视频开关：0关闭，1开启

                JSONObject json = new JSONObject();
                json.put("op", call);
                json.put("memberPuid", AccountManager.getInstance().getCurrentAccount().getPuid());
                jsonObject.put("userCallStatus", json);

                JSONObject user = new JSONObject();
                user.put("userDevStatus", jsonObject);

                String msg = NBSJSONObjectInstrumentation.toString(user);
                sendPeerMessage(agoraId + "", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only errors are handled here: they are logged and posted to handler as onError with the
     * engine's code. A successful join is seen through onListReceived, which calls onRoomJoined.
     */
    public void joinRoom3(String mRoomId) {
        engine.joinRoom(mRoomId, new ResultCallback2() {
            @Override
            public void onError(ErrorCode error) {
                // 这里存在进入房间失败的可能
                int errorCode = error.getCode();
                String msg;
                if (ErrorCode.MEETING_ALREADY_RUNNING.getCode() == errorCode) {
                    msg = "加入会议室失败，请重新登录。";

                    Logger2.getLogger().i(TAG, "------joinRoom()------" + msg);
                } else {
                    msg = String.format("加入会议室失败, 错误码为：%d, 原因说明：%s", errorCode, error.getDescription());
                    Logger2.getLogger().i(TAG, "------joinRoom()------" + msg);
                }
                handler.post(() -> {
                    if (listener != null) {
                        listener.onError(errorCode);
                    }
                });
            }

            @Override
            public void onSuccess(Object cb) {
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }
        });
    }

    /**
     * Runs in two stages. A background task backs up the statuses and merges each received user;
     * the completion callback then walks the whole status list to subscribe and report streams,
     * and notifies observers last. A null or empty list still backs up and runs the completion
     * pass.
     */
    public void syncMembers(List<UserEntity> list, ConferenceEventListener cb) {    //同步成员状态，界面消息处理，监听
        TaskExecutor.getInstance().execute(new BackgroundTask<Object>() {

            @Override
            public Object doInBackground() {
                UserStatusManager.getInstance().backupStatuses();
                if (list != null && list.size() > 0) {
                    for (UserEntity user : list) {
                        UserStatusManager.getInstance().updateFromSubscriber(user, context);
                    }
                }
                return null;
            }
        }).addCallback(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object ret) {

                List<UserStatusData> statusDataList = UserStatusManager.getInstance().getUserStatusList();
                for (UserStatusData data : statusDataList) {
                    if (data != null) {
                        int uid = data.mUid;
                        // Status 4 is reported as a share video under uid plus UID_OFFSET,
                        // matching PUBLISH_VIDEO_SHARE in onUserState.
                        if (data.containStatus(4)) {
                            int uid2 = uid + UserStatusManager.UID_OFFSET;
                            if (cb != null) {
                                cb.onRemoteVideoStateChanged(uid2, 1, 6, 0);
                            }
                        }
                        // Without status 2, the member's audio is subscribed and reported;
                        // setRemoteAudioEnabled skips the own puid.
                        if (!data.containStatus(2)) {
                            setRemoteAudioEnabled("" + uid, true);
                            if (cb != null) {
                                cb.onRemoteAudioStateChanged(uid, 4, 6, 0);
                            }
                        }
                        // Without status 1, the member's video is subscribed into a centred view
                        // created on demand; subscribeRemoteVideo skips the own puid.
                        if (!data.containStatus(1)) {
                            if (data.mView == null) {
                                data.mView = new RelativeLayout(context);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                data.mView.setLayoutParams(params);
                            }
                            subscribeRemoteVideo(data, true, data.mView);
                        }
                    }
                }
                UserStatusManager.getInstance().notifyStatusesChanged();
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }


    /**
     * Only runs in the room, and errors are ignored. On success, resetToSelf runs first; members
     * are then merged only from a MeetingInfoEntity result with a non-empty map. After that the
     * listener receives the new list size and observers are notified.
     */
    public void refreshMembers() {
        if (!inRoom) {
            return;
        }
        engine.syncConfInfo(new ResultCallback2() {
            @Override
            public void onError(ErrorCode error) {

            }

            @Override
            public void onSuccess(Object cb) {
                Logger2.getLogger().i(TAG, "----getMembers()---onSuccess======");

                UserStatusManager.getInstance().resetToSelf();
                if (cb != null) {
                    if (cb instanceof MeetingInfoEntity) {
                        LinkedHashMap<String, UserEntity> list = ((MeetingInfoEntity) cb).getMembers();
                        if (list != null) {
                            if (!list.isEmpty()) {
                                for (String key : list.keySet()) {
                                    UserEntity user = list.get(key);
                                    UserStatusManager.getInstance().updateFromSubscriber(user, context);
                                }
                            }
                        }
                    }
                }
                if (listener != null) {
                    listener.onMemberCountUpdated(UserStatusManager.getInstance().getUserStatusList().size());
                }
                UserStatusManager.getInstance().notifyStatusesChanged();
            }

            @Override
            public void onEventReceived(HttpProgress progress) {

            }
        });
    }


}
