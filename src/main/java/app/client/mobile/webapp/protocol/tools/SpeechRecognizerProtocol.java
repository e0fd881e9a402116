package app.client.mobile.webapp.protocol.tools;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import app.util2.CommonUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别：status 1 开始听写（麦克风），0 停止；识别文字逐段回传（isLast 标记最后一段），
 * 失败回传 status 0 和错误信息
 */
@Protocol(name = "CLIENT_SPEECH_RECOGNIZER")
public class SpeechRecognizerProtocol extends BaseProtocol {

    public SpeechRecognizer recognizer;

    public SpeechRecognizerProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        int status = 1;
        if (params != null) {
            try {
                status = new JSONObject(params).optInt("status", 1);
            } catch (JSONException ignored) {
            }
        }
        if (status == 1) {
            startRecognition();
        } else {
            stopRecognition();
        }
    }

    private void startRecognition() {
        stopRecognition();
        recognizer = SpeechRecognizer.createRecognizer(activity, null);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain");
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
        recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                if (CommonUtils2.isActivityDestroyed(activity) || results == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("status", 1);
                    json.put("text", results.getResultString());
                    json.put("isLast", isLast);
                    sendResult(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(SpeechError error) {
                if (CommonUtils2.isActivityDestroyed(activity)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("status", 0);
                    json.put("errorCode", error.getErrorCode());
                    json.put("message", error.getErrorDescription());
                    sendResult(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    private void stopRecognition() {
        if (recognizer != null) {
            recognizer.stopListening();
            recognizer = null;
        }
    }

    @Override
    public void destory() {
        stopRecognition();
        super.destory();
    }
}
