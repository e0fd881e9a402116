package app.main.util.permission;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.elnoren.mobile.R;

import app.util2.ToastUtils2;

/**
 * Checks whether the microphone can be used before a voice live starts.
 */
public class PermissionHelper {

    private static final int SAMPLE_RATE = 16000;

    /**
     * Briefly opens and starts a recorder; false when it cannot record, for example because
     * another app holds the microphone.
     */
    public static boolean isRecordAvailable(Context context) {
        AudioRecord recorder = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                return false;
            }
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            recorder.startRecording();
            boolean recording = recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            recorder.stop();
            return recording;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    /**
     * Tells the user the microphone is busy or not allowed.
     */
    public static void showRecordUnavailable(Context context) {
        ToastUtils2.show(context, R.string.vl_record_unavailable);
    }
}
