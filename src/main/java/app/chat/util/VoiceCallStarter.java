package app.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * Starts an outgoing voice call with a user through VoiceCallManager.
 */
public class VoiceCallStarter {

    /**
     * Calls the user uid. With no contactInfo, the manager looks the contact up itself. Nothing
     * starts while another call is active.
     */
    public static void startVoiceCall(Context context, String uid, ContactPersonInfo contactInfo) {
        if (context == null || TextUtils.isEmpty(uid) || VoiceCallManager.isActive()) {
            return;
        }
        // The application context is used so the singleton does not hold on to the screen.
        VoiceCallManager callManager = VoiceCallManager.getInstance(context.getApplicationContext());
        callManager.prepareCall(uid, false, contactInfo);
        // initAudioManager dials the peer and opens VoiceCallActivity.
        callManager.initAudioManager();
    }
}
