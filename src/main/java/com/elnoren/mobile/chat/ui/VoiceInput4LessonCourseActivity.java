/*
 * Hosts a VoiceInputLessonCourseFragment in fl_container and follows its recording callbacks with
 * two flags. On first creation it adds a new fragment with type 1 and a random record_uuid. After
 * recreation it attaches the same listener to the fragment that was restored instead of adding
 * another. The listener updates recording and uploadDone as callbacks arrive, and onRecordCancel
 * uses them to decide whether to post PanelStateEvent(true).
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.conversation.ui.VoiceInputLessonCourseFragment;
import app.event.PanelStateEvent;
import app.list.KeyboardAwareActivity;

import java.io.File;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程中的语音输入页面，承载录音Fragment
 */
@NBSInstrumented
public class VoiceInput4LessonCourseActivity extends KeyboardAwareActivity {
    public NBSTraceUnit _nbs_trace;
    /**
     * recording is set to true only by onRecordStop, and is cleared by onRecordStart,
     * onRecognizeBegin, onAttachmentChosen and onReset. uploadDone is set by onAttachmentChosen
     * and cleared only by onReset.
     */
    public boolean recording = false;
    public boolean uploadDone = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VoiceInput4LessonCourseActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_input_lesson_course);

        if (savedInstanceState == null) {
            VoiceInputLessonCourseFragment voiceInputFragment = new VoiceInputLessonCourseFragment();
            Bundle args = new Bundle();
            // Each new fragment gets type 1 and a new random UUID, so every fresh screen records
            // under its own id.
            args.putInt("type", 1);
            args.putString("record_uuid", UUID.randomUUID().toString());
            voiceInputFragment.setArguments(args);
            voiceInputFragment.setCallback(recordListener);
            // The fragment is added on first creation only; on recreation the restored one gets the callback.
            // commitAllowingStateLoss allows the commit even after state has been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, voiceInputFragment).commitAllowingStateLoss();
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof VoiceInputLessonCourseFragment) {
            ((VoiceInputLessonCourseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container)).setCallback(recordListener);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Field initializers run while the activity is constructed, before onCreate, so this listener
     * is already non-null when onCreate passes it to the fragment.
     */
    public VoiceInputLessonCourseFragment.VoiceInputCallback recordListener = new VoiceInputLessonCourseFragment.VoiceInputCallback() {
        @Override
        public void onAttachmentChosen(Attachment attachment, String recognize) {
            recording = false;
            uploadDone = true;
        }

        @Override
        public void onRecordStart() {
            recording = false;
        }

        @Override
        public void onRecognizeToggled(boolean show) {
        }

        @Override
        public void onRecordCancel() {
            // 录音中且尚未上传完成时通知面板
            if (recording && !uploadDone) {
                EventBus.getDefault().post(new PanelStateEvent(true));
            }
        }

        @Override
        public void onRecordStop() {
            recording = true;
        }

        @Override
        public void onRecordSaved(int duration, File file, String uuid, long size) {
        }

        @Override
        public void onReset() {
            recording = false;
            uploadDone = false;
        }

        @Override
        public void onRecognizeBegin() {
            recording = false;
        }

        @Override
        public void onRecognizeEnd() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onPlayToggled(boolean playing) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VoiceInput4LessonCourseActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VoiceInput4LessonCourseActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(VoiceInput4LessonCourseActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VoiceInput4LessonCourseActivity.class.getName());
        super.onStop();
    }
}
