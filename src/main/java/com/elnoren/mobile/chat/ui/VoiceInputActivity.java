/*
 * Hosts a VoiceInputFragment and returns what it produces to the calling activity. A finished
 * recording comes back through sendAttachment, which packs the attachment and any recognized text
 * into a JSON string. That string is returned as the "result" extra with RESULT_OK. After
 * recreation the restored fragment gets the listener again instead of a second fragment being
 * added. The recording and uploadDone flags decide whether a cancel posts PanelStateEvent(true),
 * and onClear closes the screen without setting a result.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.json.GsonFactory;
import chat.conversation.ui.VoiceInputFragment;
import app.event.PanelStateEvent;
import app.list.KeyboardAwareActivity;

import java.io.File;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class VoiceInputActivity extends KeyboardAwareActivity {
    public NBSTraceUnit _nbs_trace;
    public boolean recording = false;
    public boolean uploadDone = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VoiceInputActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_input);

        // On a fresh start no lookup is done and a new fragment is added. After recreation the
        // fragment manager's restored instance is reused, so the container never holds two
        // recording fragments.
        VoiceInputFragment restoredFragment = savedInstanceState == null ? null
                : (VoiceInputFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (restoredFragment != null) {
            restoredFragment.setCallback(recordListener);
        } else {
            VoiceInputFragment voiceInputFragment = new VoiceInputFragment();
            Bundle args = new Bundle();
            args.putInt("type", 1);
            // Each newly added fragment gets type 1 and a new random UUID as its record id.
            args.putString("record_uuid", UUID.randomUUID().toString());
            voiceInputFragment.setArguments(args);
            voiceInputFragment.setCallback(recordListener);
            // The fragment is added when no restored one exists, using
            // commitAllowingStateLoss.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, voiceInputFragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Assigned during construction, before onCreate runs, so it is non-null when handed to the
     * fragment in either branch above.
     */
    public VoiceInputFragment.Callback2 recordListener = new VoiceInputFragment.Callback2() {
        @Override
        public void sendAttachment(Attachment attachment, String recognize) {
            // The flags are set before the try block, so they change even if building the JSON
            // fails.
            recording = false;
            uploadDone = true;

            // The attachment is serialized with the app's Gson and nested under "attachment", and
            // recognized text goes under "speechRecText". Each key is left out when its value is
            // null or empty, so both missing gives "{}". If a JSONException occurs, it is printed
            // and the activity stays open with no result set.
            JSONObject jsonObject = new JSONObject();
            try {
                if (attachment != null) {
                    Gson gson = GsonFactory.createGson();
                    jsonObject.put("attachment", new JSONObject(NBSGsonInstrumentation.toJson(gson, attachment)));
                }
                if (!TextUtils.isEmpty(recognize)) {
                    jsonObject.put("speechRecText", recognize);
                }
                Intent result = new Intent();
                result.putExtra("result", NBSJSONObjectInstrumentation.toString(jsonObject));
                setResult(RESULT_OK, result);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setVoiceMode(boolean show) {

        }

        @Override
        public void onSwitchToEdit() {
            recording = false;
        }

        @Override
        public void onRecordCancel() {
            // 录音中且尚未上传完成时通知面板
            if (recording && !uploadDone) {
                EventBus.getDefault().post(new PanelStateEvent(true));
            }
        }

        @Override
        public void onRecordingStart() {
            recording = false;
        }

        @Override
        public void onRecordingPause() {
            // This is the only place recording becomes true; onSwitchToEdit, onRecordingStart,
            // sendAttachment and onClear all reset it to false.
            recording = true;
        }

        @Override
        public void onRecordingResume() {

        }

        @Override
        public void onRecordFinish() {

        }

        @Override
        public void sendVoice(int duration, File file, String uuid, long size) {

        }

        @Override
        public void onClear() {
            // Both flags are cleared and the activity finishes without calling setResult, so the
            // caller receives the default RESULT_CANCELED with no data.
            recording = false;
            uploadDone = false;
            finish();
        }

        @Override
        public void setRecordingVisible(boolean isVisible) {

        }

        @Override
        public void onCancelAll() {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VoiceInputActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VoiceInputActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(VoiceInputActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VoiceInputActivity.class.getName());
        super.onStop();
    }
}
