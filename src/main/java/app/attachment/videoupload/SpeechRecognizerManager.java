/*
 * Runs cloud speech recognition on the given audio source path and passes results to the caller's
 * RecognizerListener. startRecognition initialises the SDK, creates and configures a recognizer
 * and starts listening; stopRecognition stops the recognizer held in the shared field.
 */
package app.attachment.videoupload;

import android.content.Context;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;

import app.datalist.BaseManager;
import app.main.voice.SpeechSdkInitializer;

/**
 * 语音识别管理类
 *
 */
public class SpeechRecognizerManager extends BaseManager {
    public static SpeechRecognizerManager instance;
    public SpeechRecognizer recognizer;

    public SpeechRecognizerManager(Context context) {
        super(context);
    }

    public static SpeechRecognizerManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechRecognizerManager(context.getApplicationContext());
        }
        return instance;
    }

    public void startRecognition(Context context, String asrSourcePath, RecognizerListener listener) {
        SpeechSdkInitializer.init(context.getApplicationContext());
        // Each call replaces the field, so stopRecognition stops only the latest recognizer.
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        recognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        recognizer.setParameter(SpeechConstant.SUBJECT, null);
        // 设置听写结果格式
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain");
        // 设置引擎类型
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        // 设置识别语言
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter(SpeechConstant.VAD_BOS, "60000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter(SpeechConstant.VAD_EOS, "60000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-2");//音频流识别
        // asrSourcePath is passed to the engine unchanged and is not checked here.
        recognizer.setParameter(SpeechConstant.ASR_SOURCE_PATH, asrSourcePath);
        recognizer.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
        recognizer.setParameter(SpeechConstant.ASR_DWA, "1");//动态修正
        // Results and errors arrive through listener; this method returns without waiting for
        // them.
        recognizer.startListening(listener);
    }

    /**
     * Does nothing if startRecognition has never been called.
     */
    public void stopRecognition() {
        if (null != recognizer) {
            recognizer.stopListening();
        }
    }
}
