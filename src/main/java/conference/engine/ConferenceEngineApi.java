/*
 * Wraps the conference server's room operations as asynchronous HTTP calls that report back
 * through a ResultCallback2. Each method builds an RKHttpRequest whose URL is
 * ConferenceEngine.rootHost joined with an endpoint path, tags it with a requesterId, fills its
 * params and hands it to HttpUtils2.processRequest with an anonymous ResponseCallback. That
 * callback compares the result code with ErrorCode.SUCCESS and either passes the data (or null) to
 * onSuccess, or maps known numeric codes to ErrorCode constants for onError, falling back to
 * FAILURE. The methods keep no state of their own; they read ConferenceEngine's static rootHost
 * and clientKey at call time, and uploadLog alone posts a file to a fixed URL instead of rootHost.
 */
package conference.engine;

import com.zalveto.conferenceengine.common.http.RKHttpRequest;

import app.conference.error.ErrorCode;
import app.device.HttpUtils2;
import app.device.SystemInfoUtils;
import app.http.model.HttpResult;
import app.http.model.HttpProgress;
import app.http.callback.ResponseCallback;
import d.e0.signal.listener.ResultCallback2;

import java.io.File;

public class ConferenceEngineApi {
    public static final String TAG = "ZalveToConferenceEngineApi";

    /**
     * Shared instance, filled in by getInstance on first use; the field is public and not final,
     * so other code can also assign it.
     */
    public static ConferenceEngineApi instance;
    /**
     * Creates the instance on the first call and returns that same object on every later call
     * while the field stays set.
     */
    public static ConferenceEngineApi getInstance(){

        if(null == instance){
            instance = new ConferenceEngineApi();
        }
        return instance;
    }

    /**
     * Fetches the profile for a user name and password, sending the OS name and client key with
     * them; on success the callback receives the result data.
     */
    public void getProfile(final String userName, final String passWord, final ResultCallback2 callback){
        // Read once when the method is called, so a clientKey assigned later does not change this
        // request.
        String clientKey= ConferenceEngine.clientKey;
        // The format only concatenates, so rootHost must already end with a separator: a rootHost
        // ending in "/" yields rootHost + "room/profile/get".
        final String url= String.format("%s%s", ConferenceEngine.rootHost,"room/profile/get");
        RKHttpRequest request = new RKHttpRequest(url);
        request.requesterId = "getProfile";
        request.params.put("userName",userName);
        request.params.put("passWord",passWord);
        request.params.put("os", SystemInfoUtils.getOsName());
        request.params.put("clientKey", clientKey);
        // The request is processed asynchronously; this method returns before onResult runs, so
        // callers must wait for the callback rather than a return value.
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                // Success is decided only by the numeric result code, not by whether any data came
                // back.
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(result.getData());
                } else {
                    // A null callback is allowed; the result is then dropped without any error
                    // being raised.
                    if (null != callback) {
                        // This endpoint treats 1008 as a client key rejection and 1 as no network;
                        // every other failing code becomes FAILURE, so new server codes need an
                        // extra branch here to be told apart.
                        if (1008 == result.getResultCode()){
                            callback.onError(ErrorCode.CLIENT_KEY_AUTH_FAILED);
                        }else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            // Progress updates are ignored for every request in this class, so callers only ever
            // hear about the final result.
            @Override
            public void onProgress(HttpProgress progress) {

            }
        });

    }

    /**
     * Looks up a room by meeting id for the session "ss"; the room data is passed to onSuccess.
     */
    public void getRoomInfo(final String session,final String meetingId, final ResultCallback2 callback){
        final String url= String.format("%s%s", ConferenceEngine.rootHost,"room/roomInfo/get");
        RKHttpRequest request = new RKHttpRequest(url);
        request.requesterId = "roomInfo";
        request.params.put("ss", session);
        request.params.put("meetingId", meetingId);
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(result.getData());
                } else {
                    if (null != callback) {
                        // Trace: result code 4003 fails the SUCCESS test, skips 1007, and matches
                        // here, so onError receives NOT_MEMBER; a code such as 5000 falls through
                        // every branch to FAILURE.
                        if (1007 == result.getResultCode()) {
                            callback.onError(ErrorCode.INVALID_SESSION);
                        }else if (4003 == result.getResultCode()) {
                            callback.onError(ErrorCode.NOT_MEMBER);
                        }else if (4002 == result.getResultCode()) {
                            callback.onError(ErrorCode.ROOM_NOT_EXIST);
                        }else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            @Override
            public void onProgress(HttpProgress progress) {

            }
        });

    }

    /**
     * Requests the room endpoint "room/get" with room name and meeting id, and forwards the
     * returned data on success; unlike getRoomInfo it maps 4010 rather than 4003.
     */
    public void createRoom(final String session,final String room,final String meetingId, final ResultCallback2 callback){
        final String url= String.format("%s%s", ConferenceEngine.rootHost,"room/get");
        RKHttpRequest request = new RKHttpRequest(url);
        request.requesterId = "createRoom";
        request.params.put("ss", session);
        request.params.put("room", room);
        request.params.put("meetingId", meetingId);
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(result.getData());
                } else {
                    if (null != callback) {
                        // Branches are tested in order, but each compares against a distinct code,
                        // so reordering them does not change the mapping.
                        if (1007 == result.getResultCode()) {
                            callback.onError(ErrorCode.INVALID_SESSION);
                        }else if (4010 == result.getResultCode()) {
                            callback.onError(ErrorCode.KICKED_MEMBER_CANNOT_JOIN);
                        }else if (4002 == result.getResultCode()) {
                            callback.onError(ErrorCode.ROOM_NOT_EXIST);
                        }else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            @Override
            public void onProgress(HttpProgress progress) {

            }
        });

    }

    /**
     * Sends a message text to the destination "dst" within the session; success carries no data,
     * so onSuccess always receives null here.
     */
    public void sendMessage(final String session,final String dst,final String msg, final ResultCallback2 callback){
        final String url= String.format("%s%s", ConferenceEngine.rootHost,"room/message/send");
        RKHttpRequest request = new RKHttpRequest(url);
        // The requesterId is a label for the HTTP layer and need not match the endpoint path.
        request.requesterId = "sendMms";
        request.params.put("ss", session);
        request.params.put("dst", dst);
        request.params.put("msg", msg);
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(null);
                } else {
                    if (null != callback) {
                        if (1007 == result.getResultCode()) {
                            callback.onError(ErrorCode.INVALID_SESSION);
                        }else if (4003 == result.getResultCode()) {
                            callback.onError(ErrorCode.NOT_MEMBER);
                        }else if (4002 == result.getResultCode()) {
                            callback.onError(ErrorCode.ROOM_NOT_EXIST);
                        }else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else if (1001 == result.getResultCode()) {
                            callback.onError(ErrorCode.PARAM_ERROR);
                        }else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            @Override
            public void onProgress(HttpProgress progress) {

            }
        });
    }


    /**
     * Removes the member "dst" from the meeting; errors use the same mapping as getRoomInfo, and
     * success reports null.
     */
    public void kickMember(final String session,final String meetingId,final String dst,
                           final ResultCallback2 callback){
        final String url= String.format("%s%s", ConferenceEngine.rootHost,"room/member/kickOut");
        RKHttpRequest request = new RKHttpRequest(url);
        request.requesterId = "kickUser";
        request.params.put("ss", session);
        request.params.put("meetingId", meetingId);
        request.params.put("dst", dst);
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                // Any data the server returns on success is discarded; callers only learn that the
                // removal was accepted.
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(null);
                } else {
                    if (null != callback) {
                        if (1007 == result.getResultCode()) {
                            callback.onError(ErrorCode.INVALID_SESSION);
                        }else if (4003 == result.getResultCode()) {
                            callback.onError(ErrorCode.NOT_MEMBER);
                        }else if (4002 == result.getResultCode()) {
                            callback.onError(ErrorCode.ROOM_NOT_EXIST);
                        }else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            @Override
            public void onProgress(HttpProgress progress) {

            }
        });
    }


    /**
     * Closes the meeting for the session; it recognises the widest set of room errors in this
     * class, including 4010, 4003 and 4002.
     */
    public void closeRoom(final String session,final String meetingId,final ResultCallback2 callback){
        final String url= String.format("%s%s", ConferenceEngine.rootHost,"room/close");
        RKHttpRequest request = new RKHttpRequest(url);
        request.requesterId = "closeRoom";
        request.params.put("ss", session);
        request.params.put("meetingId", meetingId);
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(null);
                } else {
                    if (null != callback) {
                        // Session errors are checked first, though with distinct codes the order
                        // only matters for readability.
                        if (1007 == result.getResultCode()) {
                            callback.onError(ErrorCode.INVALID_SESSION);
                        }else if (4010 == result.getResultCode()) {
                            callback.onError(ErrorCode.KICKED_MEMBER_CANNOT_JOIN);
                        }else if (4003 == result.getResultCode()) {
                            callback.onError(ErrorCode.NOT_MEMBER);
                        }else if (4002 == result.getResultCode()) {
                            callback.onError(ErrorCode.ROOM_NOT_EXIST);
                        }else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            @Override
            public void onProgress(HttpProgress progress) {

            }
        });

    }


    /**
     * Mutes or unmutes the whole meeting, encoding the boolean as the string parameter "muted".
     */
    public void muteRoom(final String session,final String meetingId,final boolean mute,final ResultCallback2 callback){
        // The empty initial value is always replaced by one of the two branches below, so "muted"
        // is only ever "1" or "0".
        String muted="";
        if (mute){
            muted="1";
        }else {
            muted="0";
        }
        final String url= String.format("%s%s", ConferenceEngine.rootHost,"room/mute");
        RKHttpRequest request = new RKHttpRequest(url);
        request.requesterId = "roomMute";
        request.params.put("ss", session);
        request.params.put("meetingId", meetingId);
        // Example: mute == true sends muted=1, mute == false sends muted=0.
        request.params.put("muted", muted);
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(null);
                } else {
                    if (null != callback) {
                        // This endpoint maps only 1007, 4010 and 1; room-not-found or not-member
                        // codes become FAILURE.
                        if (1007 == result.getResultCode()) {
                            callback.onError(ErrorCode.INVALID_SESSION);
                        }else if (4010 == result.getResultCode()) {
                            callback.onError(ErrorCode.KICKED_MEMBER_CANNOT_JOIN);
                        }else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            @Override
            public void onProgress(HttpProgress progress) {

            }
        });

    }


    /**
     * Mutes or unmutes the video of one member "dst" using the same "1"/"0" encoding as muteRoom.
     */
    public void muteMemberVideo(final String session,final String meetingId,final String dst,final boolean mute,final ResultCallback2 callback){
        String muted="";
        if (mute){
            muted="1";
        }else {
            muted="0";
        }
        // Audio and video muting differ only in this path and in the requesterId; parameters and
        // error mapping are identical.
        final String url= String.format("%s%s", ConferenceEngine.rootHost,"room/member/video/mute");
        RKHttpRequest request = new RKHttpRequest(url);
        request.requesterId = "memberVideoMute";
        request.params.put("ss", session);
        request.params.put("meetingId", meetingId);
        request.params.put("muted", muted);
        // The target member is added after "muted"; parameter order in the map does not affect the
        // request semantics here.
        request.params.put("dst", dst);
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(null);
                } else {
                    if (null != callback) {
                        if (1007 == result.getResultCode()) {
                            callback.onError(ErrorCode.INVALID_SESSION);
                        }else if (4010 == result.getResultCode()) {
                            callback.onError(ErrorCode.KICKED_MEMBER_CANNOT_JOIN);
                        }else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            @Override
            public void onProgress(HttpProgress progress) {

            }
        });

    }


    /**
     * Mutes or unmutes the audio of one member "dst"; success reports null to the callback.
     */
    public void muteMemberAudio(final String session,final String meetingId,final String dst,final boolean mute,final ResultCallback2 callback){
        String muted="";
        if (mute){
            muted="1";
        }else {
            muted="0";
        }
        // Mirrors muteMemberVideo with the audio endpoint, so changes to one usually belong in the
        // other.
        final String url= String.format("%s%s", ConferenceEngine.rootHost,"room/member/audio/mute");
        RKHttpRequest request = new RKHttpRequest(url);
        request.requesterId = "memberAudioMute";
        request.params.put("ss", session);
        request.params.put("meetingId", meetingId);
        request.params.put("muted", muted);
        request.params.put("dst", dst);
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(null);
                } else {
                    if (null != callback) {
                        if (1007 == result.getResultCode()) {
                            callback.onError(ErrorCode.INVALID_SESSION);
                        }else if (4010 == result.getResultCode()) {
                            callback.onError(ErrorCode.KICKED_MEMBER_CANNOT_JOIN);
                        }else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            @Override
            public void onProgress(HttpProgress progress) {

            }
        });

    }


    /**
     * Starts or stops recording for a meeting; isStart picks both the endpoint and whether
     * recordMode is sent.
     */
    public void startOrStopRecord(final String session,final boolean isStart,final String meetingId,final String storeOrNot,final ResultCallback2 callback){
        String type="";
        if (isStart){
            type="start";
        }else {
            type="stop";
        }
        // The type is appended to the path, so isStart == true calls "room/record/start" and false
        // calls "room/record/stop".
        final String url= String.format("%s%s", ConferenceEngine.rootHost,"room/record/"+type);
        RKHttpRequest request = new RKHttpRequest(url);
        request.requesterId = "startOrStopRecordScreen";
        request.params.put("ss", session);
        request.params.put("meetingId", meetingId);
        // recordMode is sent only when stopping; on start the storeOrNot argument is ignored
        // entirely.
        if(!isStart){
            request.params.put("recordMode", storeOrNot);
        }
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                // Both start and stop report null on success, so callers cannot tell them apart
                // from the callback alone.
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(null);
                } else {
                    if (null != callback) {
                        if (1007 == result.getResultCode()) {
                            callback.onError(ErrorCode.INVALID_SESSION);
                        }else if (4003 == result.getResultCode()) {
                            callback.onError(ErrorCode.NOT_MEMBER);
                        }else if (4002 == result.getResultCode()) {
                            callback.onError(ErrorCode.ROOM_NOT_EXIST);
                        }else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else if (1001 == result.getResultCode()) {
                            callback.onError(ErrorCode.PARAM_ERROR);
                        }else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            @Override
            public void onProgress(HttpProgress progress) {

            }
        });

    }


    /**
     * Uploads the file at filePath as a multipart field and forwards the server data on success;
     * no session or client key is sent.
     */
    public void uploadLog(final String filePath, final ResultCallback2 callback){
        final String url= "http://192.168.1.225:8088/html5upload/savetofile.php";
        RKHttpRequest request = new RKHttpRequest(url);
        request.requesterId = "uploadLog";
        // Sets the request URL to the upload endpoint after construction. The file is
        // attached as the multipart field "file".
        request.url = url;
        // The File is created from the path without checking that it exists; any failure to read
        // it surfaces through the HTTP layer's result code.
        request.files.put("file",new File(filePath));
        HttpUtils2.processRequest(request, new ResponseCallback() {
            @Override
            public void onResult(HttpResult result) {
                if (ErrorCode.SUCCESS.getCode() == result.getResultCode()) {
                    if (null != callback)
                        callback.onSuccess(result.getData());
                } else {
                    if (null != callback) {
                        // Uses the same code mapping as getProfile: 1008 and 1 are named,
                        // everything else is FAILURE.
                        if (1008 == result.getResultCode()) {
                            callback.onError(ErrorCode.CLIENT_KEY_AUTH_FAILED );
                        } else if (1 == result.getResultCode()) {
                            callback.onError(ErrorCode.NO_NETWORK);
                        } else {
                            callback.onError(ErrorCode.FAILURE);
                        }
                    }
                }
            }

            // Upload progress is ignored here too, so large files give no feedback until the final
            // result arrives.
            @Override
            public void onProgress(HttpProgress progress) {

            }
        });
    }

}
