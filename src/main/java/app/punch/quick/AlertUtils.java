/*
 * Static helpers for device vibration and a looping alert sound. Each vibration method looks up
 * the system vibrator service and acts only when it exists and reports vibration hardware. The
 * sound side keeps one shared MediaPlayer in a static field: playAlarmRingtone stops any previous
 * player before creating a new one, and stopRingtone stops it and clears the field.
 */
package app.punch.quick;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import app.cache.store.Logger2;

public class AlertUtils {
    public static final String TAG = "y0";
    public static MediaPlayer mediaPlayer;

    public static void vibrate(Context ctx, long durationMs) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService("vibrator");
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(durationMs);
        }
    }

    public static void cancelVibration(Context ctx) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService("vibrator");
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    public static void vibrateDefaultPattern(Context ctx) {
        // Android vibration patterns alternate off and on times, starting with a delay. This one
        // waits 1 s, vibrates 1 s, waits 1 s and vibrates 1 s, and repeat -1 plays it once.
        long[] pattern = new long[]{1000, 1000, 1000, 1000};
        vibratePattern(ctx, pattern, -1);
    }

    /**
     * repeat is the pattern index to loop back to, or -1 for a single run.
     */
    public static void vibratePattern(Context ctx, long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService("vibrator");
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    /**
     * Plays the default ringtone-type sound, looping until stopRingtone is called. Calling it
     * again stops the current player before replacing it.
     */
    public static void playAlarmRingtone(Context ctx) {
        try {
            stopRingtone();
            // Type 1 asks RingtoneManager for the default ringtone URI.
            Uri alertUri = RingtoneManager.getDefaultUri(1);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(ctx, alertUri);
            // Stream type 2 is the ring stream, so the sound follows the ringer volume rather than
            // the media volume.
            mediaPlayer.setAudioStreamType(2);
            mediaPlayer.setLooping(true);
            // prepare is synchronous and must finish before start; a bad URI or data source throws
            // here and ends in the catch below.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
        }
    }

    public static void stopRingtone() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
    }
}
