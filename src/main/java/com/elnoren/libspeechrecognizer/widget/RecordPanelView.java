package com.elnoren.libspeechrecognizer.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.io.File;

/**
 * 语音输入面板: records the microphone into the given AMR file. The record button starts the
 * recording and a second tap finishes it; it also finishes by itself at the maximum time.
 */
public class RecordPanelView extends LinearLayout {

    public interface OnRecordListener {
        void onRecordFinished(File audioFile, String voiceText, long duration);

        void onRecordCancel();

        void onRecordError(Throwable throwable);
    }

    private File audioRecordFile;
    private long maxRecordTime = 60000L;
    private MediaRecorder recorder;
    private long startTime;
    private TextView timeView;
    private Button recordButton;
    private OnRecordListener recordListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            long duration = System.currentTimeMillis() - startTime;
            if (duration >= maxRecordTime) {
                finishRecord();
                return;
            }
            timeView.setText(String.format("%02d:%02d", duration / 60000, duration / 1000 % 60));
            handler.postDelayed(this, 200);
        }
    };

    public RecordPanelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        timeView = new TextView(context);
        timeView.setText(R.string.voice_panel_record);
        addView(timeView);
        recordButton = new Button(context);
        recordButton.setText(R.string.voice_panel_record);
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecord();
                } else {
                    finishRecord();
                }
            }
        });
        addView(recordButton);
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.voice_record_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecord();
            }
        });
        addView(cancelButton);
    }

    public void setAudioRecordFile(File audioRecordFile) {
        this.audioRecordFile = audioRecordFile;
    }

    public void setMaxRecrodTime(long maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setOnRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    private void startRecord() {
        try {
            File dir = audioRecordFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioRecordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            timeView.setText(R.string.note_editor_recording_tip);
            recordButton.setText(R.string.finish);
            handler.postDelayed(tickTask, 200);
        } catch (Exception e) {
            releaseRecorder();
            if (recordListener != null) {
                recordListener.onRecordError(e);
            }
        }
    }

    private void finishRecord() {
        long duration = System.currentTimeMillis() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            releaseRecorder();
            if (recordListener != null) {
                recordListener.onRecordError(e);
            }
            return;
        }
        releaseRecorder();
        if (recordListener != null) {
            // No recognizer is attached to this panel, so the recognized text is empty.
            recordListener.onRecordFinished(audioRecordFile, "", duration);
        }
    }

    public void cancelRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded yet
            }
            releaseRecorder();
            if (audioRecordFile != null) {
                audioRecordFile.delete();
            }
        }
        if (recordListener != null) {
            recordListener.onRecordCancel();
        }
    }

    private void releaseRecorder() {
        handler.removeCallbacks(tickTask);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        timeView.setText(R.string.voice_panel_record);
        recordButton.setText(R.string.voice_panel_record);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded yet
            }
            releaseRecorder();
        }
    }
}
