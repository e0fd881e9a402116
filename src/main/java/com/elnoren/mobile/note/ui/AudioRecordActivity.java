/*
 * Hosts a VoiceRecordFragment and turns its callbacks into a result for the caller.
 * RecordPanelListener callbacks set isProcessing, isStopped and isUploading and show or hide the
 * uploading label. The flags decide whether a tap on the outer container or the Back key may close
 * the screen. When closing while AudioRecordManager reports state 1 or 4, a floating view is
 * shown, and onResume removes it again. A ready attachment comes back with RESULT_OK. Container
 * taps and clearDraftAndClose set RESULT_CANCELED. For audioType 0, every finish also clears the
 * record named by recordUuid.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.voicerecord.AudioRecordManager;
import app.voicerecord.ui.VoiceRecordFragment;

@NBSInstrumented
public class AudioRecordActivity extends BaseActivity implements VoiceRecordFragment.RecordPanelListener, View.OnClickListener {
    public VoiceRecordFragment audioFragment;
    public TextView uploadingView;
    public View containerView;
    public NBSTraceUnit _nbs_trace;

    public boolean isProcessing = false;    // 处理中
    public boolean isStopped = false;   // 已经停止
    public boolean isUploading = false;    // 上传中
    /**
     * Read from the "audioType" extra and 0 when there are no extras. Value 4 puts the fragment in
     * photo mode, 1 lets the screen close while processing, and 0 makes finish clear the record.
     */
    public int audioType;
    /**
     * Taken from the "record_uuid" extra. finish passes it to AudioRecordManager.clearRecord when
     * audioType is 0.
     */
    public String recordUuid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AudioRecordActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        uploadingView = (TextView) findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);

        containerView = findViewById(R.id.rl_container);
        containerView.setOnClickListener(this);

        audioFragment = new VoiceRecordFragment();
        // With no extras, audioType stays 0, recordUuid stays null, and the fragment receives null
        // arguments.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            audioType = bundle.getInt("audioType");
            recordUuid = bundle.getString("record_uuid");
            if (audioType == 4) {
                audioFragment.setForPhoto(true);
            }
        }
        // Hands the whole extras bundle to the fragment, so it sees the same keys the activity
        // read above.
        audioFragment.setArguments(bundle);
        audioFragment.setRecordPanelListener(this);
        isProcessing = false;
        isStopped = false;
        isUploading = false;

        // commitAllowingStateLoss lets the add go through even after state is saved, but the
        // transaction may be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().add(R.id.rl_fragment, audioFragment).commitAllowingStateLoss();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Closing guard. For audioType 1 only an active upload blocks the tap. For any other type,
        // processing blocks it too. Example: audioType 2 with isProcessing true ignores the tap.
        if (v == containerView) {
            if (audioType == 1) {
                if (isUploading) {
                    // Calls the exit hook before returning early, so every onClickEventEnter is
                    // matched by one exit.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            } else {
                if (isProcessing || isUploading) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            }
            // Shows the floating view only when the manager exists and reports state 1 or 4.
            // onResume removes it when this screen is shown again.
            if (AudioRecordManager.getInstance() != null && (AudioRecordManager.getInstance().getState() == 4 ||
                    AudioRecordManager.getInstance().getState() == 1)) {
                AudioRecordManager.getInstance().showFloatView();
            }
            setResult(RESULT_CANCELED);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onInputToggled(boolean isRecording) {
    }

    @Override
    public void openPanel() {

    }

    @Override
    public void onRecordingStopped() {
        isStopped = true;
    }

    @Override
    public void onInputShown() {

    }

    @Override
    public void onPanelCollapsed() {
        isProcessing = false;
    }

    @Override
    public void onEditorCleared() {
        // Blocks closing for types other than 1 until onPanelCollapsed, hideUploading,
        // clearDraftAndClose or onAttachmentReady resets isProcessing.
        isProcessing = true;
        isStopped = false;
    }

    @Override
    public void onInputHidden() {

    }

    @Override
    public void hideUploading() {
        isProcessing = false;
        isUploading = false;
        uploadingView.setVisibility(View.GONE);
    }

    @Override
    public void clearDraftAndClose() {
        isProcessing = false;
        isUploading = false;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void showUploading() {
        uploadingView.setVisibility(View.VISIBLE);
        // Blocks taps and Back for every audioType until hideUploading, clearDraftAndClose or
        // onAttachmentReady clears it.
        isUploading = true;
    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        isProcessing = false;
        isUploading = false;
        uploadingView.setVisibility(View.GONE);
        // The caller reads the result from the "attachment" key. Both busy flags are cleared first
        // so the screen is no longer blocked.
        Intent data = new Intent();
        data.putExtra("attachment", attachment);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AudioRecordActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onBackPressed() {
        // Same guard as the container tap. Returning without calling super leaves the screen open.
        if (audioType == 1) {
            if (isUploading) return;
        } else {
            if (isProcessing || isUploading) return;
        }
        if (AudioRecordManager.getInstance() != null && (AudioRecordManager.getInstance().getState() == 4 || AudioRecordManager.getInstance().getState() == 1)) {
            AudioRecordManager.getInstance().showFloatView();
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AudioRecordActivity.class.getName());
        // Undoes the floating view shown when leaving through a tap or Back. It runs before
        // super.onResume.
        if (AudioRecordManager.getInstance() != null) {
            AudioRecordManager.getInstance().removeFloatView();
        }
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void finish() {
        // Every finish call in this class passes through here, including onAttachmentReady, so an
        // audioType 0 record is cleared even after a successful result.
        if (audioType == 0) {
            AudioRecordManager.clearRecord(recordUuid);
        }
        super.finish();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AudioRecordActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AudioRecordActivity.class.getName());
        super.onStop();
    }
}
