package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;

/**
 * Listens once and hands the recognized text back as the result's "result" extra; a failed
 * recognition shows its message and ends the screen cancelled.
 */
public class SpeechActivity extends BaseActivity {

    public SpeechRecognizer recognizer;
    public final StringBuilder text = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        findViewById(R.id.btnCancel).setOnClickListener(v -> finish());
        recognizer = SpeechRecognizer.createRecognizer(this, null);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain");
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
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
                if (results != null) {
                    text.append(results.getResultString());
                }
                if (isLast && !isFinishing()) {
                    setResult(RESULT_OK, new Intent().putExtra("result", text.toString()));
                    finish();
                }
            }

            @Override
            public void onError(SpeechError error) {
                if (!isFinishing()) {
                    ToastUtils2.showMessage(SpeechActivity.this, error.getErrorDescription());
                    finish();
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    @Override
    public void onDestroy() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
        super.onDestroy();
    }
}
