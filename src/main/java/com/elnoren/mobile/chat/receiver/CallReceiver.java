/*
 * Handles the incoming-call broadcast for a logged-in user and ignores it otherwise. For any call
 * whose type is not video, it ends the call as BUSY if the phone or the call kit is already busy.
 * Otherwise it prepares the shared VoiceCallManager for the caller and sets up its audio.
 */
package com.elnoren.mobile.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.chat.rtc.utils.EaseCallState;
import com.hyphenate.chat.EmCallManager;
import com.hyphenate.chat.adapter.EMACallSession;
import com.hyphenate.util.EMLog;

import app.attachment.videoupload.CallReceiverManager;
import app.image3.PhoneStateUtils;

/**
 * receive call
 */
public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!CallReceiverManager.getInstance().isLoggedIn())
            return;
        // Both extras may be missing, in which case they are null.
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type"); // video or voice
        // video calls are not handled here
        if (!"video".equals(type)) {
            // Rejects the call when a phone call is in progress or the call kit is in any state
            // other than CALL_IDLE.
            if (PhoneStateUtils.isPhoneBusy(context)  || EaseCallKit.getInstance().getCallState() != EaseCallState.CALL_IDLE ) {
                // refuse call if in call already
                EMLog.i("CallReceiver", "received a incoming call, EndReason.BUSY ");
                EmCallManager.endCall(EMACallSession.EndReason.BUSY);
                return;
            }

            // Passes the application context, so the shared manager does not keep a reference to
            // the receiver's short-lived context.
            VoiceCallManager callManager = VoiceCallManager.getInstance(context.getApplicationContext());
            callManager.prepareCall(from, true, null);
            // The audio manager is set up after prepareCall, so the speaker methods work for this
            // call.
            callManager.initAudioManager();
        }
        EMLog.d("CallReceiver", "app received a incoming call");
    }

}
