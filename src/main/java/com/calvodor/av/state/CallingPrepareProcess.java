/*
 * Drives the caller side of an outgoing call before it is answered, turning CallEvent actions into
 * HTTP requests and native engine calls. Action 30 asks the server for rs data with getRs, whose
 * reply fills CallInfo with address, ports and ICE credentials, initialises media and registers. A
 * successful register result (action 10) starts offer creation, and the offer-success event
 * (action 0) sends newCall with those CallInfo fields plus the local SDP. After newCall succeeds a
 * wait-answer task is scheduled; its firing (21), a local hangup (32), a matching reject (2) or
 * actions 11 and 12 cancel it. Each failure path sets CallInfo.hangUpReason before calling hangup
 * on the native engine.
 */
package com.calvodor.av.state;

import android.text.TextUtils;

import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.entity.CallInfo;
import com.calvodor.av.entity.RJC;
import com.calvodor.av.impl.AVHttpRequestType;
import com.calvodor.av.impl.CallState;
import com.calvodor.av.impl.CallStateMachine;
import com.calvodor.av.impl.ZalveToAVManagerImpl;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class CallingPrepareProcess extends CallStateProcess {
    public String TAG = CallingPrepareProcess.class.getSimpleName();

    /**
     * Handle of the pending wait-answer task, set here once newCall succeeds and cleared by
     * cancelTimer, so null means no timer is pending.
     */
    public ScheduledFuture<?> waitAnswerTimer;
    /**
     * Delay handed to callStateMachine.schedule when the wait-answer task is started after a
     * successful newCall.
     */
    public static final int WAIT_ANSWER_TIMEOUT = 45;

    public CallingPrepareProcess(CallStateMachine callStateMachine) {
        this.callStateMachine = callStateMachine;
    }

    /**
     * Uses cancel(false), so a task already running is not interrupted, then drops the handle;
     * callers may invoke it whether or not a timer was ever set.
     */
    private void cancelTimer() {
        // cancel timer
        if (waitAnswerTimer != null) {
            waitAnswerTimer.cancel(false);
            // Clearing the reference makes repeat calls harmless, e.g. case 21 cancels after its
            // own timer has already fired.
            waitAnswerTimer = null;
        }
    }

    // register timeout timer task
    public Runnable registerTimerTask = new Runnable() {
        @Override
        public void run() {
            ZalveToLog.d(TAG, "--registerTimerTask wake up--");

            // Posts action 20 back through the state machine so the timeout is handled like any
            // other event, ending in hangup with reason 3009.
            CallEvent event = new CallEvent();
            event.action = 20;
            callStateMachine.processCallEvent(event);
        }
    };

    // waiting answer timer task
    public Runnable waitingAnswerTimerTask = new Runnable() {
        @Override
        public void run() {
            ZalveToLog.d(TAG, "--waitingAnswerTimerTask wake up--");

            // Action 21 leads to the case that pushes a reject to the callee and hangs up with
            // reason 3006.
            CallEvent event = new CallEvent();
            event.action = 21;
            callStateMachine.processCallEvent(event);
        }
    };

    @Override
    public void processCallEvent(CallEvent event) {
        // Fetched once per event; every branch reads or changes this same shared CallInfo.
        CallInfo callInfo = callStateMachine.getCallInfo();

        switch (event.action) {
            // create offer success event.
            case 0: {
                // Closes the caller_sdp log step opened in case 10; newCall then sends the rs,
                // port and ICE fields that getRs stored, so this event depends on getRs having
                // succeeded first.
                callInfo.log("caller_sdp", true);
                // Case 32 checks for this value to decide whether the callee must be told about a
                // local hangup.
                ZalveToAVManagerImpl.getInstance().mCallState = 2;

                // create new call and send to server.
                newCall(callStateMachine.getCallInfo().localSdp);
                break;
            }
            // register event.
            case 10: {
                // The register outcome arrives in the event map under key_register_event; true
                // starts the offer, false ends the call.
                boolean registerResult = (Boolean) event.get("key_register_event");
                callInfo.log("caller_sipreg", registerResult);

                // register successful.
                if (registerResult) {
                    if (callStateMachine.getCallInfo().isVideoCall) {
                        // Only video calls need a view, and it is created before the offer is
                        // requested.
                        ZalveToAVManagerImpl.getInstance().createVideoView();
                    }

                    // Opens the caller_sdp log step that case 0 closes with a success flag.
                    callInfo.log("caller_sdp");
                    // start create sdp
                    callStateMachine.getZaldaViaJNI().createOffer(callStateMachine.getCallInfo().isVideoCall);
                }
                // register failed.
                else {
                    // set hangup reason
                    callStateMachine.getCallInfo().hangUpReason = 3009;

                    // call error happens
                    callStateMachine.getZaldaViaJNI().hangup(-1);
                }
                break;
            }
            // register timeout event.
            case 20: {
                // Same outcome as a failed register: reason 3009 and hangup(-1).
                callStateMachine.getCallInfo().hangUpReason = 3009;

                // call error happens
                callStateMachine.getZaldaViaJNI().hangup(-1);
                break;
            }
            // get rs server event.
            case 30: {
                // Only starts the asynchronous rs lookup; the rest of the setup continues from its
                // HTTP callback.
                getRs();
                break;
            }
            // hangup offer event.
            case 32: {
                // A local hangup can arrive after newCall succeeded, so any pending wait-answer
                // task is cancelled first.
                cancelTimer();

                callStateMachine.getCallInfo().hangUpReason = 3008;

                // Case 0 sets mCallState to 2; if it still holds another value, e.g. a hangup
                // while register is pending, only the local hangup runs and no reject is pushed.
                if (2 == ZalveToAVManagerImpl.getInstance().mCallState) {
                    // send remote hangup message
                    ZalveToAVManagerImpl.getInstance().pushCallerRejectMessage(callStateMachine.getCallInfo().remoteAccount, callStateMachine.getCallInfo().mCallId);
                }

                // just hangup.
                callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
                break;
            }
            // waiting answer timeout event.
            case 21: {
                // The timer has already fired; cancelling just clears the stale handle.
                cancelTimer();

                // send remote hangup message
                ZalveToAVManagerImpl.getInstance().pushCallerRejectMessage(callStateMachine.getCallInfo().remoteAccount, callStateMachine.getCallInfo().mCallId);

                // set the hang up reason
                callStateMachine.getCallInfo().hangUpReason = 3006;

                // just hangup.
                callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);

                break;
            }
            // stop the running timer
            case 11:
            // Actions 11 and 12 only stop the wait-answer timer and leave the call as it is.
            case 12: {
                cancelTimer();
                break;
            }

            // rs server reject event
            case 2: {
                // The reject message travels in the event map under key_rjc_msg.
                RJC rjc = (RJC) event.get("key_rjc_msg");
                onRJC(rjc);
                break;
            }
        }
    }

    /**
     * Sends the rs lookup for remoteAccount through multiVoiceRequest and returns at once; all
     * follow-up work happens in onThreadResponse.
     */
    private void getRs() {
        CallInfo mCallInfo = callStateMachine.getCallInfo();
        ZalveToLog.d(TAG, "----------getRs--begin----------");

        mCallInfo.log("caller_getrs");

        Request req = new Request(AVHttpRequestType.AV_GET_RS, ZalveTo.getAPIHost(), "/3.0/getRs.do");
        req.params = new HashMap<String, String>();

        // get rs for caller
        req.params.put("dest", mCallInfo.remoteAccount);
        req.mHttpCallback = new HttpCallback() {
            @Override
            public void onThreadProgress(Progress progress) {

            }

            @Override
            public void onThreadResponse(Result result) {
                // ignore results that arrive after the state has changed
                if (CallState.CALLING_PREPARE != callStateMachine.getCallState()) {
                    ZalveToLog.i(TAG, "recive get rs result, but current state : " + callStateMachine.getCallState());
                    return;
                }
                // Result code 0 means the request itself succeeded; the JSON status field then
                // decides whether the call proceeds.
                if (0 == result.getResultCode()) {
                    try {
                        JSONObject json = new JSONObject(result.getJsonResult());
                        // A reply without status counts as 0, so it ends the call with reason 3003
                        // just like an explicit 0.
                        int status = json.has("status")?Integer.parseInt(json.getString("status")):0;

                        ZalveToLog.d(TAG, "----------mCallIdmCallIdmCallIdmCallIdmCallId---------->" + callStateMachine.getCallInfo().mCallId);

                        if (0 == status) {
                            callStateMachine.getCallInfo().hangUpReason = 3003;

                            // call error happens
                            callStateMachine.getZaldaViaJNI().hangup(-1);
                        } else {
                            CallInfo mCallInfo = callStateMachine.getCallInfo();

                            // parse get rs result
                            mCallInfo.rs = json.has("rs") ? json.getString("rs") : "";
                            // Ports use optString, so an absent key yields an empty string; rs
                            // likewise falls back to empty.
                            mCallInfo.rsTcpPort = json.optString("tcp");
                            mCallInfo.rsWssPort = json.optString("wss");
                            mCallInfo.rsTlsPort = json.optString("tls");
                            // The ICE server and credentials are kept in CallInfo for newCall as
                            // well as passed to initMediaServer below.
                            mCallInfo.iceServer = json.getString("ice");
                            mCallInfo.iceUser = json.getString("authnm");
                            mCallInfo.icePwd = json.getString("authpwd");

                            // init media engine
                            callStateMachine.getZaldaViaJNI().initMediaServer(mCallInfo.iceServer, mCallInfo.iceUser, mCallInfo.icePwd);
                            callStateMachine.getZaldaViaJNI().rkcall_media_rtcp(false);

                            // set the log
                            mCallInfo.log("caller_getrs", true);
                            // Opens the caller_sipreg log step that case 10 closes with the
                            // register result.
                            mCallInfo.log("caller_sipreg");

                            // The register target is rs joined to the TCP port, e.g. rs host and
                            // tcp 5060 give host:5060; the returned id is kept in regId.
                            mCallInfo.regId = callStateMachine.getZaldaViaJNI().register(mCallInfo.mCallId, ZalveTo.getUid(), ZalveTo.getPwd(), mCallInfo.rs + ":" + mCallInfo.rsTcpPort);

                            // The password is masked in this log line.
                            ZalveToLog.d(TAG, String.format("getRs--register info: username=%s, useruid=%s, pwd=%s, callId=%s, rs=%s, regid=%s", ZalveTo.getUserName(), ZalveTo.getUid(), "******", mCallInfo.mCallId, mCallInfo.rs, mCallInfo.regId));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
                // getrs failed.
                else {
                    // Any non-zero result code closes the caller_getrs log step as failed and ends
                    // the call with reason 3009.
                    callStateMachine.getCallInfo().log("caller_getrs", false);
                    callStateMachine.getCallInfo().hangUpReason = 3009;

                    // call error happens
                    callStateMachine.getZaldaViaJNI().hangup(-1);
                }

            }
        };

        ZalveTo.multiVoiceRequest(req);
        ZalveToLog.d(TAG, "----------getRs--end----------");
    }

    /**
     * Posts the call to the server with the offer SDP and everything getRs stored in CallInfo; the
     * callback either starts the wait-answer timer or hangs up.
     */
    private void newCall(String sdp) {
        callStateMachine.getCallInfo().log("caller_newcall");

        ZalveToLog.d(TAG, "----------newCall--begin----------");
        Request req = new Request(AVHttpRequestType.AV_NEW_CALL, ZalveTo.getAPIHost(), "/3.0/newCall.do");
        req.params = new HashMap<String, String>();

        req.params.put("rs", callStateMachine.getCallInfo().rs);
        req.params.put("dest", callStateMachine.getCallInfo().remoteAccount);
        req.params.put("id", callStateMachine.getCallInfo().mCallId);
        req.params.put("isvideo", callStateMachine.getCallInfo().isVideoCall ? "1" : "0");
        req.params.put("ice", callStateMachine.getCallInfo().iceServer);
        req.params.put("authnm", callStateMachine.getCallInfo().iceUser);
        String notificationDisplayName = ZalveTo.notificationDisplayName();
        // TextUtils.isEmpty treats null and empty alike, so srcname is always sent as a string.
        req.params.put("srcname", TextUtils.isEmpty(notificationDisplayName) ? "" : notificationDisplayName);
        req.params.put("wss", callStateMachine.getCallInfo().rsWssPort);
        req.params.put("tcp", callStateMachine.getCallInfo().rsTcpPort);
        req.params.put("tls", callStateMachine.getCallInfo().rsTlsPort);
        req.params.put("authpwd", callStateMachine.getCallInfo().icePwd);
        req.params.put("sdp", sdp);

        req.mHttpCallback = new HttpCallback() {
            @Override
            public void onThreadProgress(Progress progress) {

            }

            @Override
            public void onThreadResponse(Result result) {
                // Closes the caller_newcall log step opened at the start, with success meaning
                // result code 0.
                callStateMachine.getCallInfo().log("caller_newcall", 0 == result.getResultCode());
                if (0 == result.getResultCode()) {
                    ZalveToLog.d(TAG, "newCall--send sucess.");

                    ZalveToAVManagerImpl.getInstance().sendMessage(2, 3000);

                    // start wait answer timeout process
                    waitAnswerTimer = callStateMachine.schedule(waitingAnswerTimerTask, WAIT_ANSWER_TIMEOUT);
                } else if (1006 == result.getResultCode()) {
                    // Result 1006 gets its own hang-up reason, 5; any other non-zero code gets
                    // 3009.
                    callStateMachine.getCallInfo().hangUpReason = 5;

                    // call error happens
                    callStateMachine.getZaldaViaJNI().hangup(-1);
                } else {
                    ZalveToLog.d(TAG, "newCall--send failed, errorcode=" + result.getResultCode());
                    callStateMachine.getCallInfo().hangUpReason = 3009;

                    // call error happens
                    callStateMachine.getZaldaViaJNI().hangup(-1);
                }
            }
        };

        ZalveTo.avRequest(req);
        ZalveToLog.d(TAG, "----------newCall--end----------");
    }

    /**
     * callee reject communication notice
     *
     * @param rjc server reject communication format instance
     */
    private void onRJC(RJC rjc) {
        ZalveToLog.d(TAG, "----------onRJC--begin----------");

        // A reject carrying another call id is only logged, leaving the current call and its timer
        // untouched.
        if (!rjc.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            ZalveToLog.d(TAG, String.format("onRJC -- receive RJC, callId=%s, currCallId=%s", rjc.callId, callStateMachine.getCallInfo().mCallId));
            return;
        }

        // cancel wait answer timeout process
        cancelTimer();

        // The hang-up reason is taken directly from the reject's cause.
        callStateMachine.getCallInfo().hangUpReason = rjc.cause;

        // callee reject to call.
        callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);

        ZalveToLog.d(TAG, "----------onRJC--end----------");
    }

}
