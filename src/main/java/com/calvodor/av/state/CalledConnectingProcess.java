/*
 * Handles the callee's events once the answer has begun. Action 31, which CalledPrepareProcess
 * passes on after switching to CALLED_CONNECTING, or a finished local SDP gather (action 0) dials
 * the caller through the native layer and stores the returned iaxNo. A local reject, an ICE
 * failure, or an RJC, ASR or RMC for the current call each set hangUpReason and hang up that
 * iaxNo. An RMC carrying another call id is stored as a call log instead.
 */
package com.calvodor.av.state;

import android.os.Bundle;
import android.os.Message;

import com.calvodor.av.ZalveToAVCallLog;
import com.calvodor.av.entity.ASR;
import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.entity.CallInfo;
import com.calvodor.av.entity.RJC;
import com.calvodor.av.entity.RMC;
import com.calvodor.av.impl.CallStateMachine;
import com.calvodor.av.impl.ZalveToAVManagerImpl;
import com.calvodor.av.util.AVAudioHelper;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.Locale;

/**
 * 被叫与主叫连接过程中的状态处理类
 */
public class CalledConnectingProcess extends CallStateProcess {
    public String TAG = CalledConnectingProcess.class.getSimpleName();

    /**
     * The machine goes into the inherited field, which every handler below reads for CallInfo and
     * the native interface.
     */
    public CalledConnectingProcess(CallStateMachine callStateMachine) {
        super();
        this.callStateMachine = callStateMachine;
    }

    /**
     * An ASR whose callId differs from the current call is only logged. A matching one sets
     * hangUpReason 3010 and then hangs up the current iaxNo.
     */
    private void onASR(ASR asr) {
        ZalveToLog.d(TAG, "----------onASR--begin----------");
        if (!asr.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            ZalveToLog.d(TAG, String.format("onASR -- receive RJC, callId=%s, currCallId=%s", asr.callId, callStateMachine.getCallInfo().mCallId));
            return;
        }
        callStateMachine.getCallInfo().hangUpReason = 3010;
        callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        ZalveToLog.d(TAG, "----------onASR--end----------");
    }

    /**
     * Same callId filter as onASR, but the reason is copied from the remote cause rather than
     * being a fixed code.
     */
    private void onRJC(RJC rjc) {
        ZalveToLog.d(TAG, "----------onRJC--begin----------");
        if (!rjc.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            ZalveToLog.d(TAG, String.format("onRJC -- receive RJC, callId=%s, currCallId=%s", rjc.callId, callStateMachine.getCallInfo().mCallId));
            return;
        }
        callStateMachine.getCallInfo().hangUpReason = rjc.cause;
        callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        ZalveToLog.d(TAG, "----------onRJC--end----------");
    }

    /**
     * A matching callId hangs up with reason 3008. Any other callId leaves the current call
     * untouched and is recorded as a call log.
     */
    private void onRMC(RMC rmc) {
        ZalveToLog.d(TAG, "----------onRMC--begin----------");
        if (rmc.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            callStateMachine.getCallInfo().hangUpReason = 3008;
            callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        } else {
            // 保存呼叫记录
            ZalveToAVCallLog avCallLog = new ZalveToAVCallLog();
            // The record gets callType 1 and a duration of 0. start is rmc.time multiplied by
            // 1000, so a time of 12 gives a start of 12000.
            avCallLog.realCallId = rmc.callId;
            avCallLog.callType = 1;
            avCallLog.number = rmc.srcname;
            avCallLog.duration = 0;
            avCallLog.start = rmc.time * 1000L;

            // 呼入开始接听时间为0
            avCallLog.realStart = 0L;

            avCallLog.isVideoCall = rmc.isVideoCall;

            // 呼叫记录保存成功且有回调时通知上层
            if (ZalveToAVManagerImpl.getInstance().addCallLog(avCallLog)) {
                if (ZalveToAVManagerImpl.getInstance().mNewCallCallBack != null) {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("name", rmc.srcname);
                    b.putBoolean("isVideoCall", rmc.isVideoCall);
                    b.putLong("time", rmc.time);
                    msg.setData(b);
                    msg.what = 1;
                    ZalveToAVManagerImpl.getInstance().sendMessage(msg);

                }
            }
        }

        ZalveToLog.d(TAG, "----------onRMC--end----------");
    }

    @Override
    public void processCallEvent(CallEvent callEvent) {
        CallInfo callInfo = callStateMachine.getCallInfo();
        switch (callEvent.action) {
            case 0: // 收集本地SDP完成
                ZalveToLog.i(TAG, "recive sdp gather complete.");
                // 记录dial时间
                callInfo.log("callee_dial");
                // The local SDP gets one extra line with backslash-escaped quotes. For callId abc
                // and uid 42 it reads i={\"cid\":\"abc\",\"uid\":\"42\"} followed by CRLF.
                String temp = callInfo.localSdp + String.format(Locale.US, "i={\\\"cid\\\":\\\"%s\\\",\\\"uid\\\":\\\"%s\\\"}\r\n", callStateMachine.getCallInfo().mCallId, ZalveTo.getUid());
                // dail receives the remote uid, "rs:rsTcpPort", "uid:pwd", the call id, an empty
                // string and the extended SDP. The returned iaxNo is what every later hangup in
                // both classes passes.
                callInfo.iaxNo = callStateMachine.getZaldaViaJNI().dail(callInfo.remoteUid, callInfo.rs + ":" + callInfo.rsTcpPort, ZalveTo.getUid() + ":" + ZalveTo.getPwd(),
                        callInfo.mCallId, "", temp);
                ZalveToLog.d(TAG, String.format("answer--callerUid=%s,rs=%s,userinfo=%s,cid=%s, iaxno=%s", callInfo.remoteUid, callInfo.rs, ZalveTo.getUid(),
                        callInfo.mCallId, callInfo.iaxNo));
                break;
            case 31: // 界面接听
                // ICE连接失败后界面接听，重新创建Answer，不挂断
                if (callInfo.iceConnectedFailed) {
                    ZalveToLog.i(TAG, "CalledConnectingProcess ui answer, but ice connectedFailed.");
                    AVAudioHelper.getInstance().stopAudioPlayer();
                    callStateMachine.getZaldaViaJNI().createAnswer(callInfo.remoteSdp, true);
                    return;
                }
                // 记录dial时间
                callInfo.log("callee_dial");

                // Same dial sequence as case 0, used when ICE had not failed.
                String info = callInfo.localSdp + String.format(Locale.US, "i={\\\"cid\\\":\\\"%s\\\",\\\"uid\\\":\\\"%s\\\"}\r\n", callStateMachine.getCallInfo().mCallId, ZalveTo.getUid());
                callInfo.iaxNo = callStateMachine.getZaldaViaJNI().dail(callInfo.remoteUid, callInfo.rs + ":" + callInfo.rsTcpPort, ZalveTo.getUid() + ":" + ZalveTo.getPwd(), callInfo.mCallId, "",
                        info);
                ZalveToLog.d(TAG, String.format("answer--callerUid=%s,rs=%s,userinfo=%s,cid=%s, iaxno=%s", callInfo.remoteUid, callInfo.rs, ZalveTo.getUid(), callInfo.mCallId,
                        callInfo.iaxNo));
                break;
            case 32: // 用户直接拒绝
                // The reject is pushed to the remote account with 3004 before the local hangup.
                callInfo.hangUpReason = 3004;
                ZalveToAVManagerImpl.getInstance().pushCalleeRejectMessage(callInfo.remoteAccount, callInfo.mCallId, 3004);
                callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
                break;
            case 1: // 收到RMC
                // The ASR payload is read under KEY_RMC_ASR, the key the prepare state also uses.
                onRMC((RMC) callEvent.get(KEY_RMC_MSG));
                break;
            case 3: // 收到RJC
                onRJC((RJC) callEvent.get(KEY_RJC_MSG));
                break;
            case 5: // 收到ASR
                onASR((ASR) callEvent.get(KEY_RMC_ASR));
                break;
            // In this state an ICE failure ends the call with 3007. CalledPrepareProcess only sets
            // a flag for the same action.
            case 14: // ice失败,挂电话
                ZalveToLog.i(TAG, "recive ice connect failed.");
                callInfo.hangUpReason = 3007;
                callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
                break;
            case 12:
                // Only 3007 is recorded here; no hangup is issued.
                callInfo.hangUpReason = 3007;
                break;
        }
    }

}
