// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechRecognizer). The speech engine is not here: set-up reports
// ERROR_COMPONENT_NOT_INSTALLED to the InitListener, and each recognition ends in onError with that
// code, on the main thread as the SDK does.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SpeechError.ERROR_COMPONENT_NOT_INSTALLED);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        listening = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listening) {
                    return;
                }
                listening = false;
                listener.onError(new SpeechError(SpeechError.ERROR_COMPONENT_NOT_INSTALLED,
                        "speech component not available"));
            }
        });
        return 0;
    }

    public void stopListening() {
        listening = false;
    }


    /**
     * Takes audio for a recognition started with audio source -1; accepted and dropped, since the
     * stand-in recognizes nothing.
     */
    public int writeAudio(byte[] buffer, int offset, int length) {
        return 0;
    }
}
