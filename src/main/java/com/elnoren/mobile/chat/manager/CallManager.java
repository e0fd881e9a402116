/*
 * Holds the state of one call: the peer and call identifiers, audio mode, speaker flag, active
 * flag and a CallingState value, along with the audio objects the call uses. initAudioManager has
 * to run before the speaker methods have any effect, because both skip a null audio manager.
 * release stops any ringtone that is playing, puts audio back in normal mode with the microphone
 * unmuted, removes the registered state listener from the SDK and stops vibration.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;

import app.chat.util.VibratorUtils;

/**
 * 通话管理类，负责管理通话中的状态
 */
public class CallManager {
    /**
     * Used only by initAudioManager, to look up the audio service.
     */
    public Context context;
    /**
     * Stays null until initAudioManager runs; release calls it inside a catch of Throwable, which
     * also covers the case where it is still null.
     */
    public AudioManager audioManager;
    public MediaPlayer mediaPlayer;

    public String peerId;
    public String remoteUser;
    public String callId;

    public int audioMode;
    public boolean speakerOn;

    public boolean callActive;

    public EMCallStateChangeListener callStateListener;

    /**
     * Starts as NORMAL; none of the methods here change it.
     */
    public CallingState callingState = CallingState.NORMAL;

    /**
     * 通话状态
     */
    public enum CallingState {
        CANCED, NORMAL, REFUESD, BEREFUESD, UNANSWERED,
        OFFLINE,   // 离线
        NORESPONSE, // 没有回应
        BUSY,   // 占线
        CONNECTING, // 正在连接对方
        CONNECTED, // 双方已经建立连接
        IN_CALL,
        FINISH,
        DISCONNNECTED,
        TIMEOUT,
        ERROR,
        ANSWERING
    }

    public CallManager(Context context) {
        this.context = context;
    }


    public void onCallEvent(int event) {
    }

    public void initAudioManager(){
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * 通话完成后需要进行的清理工作
     */
    public void release() {
        // Playback is stopped only if it is running; the player itself is not released here.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setMicrophoneMute(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The listener is removed from the SDK call manager only when one was set, so repeated
        // releases with a null listener do nothing here.
        if (callStateListener != null) {
            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
        }
        VibratorUtils.cancelVibration();
    }

    /**
     * 打开扬声器
     */
    public void enableSpeaker() {
        try {
            if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when audioManager is null or the call threw, so the flag records the requested
        // state and not the device's actual state.
        speakerOn = true;
    }

    /**
     * 关闭扬声器
     */
    public void disableSpeaker() {
        try {
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        speakerOn = false;
    }

    public EMCallStateChangeListener getCallStateListener() {
        return callStateListener;
    }

    public CallingState getCallingState() {
        return callingState;
    }

    public boolean isCallActive() {
        return callActive;
    }

}
