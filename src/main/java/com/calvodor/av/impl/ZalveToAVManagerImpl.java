package com.calvodor.av.impl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvodor.av.ZalveToAVCallLog;
import com.calvodor.av.ZalveToAVManager;
import com.calvodor.av.db.AVCallLogDao;
import com.calvodor.av.entity.ASR;
import com.calvodor.av.entity.AVPushMsg;
import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.entity.CallInfo;
import com.calvodor.av.entity.NCR;
import com.calvodor.av.entity.RJC;
import com.calvodor.av.entity.RMC;
import com.calvodor.av.state.CallStateProcess;
import com.calvodor.av.util.AVAudioHelper;
import com.calvodor.foundation.common.util.LooperExecutor;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;

/**
 * Builds the call state machine and feeds it: the audio/video push messages (NCR, RMC, RJC, ASR)
 * become call events, and the engine reports to the state machine. Call events are handed to
 * mNewCallCallBack on the main looper: what 1 new or missed call (data "name", "isVideoCall",
 * "time"), 2 dialled out, 3 incoming call ringing (data "isVideoCall"), 4 talking, 5 hung up, 11-13
 * video on, off and closed; arg1 carries the code. Call logs go to AVCallLogDao in the account's
 * database.
 */
public class ZalveToAVManagerImpl extends ZalveToAVManager implements ZalveTo.MessageCallBack {
    public static final String TAG = "ZalveToAVManagerImpl";

    public static ZalveToAVManagerImpl mInstance = null;

    /** 0 idle, 2 calling, 3 called and ringing, 4 talking. */
    public int mCallState;

    /** Listener of the call events; see the class comment. */
    public Handler.Callback mNewCallCallBack;

    public boolean audioMode;

    public LooperExecutor looperExecutor;

    public CallStateMachine callStateMachine;

    public AVCallLogDao mCallLogDao;

    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return mNewCallCallBack != null && mNewCallCallBack.handleMessage(msg);
        }
    });

    public static synchronized ZalveToAVManagerImpl getInstance() {
        if (mInstance == null) {
            mInstance = new ZalveToAVManagerImpl();
        }
        return mInstance;
    }

    private ZalveToAVManagerImpl() {
        looperExecutor = new LooperExecutor();
        looperExecutor.setName("av_call_event_dispatcher");
        looperExecutor.requestStart();
        callStateMachine = new CallStateMachine(this, looperExecutor);
        ZalveTo.setMessageCallBack(ZalveTo.PTYPE_AV, this);
    }

    /**
     * Push messages of the audio/video channel; each is handled on the call thread.
     */
    @Override
    public void onMessageReceive(ArrayList<String> msgs) {
        for (String text : msgs) {
            final AVPushMsg msg = AVPushMsg.build(text);
            if (msg == null) {
                ZalveToLog.w(TAG, "onMessageReceive--not a call message: " + text);
                continue;
            }
            looperExecutor.asyExecute(new Runnable() {

                @Override
                public void run() {
                    onPushMessage(msg);
                }
            });
        }
    }

    private void onPushMessage(AVPushMsg msg) {
        if (msg instanceof NCR) {
            onNewCall((NCR) msg);
            return;
        }
        CallEvent event = new CallEvent();
        if (msg instanceof RMC) {
            event.action = CallEvent.ACTION_EVENT_RECIVED_RMC;
            event.put(CallStateProcess.KEY_RMC_MSG, msg);
        } else if (msg instanceof RJC) {
            // The caller's state takes a reject as event 2, the callee's states as event 3.
            event.action = callStateMachine.getCallState() == CallState.CALLING_PREPARE
                    ? CallEvent.ACTION_EVENT_RECIVED_RJC : CallEvent.ACTION_EVENT_RECIVED_RJC_OTHER_DEVICE;
            event.put(CallStateProcess.KEY_RJC_MSG, msg);
        } else if (msg instanceof ASR) {
            event.action = CallEvent.ACTION_EVENT_RECIVED_ASR;
            event.put(CallStateProcess.KEY_RMC_ASR, msg);
        }
        callStateMachine.innerSynProcessCallEvent(event);
    }

    /**
     * An incoming call: when idle, the call's details go to the call info and the called side
     * starts by registering with the call's rs. A call while busy is left to the busy states.
     */
    private void onNewCall(NCR ncr) {
        if (callStateMachine.getCallState() != CallState.IDLE) {
            ZalveToLog.w(TAG, "onNewCall--busy, current state: " + callStateMachine.getCallState());
            return;
        }
        CallInfo callInfo = callStateMachine.getCallInfo();
        callInfo.reset();
        callInfo.isCaller = false;
        callInfo.callType = CallInfo.CALLTYPE_INCOMING;
        callInfo.mCallId = ncr.callId;
        callInfo.remoteAccount = ncr.srcname;
        callInfo.remoteUid = ncr.src;
        callInfo.isVideoCall = ncr.isVideoCall;
        callInfo.remoteSdp = ncr.sdp;
        callInfo.rs = ncr.rs;
        callInfo.rsTcpPort = ncr.rsTcpPort;
        callInfo.rsTlsPort = ncr.rsTlsPort;
        callInfo.rsWssPort = ncr.rsWssPort;
        callInfo.iceServer = ncr.iceServer;
        callInfo.iceUser = ncr.authName;
        callInfo.icePwd = ncr.authPwd;
        callInfo.callStartTime = System.currentTimeMillis();

        callStateMachine.getZaldaViaJNI().changeListener(callStateMachine, ZalveTo.getContext());
        callStateMachine.getZaldaViaJNI().initMediaServer(callInfo.iceServer, callInfo.iceUser, callInfo.icePwd);
        callStateMachine.setState(CallState.CALLED_PREPARE);
        CallEvent event = new CallEvent();
        event.action = CallEvent.ACTION_EVENT_RECIVED_NCR;
        callStateMachine.innerSynProcessCallEvent(event);
    }

    public void sendMessage(Message message) {
        mHandler.sendMessage(message);
    }

    public void sendMessage(int what, int code) {
        mHandler.sendMessage(mHandler.obtainMessage(what, code, 0));
    }

    public void sendMessage(int what, int code, boolean isVideoCall) {
        Message msg = mHandler.obtainMessage(what, code, 0);
        Bundle data = new Bundle();
        data.putBoolean("isVideoCall", isVideoCall);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * The call is over: rings stop and the audio leaves call mode.
     */
    public void switchToIdle() {
        mCallState = 0;
        AVAudioHelper.getInstance().stopAudioPlayer();
        setAudioMode(false);
    }

    public void setAudioMode(boolean inCall) {
        audioMode = inCall;
        AudioManager audioManager = (AudioManager) ZalveTo.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(inCall ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }

    /**
     * The local and remote video views of a video call, handed to the engine before the offer or
     * answer is made.
     */
    public void createVideoView() {
        SurfaceViewRenderer localRender = new SurfaceViewRenderer(ZalveTo.getContext());
        SurfaceViewRenderer remoteRender = new SurfaceViewRenderer(ZalveTo.getContext());
        callStateMachine.getZaldaViaJNI().setVideoDisplay(localRender, remoteRender);
    }

    /** Tells the account's other devices that this call was answered here (ASR). */
    public void pushCalledAnswerReceivedMessage(String account, String callId) {
        ASR asr = new ASR();
        asr.callId = callId;
        asr.srcname = ZalveTo.getUserName();
        asr.destname = account;
        asr.time = System.currentTimeMillis() / 1000;
        pushMessage(account, asr);
    }

    /** Tells the callee that the caller gave up the call (RMC). */
    public void pushCallerRejectMessage(String account, String callId) {
        RMC rmc = new RMC();
        rmc.callId = callId;
        rmc.srcname = ZalveTo.getUserName();
        rmc.src = ZalveTo.getUid();
        rmc.time = System.currentTimeMillis() / 1000;
        rmc.isVideoCall = callStateMachine.getCallInfo().isVideoCall;
        pushMessage(account, rmc);
    }

    /** Tells the caller that the callee rejected the call with the reason (RJC). */
    public void pushCalleeRejectMessage(String account, String callId, int reason) {
        RJC rjc = new RJC();
        rjc.callId = callId;
        rjc.srcname = ZalveTo.getUserName();
        rjc.src = ZalveTo.getUid();
        rjc.destname = account;
        rjc.cause = reason;
        rjc.time = System.currentTimeMillis() / 1000;
        pushMessage(account, rjc);
    }

    private void pushMessage(String account, AVPushMsg msg) {
        Request req = new Request(AVHttpRequestType.AV_PUSH_AV_CMD, ZalveTo.getAPIHost(), AVHttpRequestUrl.PUSH_MESSAGE);
        req.params.put("dest", account);
        req.params.put("msg", msg.getJson());
        req.mHttpCallback = new HttpCallback() {
            @Override
            public void onThreadProgress(Progress progress) {
            }

            @Override
            public void onThreadResponse(Result result) {
                ZalveToLog.d(TAG, "pushMessage--result code=" + result.getResultCode());
            }
        };
        ZalveTo.avRequest(req);
    }

    /**
     * Stores the call log in the current account's call log database.
     */
    public synchronized boolean addCallLog(ZalveToAVCallLog callLog) {
        if (mCallLogDao == null) {
            mCallLogDao = new AVCallLogDao(ZalveTo.getContext());
            mCallLogDao.openDB(ZalveTo.getUserName());
        }
        return mCallLogDao.addCallLog(callLog);
    }
}
