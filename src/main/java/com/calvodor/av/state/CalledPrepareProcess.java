/*
 * Handles the callee's events before answering. Action 4 registers with the RS and stores regId. A
 * successful result (action 10) creates the video view for video calls and asks for an Answer from
 * the caller's SDP, while a failed result hangs up. The first gathered local SDP (action 0) sets
 * mCallState to 3, starts the ringtone, notifies the manager and arms a wait timer whose task
 * feeds action 21 back into the machine. Answer, reject and remote messages cancel that timer, and
 * answering hands the event to CALLED_CONNECTING.
 */
package com.calvodor.av.state;

import android.content.Context;
import android.media.AudioManager;

import com.calvodor.av.entity.ASR;
import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.entity.CallInfo;
import com.calvodor.av.entity.RJC;
import com.calvodor.av.entity.RMC;
import com.calvodor.av.impl.CallState;
import com.calvodor.av.impl.CallStateMachine;
import com.calvodor.av.impl.ZalveToAVManagerImpl;
import com.calvodor.av.util.AVAudioHelper;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.concurrent.ScheduledFuture;

/**
 * 被叫准备状态：向RS注册、创建视频界面并根据主叫SDP创建Answer
 */
public class CalledPrepareProcess extends CallStateProcess {
    public static final String TAG = CalledPrepareProcess.class.getSimpleName();

    // 等待接听的超时时间（秒），超时挂断
    public static final int WAIT_ANSWER_TIMEOUT = 45;

    /**
     * Set only when case 0 starts ringing; cancelTimer treats null as nothing to cancel.
     */
    public ScheduledFuture<?> waitAnswerTimer;

    // 停止等待接听计时
    private void cancelTimer() {
        if (waitAnswerTimer != null) {
            waitAnswerTimer.cancel(false);
            waitAnswerTimer = null;
        }
    }

    /**
     * The timeout is sent as action 21 through callStateMachine.processCallEvent, so the machine,
     * not this object, picks the handler that receives it.
     */
    public Runnable waitingAnswerTimerTask = new Runnable() {
        
        @Override
        public void run() {
            ZalveToLog.d(TAG, "--waitingAnswerTimerTask wake up--");
            CallEvent callEvent = new CallEvent();
            callEvent.action = 21;
            callStateMachine.processCallEvent(callEvent);
        }
    };

    public CalledPrepareProcess(CallStateMachine callStateMachine) {
        super();
        this.callStateMachine = callStateMachine;
    }

    /**
     * Cancels the timer and picks the reason from mCallState. If case 0 has already set it to 3,
     * the reason is 3010; otherwise it is -10000.
     */
    private void onASR(ASR asr) {
        ZalveToLog.d(TAG, "----------onASR--begin----------");
        if (!asr.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            ZalveToLog.d(TAG, String.format("onASR -- receive RJC, callId=%s, currCallId=%s", asr.callId, callStateMachine.getCallInfo().mCallId));
            return;
        }
        cancelTimer();
        CallInfo callInfo = callStateMachine.getCallInfo();
        if (ZalveToAVManagerImpl.getInstance().mCallState == 3) {
            callInfo.hangUpReason = 3010;
        } else {
            callInfo.hangUpReason = -10000;
        }
        callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        ZalveToLog.d(TAG, "----------onASR--end----------");
    }

    /**
     * Stops the wait timer and copies the remote cause into hangUpReason.
     */
    private void onRJC(RJC rjc) {
        ZalveToLog.d(TAG, "----------onRJC--begin----------");
        if (!rjc.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            ZalveToLog.d(TAG, String.format("onRJC -- receive RJC, callId=%s, currCallId=%s", rjc.callId, callStateMachine.getCallInfo().mCallId));
            return;
        }
        cancelTimer();
        callStateMachine.getCallInfo().hangUpReason = rjc.cause;
        callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        ZalveToLog.d(TAG, "----------onRJC--end----------");
    }

    /**
     * Only an RMC for the current call acts here, by hanging up with 3008. Other call ids are
     * ignored, unlike in CalledConnectingProcess, which logs them.
     */
    private void onRMC(RMC rmc) {
        ZalveToLog.d(TAG, "----------onRMC--begin----------");
        if (rmc.callId.equals(callStateMachine.getCallInfo().mCallId)) {
            cancelTimer();
            callStateMachine.getCallInfo().hangUpReason = 3008;
            callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
        }
        ZalveToLog.d(TAG, "----------onRMC--end----------");
    }

    @Override
    public void processCallEvent(CallEvent callEvent) {
        CallInfo callInfo = callStateMachine.getCallInfo();
        switch (callEvent.action) {
            case 0: // 收集本地SDP完成
                // 记录SDP完成
                callInfo.log("callee_sdp", true);
                ((AudioManager) ZalveTo.getContext().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
                // 避免重复设置铃声
                if (ZalveToAVManagerImpl.getInstance().mCallState == 3) {
                    callInfo.iceConnectedFailed = false;
                } else {
                    ZalveToAVManagerImpl.getInstance().mCallState = 3;
                    AVAudioHelper.getInstance().startRingTone(AudioManager.STREAM_RING);
                    ZalveToAVManagerImpl.getInstance().sendMessage(3, 3000, callInfo.isVideoCall);

                    // WAIT_ANSWER_TIMEOUT is 45. The returned future is kept so that answer,
                    // reject or remote messages can cancel it.
                    waitAnswerTimer = callStateMachine.schedule(waitingAnswerTimerTask, WAIT_ANSWER_TIMEOUT);
                }
                break;
            case 31: // 接听
                // Stops the timeout, switches state and re-dispatches the same event, so
                // CalledConnectingProcess case 31 performs the dial.
                cancelTimer();
                callStateMachine.setState(CallState.CALLED_CONNECTING);
                callStateMachine.processCallEvent(callEvent);
                break;
            case 21: // 等待接听超时
                // Reached when the timer task fires. The timer has already run, so it is not
                // cancelled here.
                callInfo.hangUpReason = 3006;
                callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
                break;
            case 32: // 用户直接拒绝,挂电话
                cancelTimer();
                callInfo.hangUpReason = 3004;
                ZalveToAVManagerImpl.getInstance().pushCalleeRejectMessage(callInfo.remoteAccount, callInfo.mCallId, 3004);
                callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
                break;
            case 4: // 向RS注册
                callInfo.log("callee_sipreg");
                // Registers with the call id, uid, password and "rs:rsTcpPort", and stores the
                // returned regId.
                callInfo.regId = callStateMachine.getZaldaViaJNI().register(callInfo.mCallId, ZalveTo.getUid(), ZalveTo.getPwd(), callInfo.rs + ":" + callInfo.rsTcpPort);
                break;
            case 10: // 注册结果
                boolean registerSuccess = (boolean) callEvent.get(KEY_REGISTER_RESULT);
                callInfo.log("callee_sipreg", registerSuccess);
                // A failed registration hangs up with -10000 and returns before any Answer is
                // created.
                if (!registerSuccess) {
                    callInfo.hangUpReason = -10000;
                    callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
                    return;
                }

                // For video calls the view is created before createAnswer.
                if (callInfo.isVideoCall) { // 先创建视频界面
                    ZalveToAVManagerImpl.getInstance().createVideoView();
                }

                // 设置caller sdp上下文
                callInfo.log("callee_set_callersdp");
                // 记录创建Answer
                callInfo.log("callee_sdp");

                // The one-argument createAnswer is used here. The ICE-retry path in
                // CalledConnectingProcess passes true as a second argument.
                callStateMachine.getZaldaViaJNI().createAnswer(callInfo.remoteSdp);
                break;
            case 11:
                // Actions 11 and 12 only stop the wait timer.
                cancelTimer();
                break;
            case 12:
                cancelTimer();
                break;
            case 5:
                onASR((ASR) callEvent.get(KEY_RMC_ASR));
                break;
            case 3:
                onRJC((RJC) callEvent.get(KEY_RJC_MSG));
                break;
            case 1:
                onRMC((RMC) callEvent.get(KEY_RMC_MSG));
                break;
            case 14: // ice连接失败
                ZalveToLog.d(TAG, "recive ice connect failed");
                // Only flagged here. A later answer in CalledConnectingProcess sees the flag and
                // re-creates the Answer instead of dialing.
                callInfo.iceConnectedFailed = true;
                break;
            case 20:
                // Hangs up with -10000 without cancelling the wait timer.
                callInfo.hangUpReason = -10000;
                callStateMachine.getZaldaViaJNI().hangup(callStateMachine.getCallInfo().iaxNo);
                break;
        }
    }

}
