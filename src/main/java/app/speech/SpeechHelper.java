package app.speech;

import android.content.Context;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * Dictation of audio the app records itself: start a recognition, feed it the recorded chunks
 * with writeAudio, and stop it; results arrive on the listener.
 */
public class SpeechHelper {

    private static SpeechHelper instance;
    private SpeechRecognizer recognizer;

    public static synchronized SpeechHelper getInstance() {
        if (instance == null) {
            instance = new SpeechHelper();
        }
        return instance;
    }

    /**
     * Starts a new recognition fed through writeAudio (16 kHz), replacing any running one.
     */
    public void beginRecognition(Context context, RecognizerListener listener) {
        stop();
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain");
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        recognizer.setParameter(SpeechConstant.VAD_BOS, "60000");
        recognizer.setParameter(SpeechConstant.VAD_EOS, "60000");
        recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        recognizer.setParameter(SpeechConstant.SAMPLE_RATE, "16000");
        recognizer.startListening(listener);
    }

    public void writeAudio(byte[] data) {
        if (recognizer != null && data != null) {
            recognizer.writeAudio(data, 0, data.length);
        }
    }

    public void stop() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }
}
