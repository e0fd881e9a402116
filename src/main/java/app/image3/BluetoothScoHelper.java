package app.image3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import app.swipeback.AppContext;

/**
 * Routes call audio between the speaker, a wired headset and a Bluetooth headset (SCO), through
 * the system AudioManager.
 */
public class BluetoothScoHelper {

    private static AudioManager audioManager() {
        return (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isScoOn() {
        AudioManager audioManager = audioManager();
        return audioManager != null && audioManager.isBluetoothScoOn();
    }

    /**
     * Whether a Bluetooth headset is connected.
     */
    public static boolean isHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Sends the audio to the Bluetooth headset, off the speaker.
     */
    public static void routeToHeadset() {
        AudioManager audioManager = audioManager();
        if (audioManager == null) {
            return;
        }
        audioManager.setSpeakerphoneOn(false);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    /**
     * A headset came or went: its audio goes to a connected Bluetooth headset, else SCO stops.
     */
    public static void onHeadsetChanged() {
        if (isHeadsetConnected()) {
            routeToHeadset();
        } else if (isScoOn()) {
            AudioManager audioManager = audioManager();
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * Whether the audio goes to the speaker, with no wired or Bluetooth headset in use.
     */
    public static boolean isSpeakerRoute() {
        AudioManager audioManager = audioManager();
        return audioManager == null || (!audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothScoOn()
                && !audioManager.isBluetoothA2dpOn());
    }
}
