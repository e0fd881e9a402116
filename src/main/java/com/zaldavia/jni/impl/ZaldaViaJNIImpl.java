/*
 * Receives numbered events from the native SIP layer, moves their handling onto a looper executor,
 * updates the shared callInfo call record and passes simplified JSON events on to the listener.
 * onEvent picks a handler by event type: call state, in-call message, registration or conference.
 * Network changes reported by the WebRTC network monitor restart ICE through reInvite. The
 * call-free teardown and the answer handling both synchronize on callInfo, so that an answer SDP
 * is never applied to a peer connection that is being closed.
 */
package com.zaldavia.jni.impl;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;
import com.calvodor.foundation.common.util.ZalveToLog;

import org.appspot.apprtc.PeerConnectionClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.SessionDescription;

@NBSInstrumented
public class ZaldaViaJNIImpl extends AbstractZaldaViaJNI implements NetworkMonitorAutoDetect.Observer {
    /**
     * Created eagerly when the class loads, so both static accessors return this same object.
     */
    public static final ZaldaViaJNIImpl INSTANCE = new ZaldaViaJNIImpl();

    /**
     * Gives callers the concrete type, so they can reach methods such as reInvite that are not on
     * the ZaldaViaJNI view returned below.
     */
    public static ZaldaViaJNIImpl getInnerInstance() {
        return INSTANCE;
    }

    public static ZaldaViaJNI getInstance() {
        return INSTANCE;
    }

    /**
     * Holds the statistics callback only while statistics are enabled through getStatisticalData,
     * and is null otherwise.
     */
    public RKCallStatisticalCallBack rkCallStatisticalCallBack;

    public ZaldaViaJNIImpl() {
        peerConnectionEvent = new ConnectionEvent(this);
    }

    @Override
    public void getStatisticalData(boolean state, RKCallStatisticalCallBack rkCallStatisticalCallBack, long time) {
        // A true state stores the given callback and a false state drops it, so disabling always
        // clears the reference whatever callback is passed.
        if (state) {
            this.rkCallStatisticalCallBack = rkCallStatisticalCallBack;
        } else {
            this.rkCallStatisticalCallBack = null;
        }
        // The toggle and interval reach WebRTC only when a peer connection exists; without one,
        // only the callback field changes and time is ignored.
        if (callInfo.peerConnectionClient != null) {
            callInfo.peerConnectionClient.enableStatsEvents(state, time);
        }
    }

    @Override
    public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType newConnectionType) {
        ZalveToLog.d(TAG, "onConnectionTypeChanged  newConnectionType : " + newConnectionType);
        // Only a switch to 4G or WiFi restarts ICE; every other connection type is just logged.
        switch (newConnectionType) {
            case CONNECTION_4G:
                reInvite();
                break;
            case CONNECTION_WIFI:
                reInvite();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(final int type, final String jsonEvent) {
        ZalveToLog.d(TAG, "--onEvent  type : " + type + ", jsonEvent : " + jsonEvent);
        // Type 3 is dropped before it is queued, so case 3 in the switch below is never reached.
        // Type 5 is swallowed silently, and only unknown types go to the listener unchanged.
        if (type == 3) {
            return;
        }
        // Handling runs on the looper executor, not on the native caller's thread, so it happens
        // after onEvent has returned.
        looperExecutor.asyExecute(new Runnable() {
                                      @Override
                                      public void run() {
                                          switch (type) {
                                              case 1:
                                                  processCallState(jsonEvent);
                                                  break;
                                              case 2:
                                                  processCallMessage(jsonEvent);
                                                  break;
                                              case 0:
                                                  processRegisterEvent(jsonEvent);
                                                  break;
                                              case 4:
                                                  processConfEvent(jsonEvent);
                                                  break;
                                              case 3:
                                                  break;
                                              case 5:
                                                  break;
                                              default:
                                                  if (listener != null) {
                                                      listener.onEvent(type, jsonEvent);
                                                  }
                                          }
                                      }
                                  }
        );
    }

    @Override
    public void onNetworkConnect(NetworkMonitorAutoDetect.NetworkInformation networkInfo) {
        ZalveToLog.d(TAG, "onNetworkConnect networkInfo : " + networkInfo);
    }

    public void onNetworkDisconnect(int networkHandle) {
        ZalveToLog.d(TAG, "onNetworkDisconnect  networkHandle : " + networkHandle);
    }

    /**
     * Marks callInfo as network-changed and asks the peer connection to restart ICE; with no
     * client, only the flag is set.
     */
    public void reInvite() {
        PeerConnectionClient peerConnectionClient = callInfo.peerConnectionClient;
        ZalveToLog.i(TAG, "netWorkChanged reInvite ");
        callInfo.netWorkChanged = true;
        if (peerConnectionClient != null) {
            peerConnectionClient.iceRestart();
        }
    }

    /**
     * Sends the caller id again, then sends the stored local SDP as a modification of the call
     * tracked in veCallNo.
     */
    public void reInviteWithSDP() {
        String sdp = callInfo.localSdp;
        ZalveToLog.e(TAG, "---------------------------------------modify-------------------------------------------");
        zaldaViaSipJni.rk_set_callerid(callInfo.callerUid, callInfo.callerName);
        zaldaViaSipJni.rk_modify_call(callInfo.veCallNo, sdp);
    }

    /**
     * Parses callNo and state, updates callInfo for that state and, when needNotify is set, emits
     * listener event 1 carrying activity and callNo. A malformed or incomplete payload throws
     * JSONException, which is logged, and nothing is sent.
     */
    private void processCallState(String eventJson) {
        try {
            boolean needNotify = false;
            JSONObject jsonObject = new JSONObject(eventJson);
            int callNo = jsonObject.getInt("callNo");
            int callState = jsonObject.getInt("state");
            ZalveToLog.i(TAG, "--callNo : " + callNo + ", state : " + callState + "-");
            JSONObject jsonEvent = new JSONObject();
            switch (callState) {
                case 0:
                    ZalveToLog.i(TAG, "--call_free-" + eventJson);
                    // A free event for any call other than the tracked one is ignored.
                    if (callInfo.veCallNo != callNo) {
                        ZalveToLog.w(TAG, "--reciver call free, but callNo not equals.");
                        return;
                    }
                    // Teardown runs in this order: forget the call number, unregister if
                    // registered, uninitialize VE, detach and close the peer connection, then
                    // clear callInfo.
                    callInfo.veCallNo = -1;
                    if (callInfo.regId > -1) {
                        zaldaViaSipJni.rk_unregister(callInfo.regId);
                        callInfo.regId = -1;
                    }
                    unInitializeVe();
                    synchronized (callInfo) {
                        PeerConnectionClient client = callInfo.peerConnectionClient;
                        ZalveToLog.i(TAG, "--callfree--peerConnectionClient.close()-step 1-");
                        // The field is nulled inside the lock before close, so the answer branch
                        // sees no client and skips setRemoteDescription on a connection that is
                        // closing.
                        callInfo.peerConnectionClient = null;
                        if (client != null) {
                            callInfo.webrtcState = CallInfo.WebRtcState.STATE_CLOSING;
                            ZalveToLog.i(TAG, "--callfree--peerConnectionClient.close()--step 2-");
                            client.close();
                        } else {
                            // A free notification is sent here only when there was no client; with
                            // a client, the state becomes STATE_CLOSING and no event is emitted
                            // from this branch.
                            needNotify = true;
                        }
                    }
                    callInfo.clear();
                    break;
                case 1:
                    ZalveToLog.i(TAG, "--call_out_going-" + eventJson);
                    needNotify = true;
                    break;
                case 2:
                    ZalveToLog.i(TAG, "--call_ring-");
                    // getString throws if "info" is missing, and the catch below ends the handling
                    // without a notification.
                    String callInfoSDP = jsonObject.getString("info");
                    if (TextUtils.isEmpty(callInfoSDP)) {
                        return;
                    }
                    // Only the last SDP line is inspected; split drops trailing empty strings, so
                    // a trailing CRLF still leaves the real last line. Example: a final line
                    // i={"cid":"c1","uid":"u2"} splits into "i" and the JSON, giving cid c1 and
                    // called u2. A JSON value containing "=" yields more than two parts and is
                    // skipped.
                    String[] callInfoArr = callInfoSDP.split("\r\n");
                    String[] callInfoLine = callInfoArr[callInfoArr.length - 1].split("=");
                    if (callInfoLine != null && 2 == callInfoLine.length && "i".equals(callInfoLine[0])) {
                        String callInfoJsonStr = callInfoLine[1];
                        ZalveToLog.i(TAG, "--callIdJson-Json-" + callInfoJsonStr);
                        JSONObject callInfoObject = new JSONObject(callInfoJsonStr);
                        String callId = callInfoObject.optString("cid", "");
                        callInfo.called = callInfoObject.optString("uid", "");
                        ZalveToLog.i(TAG, "--callId-" + callId);
                        jsonEvent.put("cid", callId);
                    }
                    // The ringing call becomes the tracked call and its whole info text is kept as
                    // remoteSdp, even when no i= line was found.
                    callInfo.veCallNo = callNo;
                    callInfo.remoteSdp = callInfoSDP;
                    ZalveToLog.i(TAG, "--call_ring-veCallNo-" + callInfo.veCallNo);
                    needNotify = true;
                    break;
                case 3:
                    ZalveToLog.i(TAG, "--call_ring_back-" + eventJson);
                    needNotify = true;
                    break;
                case 4:
                    ZalveToLog.i(TAG, "--in_answer--");
                    // An answer for any call other than the tracked one is ignored.
                    if (callInfo.veCallNo != callNo) {
                        ZalveToLog.w(TAG, "--reciver in answer, but callNo not equals.");
                        return;
                    }
                    String sdp = jsonObject.optString("info", "");
                    // Only a body starting with the SDP version line "v=" is applied, and it is
                    // applied as an ANSWER description.
                    if (!TextUtils.isEmpty(sdp) && sdp.startsWith("v=")) {
                        synchronized (callInfo) {
                            PeerConnectionClient client = callInfo.peerConnectionClient;
                            if (client != null) {
                                callInfo.remoteSdp = sdp;
                                client.setRemoteDescription(new SessionDescription(SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.ANSWER.name()), sdp));
                            }
                        }
                    }
                    // Notifies only on the first move to connected, so a repeated answer updates
                    // the SDP without a second event.
                    if (callInfo.callState != CallInfo.CallState.CALL_CONNECTED_STATE) {
                        callInfo.callState = CallInfo.CallState.CALL_CONNECTED_STATE;
                        needNotify = true;
                    }
                    break;
                // States outside 0 to 4 are logged and forwarded to the listener as they are.
                default:
                    ZalveToLog.w(TAG, "--call_other_event--" + eventJson);
                    needNotify = true;
                    break;
            }
            if (needNotify) {
                jsonEvent.put("activity", callState);
                // Reports callInfo.veCallNo, not the parsed callNo, so an outgoing or ring-back
                // event carries whatever call is currently tracked.
                jsonEvent.put("callNo", callInfo.veCallNo);
                if (listener != null) {
                    listener.onEvent(1, NBSJSONObjectInstrumentation.toString(jsonEvent));
                }
            }
        } catch (JSONException e) {
            ZalveToLog.i(TAG, "--parse error event = " + eventJson);
            e.printStackTrace();
        }
    }

    /**
     * Decodes an in-call message whose info field is itself JSON; only type 1 (video start or
     * stop) is acted on and forwarded as listener event 6.
     */
    private void processCallMessage(String eventJson) {
        ZalveToLog.i(TAG, "--receive call message : " + eventJson);
        try {
            JSONObject jsonObject = new JSONObject(eventJson);
            // The value is discarded; the call only makes a missing callNo throw and abort the
            // handling.
            jsonObject.getInt("callNo");
            String msgInfo = jsonObject.getString("info");
            // Any info text already in sipMessage is ignored, so a retransmitted message is
            // handled once.
            if (callInfo.sipMessage.contains(msgInfo)) {
                ZalveToLog.w(TAG, "--reciver call message, but message was recived.");
                return;
            }
            callInfo.sipMessage.add(msgInfo);
            jsonObject = new JSONObject(msgInfo);
            // 1: video start or stop
            int type = jsonObject.getInt("type");
            if (type == 1) {
                int value = jsonObject.getInt("value");
                // A value of 2 starts and 4 stops the local video source; any other value changes
                // no media but is still forwarded.
                if (2 == value) {
                    ZalveToLog.i(TAG, "receive call message video start.");
                    if (callInfo.peerConnectionClient != null) {
                        callInfo.peerConnectionClient.startVideoSource();
                    }
                } else if (4 == value) {
                    ZalveToLog.i(TAG, "receive call message video stop.");
                    if (callInfo.peerConnectionClient != null) {
                        callInfo.peerConnectionClient.stopVideoSource();
                    }
                }
                JSONObject jsonEvent = new JSONObject();
                jsonEvent.put("type", type);
                jsonEvent.put("value", value);
                jsonEvent.put("callNo", callInfo.veCallNo);
                if (listener != null) {
                    listener.onEvent(6, NBSJSONObjectInstrumentation.toString(jsonEvent));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the first registration result for the current regId as listener event 0, after
     * setting the caller id.
     */
    private void processRegisterEvent(String eventJson) {
        ZalveToLog.i(TAG, "--register eventJson = " + eventJson);
        // Once a register event has been accepted, all later ones, failures included, are ignored
        // until the flag is cleared.
        if (callInfo.isReciveRegisterEvent) {
            ZalveToLog.i(TAG, "--recive register event, but processed....");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(eventJson);
            int regNo = jsonObject.getInt("regid");
            // Results for any other registration id are dropped without setting the flag.
            if (regNo != callInfo.regId) {
                return;
            }
            // The caller id is set only when both uid and name are non-empty, and before the reply
            // state is read, so it is set even for a failed registration.
            if (!TextUtils.isEmpty(callInfo.callerUid) && !TextUtils.isEmpty(callInfo.callerName)) {
                zaldaViaSipJni.rk_set_callerid(callInfo.callerUid, callInfo.callerName);
            }
            // The flag is set before "state" is read, so a payload without "state" is marked
            // processed but never reaches the listener.
            callInfo.isReciveRegisterEvent = true;
            int reply = jsonObject.getInt("state");
            JSONObject jsonEvent = new JSONObject();
            jsonEvent.put("reply", reply);
            jsonEvent.put("id", regNo);
            if (listener != null) {
                listener.onEvent(0, NBSJSONObjectInstrumentation.toString(jsonEvent));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Conference events are passed to the listener unchanged as type 4.
     */
    private void processConfEvent(String eventJson) {
        ZalveToLog.i(TAG, "--onRecive conf Event-" + eventJson);
        if (listener != null) {
            listener.onEvent(4, eventJson);
        }
    }

}
