package conference.engine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zalveto.conferenceengine.constants.RKConfConstants;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineResolution;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineScalingType;

import app.conference.entity.MeetingInfoEntity;
import app.conference.entity.UserEntity;
import app.conference.error.ErrorCode;
import app.http.model.HttpProgress;
import d.e0.signal.listener.ResultCallback2;
import d.e0.signal.listener.RoomEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会议引擎
 * The conference engine the online lesson runs on. Room work (profile, join, members, messages,
 * kick, mute, close) goes to the server through ConferenceEngineApi with the session ("ss") that
 * init obtains; the local publish and subscribe state is kept here, and the member list of a
 * joined room is handed to the event callback.
 */
public class ConferenceEngine {
    public static final String TAG = "ZalveToConferenceEngine";

    public static volatile ConferenceEngine instance;
    public static Context appContext;
    public static String rootHost;
    public static String clientKey;
    public static boolean debugMode;

    public String session;
    public String userName;
    public String meetingId;
    public RoomEventListener eventCallback;
    public RKConfConstants.CameraDevice cameraId = RKConfConstants.CameraDevice.FRONT;
    public RKConfConstants.AudioSpeakModel speakerMode = RKConfConstants.AudioSpeakModel.SPEAKER;
    public boolean publishAudio;
    public boolean publishVideo;
    public boolean publishShare;
    public boolean remoteAudioMuted;
    public boolean volumeIndication;
    public int volumeInterval;
    public ViewGroup localView;
    public final Map<String, Boolean> subscribedAudio = new HashMap<>();
    public final Map<String, ViewGroup> subscribedVideo = new HashMap<>();
    public final Map<String, ViewGroup> subscribedShare = new HashMap<>();
    public final Map<String, Boolean> mutedRemoteVideo = new HashMap<>();

    public static void enableDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static synchronized ConferenceEngine getInstance(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            instance = new ConferenceEngine();
        }
        return instance;
    }

    /**
     * The host is used as the prefix of every endpoint path, so surrounding blanks are dropped.
     */
    public void setRootHost(String host) {
        rootHost = host == null ? null : host.trim();
    }

    /**
     * Gets the profile of the user with the meeting key; its session is kept for all later room
     * calls. The callback hears success once the session is there.
     */
    public void init(String meetingKey, String name, final ResultCallback2 callback) {
        this.userName = name;
        ConferenceEngineApi.getInstance().getProfile(name, meetingKey, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof JSONObject) {
                    session = ((JSONObject) result).optString("ss");
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }

            @Override
            public void onError(ErrorCode retCode) {
                if (callback != null) {
                    callback.onError(retCode);
                }
            }
        });
    }

    public void setCameraId(RKConfConstants.CameraDevice cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Switches to the given camera; false when it is the camera in use.
     */
    public boolean changeCameraId(RKConfConstants.CameraDevice device) {
        if (device == null || device == cameraId) {
            return false;
        }
        cameraId = device;
        return true;
    }

    public void setEventCallback(RoomEventListener callback) {
        this.eventCallback = callback;
    }

    public RKConfConstants.AudioSpeakModel getCurrSpeakerMode() {
        return speakerMode;
    }

    public boolean setOrSwitchSpeaker(RKConfConstants.AudioSpeakModel model) {
        if (model == null) {
            return false;
        }
        // Only a change of route is reported; the listeners reset the route when told of one.
        boolean changed = model != speakerMode;
        speakerMode = model;
        if (changed && eventCallback != null) {
            eventCallback.onAudioSpeak(model);
        }
        return true;
    }

    /**
     * Joins (or creates) the room; once the server has it, the room's members are read and handed
     * to the event callback, which is how the caller learns the join succeeded.
     */
    public void joinRoom(final String roomId, final ResultCallback2 callback) {
        if (TextUtils.isEmpty(session)) {
            if (callback != null) {
                callback.onError(ErrorCode.INVALID_SESSION);
            }
            return;
        }
        ConferenceEngineApi.getInstance().createRoom(session, roomId, roomId, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                meetingId = roomId;
                if (eventCallback != null) {
                    eventCallback.onRoomState(RKConfConstants.RoomState.STARTED, roomId);
                }
                syncConfInfo(new ResultCallback2() {
                    @Override
                    public void onSuccess(Object info) {
                        if (eventCallback != null) {
                            eventCallback.onListReceived(new ArrayList<>(((MeetingInfoEntity) info).getMembers().values()));
                        }
                        if (callback != null) {
                            callback.onSuccess(info);
                        }
                    }

                    @Override
                    public void onEventReceived(HttpProgress progress) {
                    }

                    @Override
                    public void onError(ErrorCode retCode) {
                        if (callback != null) {
                            callback.onError(retCode);
                        }
                    }
                });
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }

            @Override
            public void onError(ErrorCode retCode) {
                if (eventCallback != null) {
                    eventCallback.onEvent(ErrorCode.JOIN_ROOM_FAILED);
                }
                if (callback != null) {
                    callback.onError(retCode);
                }
            }
        });
    }

    /**
     * Reads the room information; the callback gets a MeetingInfoEntity with the members.
     */
    public void syncConfInfo(final ResultCallback2 callback) {
        ConferenceEngineApi.getInstance().getRoomInfo(session, meetingId, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess(parseMeetingInfo(result instanceof JSONObject ? (JSONObject) result : null));
                }
            }

            @Override
            public void onEventReceived(HttpProgress progress) {
            }

            @Override
            public void onError(ErrorCode retCode) {
                if (callback != null) {
                    callback.onError(retCode);
                }
            }
        });
    }

    /**
     * The members come as the "members" array of the room data, one object each.
     */
    public MeetingInfoEntity parseMeetingInfo(JSONObject data) {
        MeetingInfoEntity info = new MeetingInfoEntity();
        JSONArray members = data == null ? null : data.optJSONArray("members");
        if (members != null) {
            for (int i = 0; i < members.length(); i++) {
                JSONObject item = members.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                UserEntity user = new UserEntity();
                user.userId = item.optString("userId");
                user.enablePublishAudio = item.optBoolean("enablePublishAudio");
                user.enablePublishVideo = item.optBoolean("enablePublishVideo");
                user.enablePublishShare = item.optBoolean("enablePublishShare");
                user.enableSubscriberAudio = item.optBoolean("enableSubscriberAudio");
                user.enableSubscriberVideo = item.optBoolean("enableSubscriberVideo");
                user.enableSubscriberShare = item.optBoolean("enableSubscriberShare");
                info.members.put(user.userId, user);
            }
        }
        return info;
    }

    /**
     * An empty target sends the message to the whole room.
     */
    public void sendCustomMessage(String target, String message, ResultCallback2 callback) {
        ConferenceEngineApi.getInstance().sendMessage(session, TextUtils.isEmpty(target) ? meetingId : target, message, callback);
    }

    public void kickOut(String puid, ResultCallback2 callback) {
        ConferenceEngineApi.getInstance().kickMember(session, meetingId, puid, callback);
    }

    public void closeRoom(ResultCallback2 callback) {
        ConferenceEngineApi.getInstance().closeRoom(session, meetingId, callback);
    }

    public void muteRoom(boolean mute, ResultCallback2 callback) {
        ConferenceEngineApi.getInstance().muteRoom(session, meetingId, mute, callback);
    }

    public void muteAudio(String userId, boolean mute, ResultCallback2 callback) {
        ConferenceEngineApi.getInstance().muteMemberAudio(session, meetingId, userId, mute, callback);
    }

    public void muteVideo(String userId, boolean mute, ResultCallback2 callback) {
        ConferenceEngineApi.getInstance().muteMemberVideo(session, meetingId, userId, mute, callback);
    }

    /**
     * Publishing needs a joined room; turning off always succeeds.
     */
    public ErrorCode enablePublishAudioStream(boolean enabled) {
        if (enabled && meetingId == null) {
            return ErrorCode.UNMUTE_FAILED;
        }
        publishAudio = enabled;
        return ErrorCode.SUCCESS;
    }

    public ErrorCode enablePublishVideoStream(boolean enabled, ViewGroup view, ZalveToRTCEngineScalingType scalingType) {
        if (enabled && (meetingId == null || view == null)) {
            return ErrorCode.OPEN_VIDEO_FAILED;
        }
        publishVideo = enabled;
        localView = enabled ? view : null;
        return ErrorCode.SUCCESS;
    }

    /**
     * Sharing needs the screen-capture permission result (data) to start.
     */
    public ErrorCode enablePublishShare(boolean enabled, Intent data, ZalveToRTCEngineResolution resolution) {
        if (enabled && (meetingId == null || data == null)) {
            return ErrorCode.OPEN_SCREEN_SHARE_FAILED;
        }
        publishShare = enabled;
        return ErrorCode.SUCCESS;
    }

    public void enablePublish(boolean audio, boolean video) {
        publishAudio = audio;
        publishVideo = video;
    }

    public ErrorCode enableSubscribeVideoStream(String userId, boolean enabled, ViewGroup view, ZalveToRTCEngineScalingType scalingType) {
        if (enabled) {
            if (view == null) {
                return ErrorCode.SUBSCRIBE_VIDEO_FAILED;
            }
            subscribedVideo.put(userId, view);
        } else {
            subscribedVideo.remove(userId);
        }
        return ErrorCode.SUCCESS;
    }

    public ErrorCode enableSubscribeShareStream(String userId, boolean enabled, ViewGroup view, ZalveToRTCEngineScalingType scalingType) {
        if (enabled) {
            if (view == null) {
                return ErrorCode.SUBSCRIBE_SHARE_FAILED;
            }
            subscribedShare.put(userId, view);
        } else {
            subscribedShare.remove(userId);
        }
        return ErrorCode.SUCCESS;
    }

    public ErrorCode enableSubscribeAudioStream(String userId, boolean enabled) {
        if (enabled) {
            subscribedAudio.put(userId, true);
        } else {
            subscribedAudio.remove(userId);
        }
        return ErrorCode.SUCCESS;
    }

    /**
     * Stops or resumes drawing a subscribed video; only a subscribed user can be muted.
     */
    public ErrorCode muteRemoteVideoStreams(String userId, boolean mute) {
        if (!subscribedVideo.containsKey(userId)) {
            return mute ? ErrorCode.UNSUBSCRIBE_VIDEO_FAILED : ErrorCode.SUBSCRIBE_VIDEO_FAILED;
        }
        mutedRemoteVideo.put(userId, mute);
        return ErrorCode.SUCCESS;
    }

    public void muteAllRemoteAudioStreams(boolean mute) {
        remoteAudioMuted = mute;
    }

    public void enableAudioVolumeIndication(boolean enabled, int interval) {
        volumeIndication = enabled;
        volumeInterval = interval;
    }

    /**
     * Leaves the room: everything published or subscribed stops; the session stays for the next
     * join.
     */
    public void leaveRoom() {
        publishAudio = false;
        publishVideo = false;
        publishShare = false;
        localView = null;
        subscribedAudio.clear();
        subscribedVideo.clear();
        subscribedShare.clear();
        mutedRemoteVideo.clear();
        meetingId = null;
    }

    /**
     * Releases the engine; the next getInstance builds a new one.
     */
    public void unInit() {
        leaveRoom();
        eventCallback = null;
        session = null;
        synchronized (ConferenceEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
