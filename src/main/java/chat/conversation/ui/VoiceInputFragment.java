/*
 * Drives a voice-input panel where taps on a mic start, pause and resume a shared
 * AudioRecordManager recording. In every mode except voice-only, the captured audio is also
 * streamed into SpeechHelper so a live transcript builds up in the text view. Recorder callbacks
 * for start, pause, elapsed time, audio level and finished attachments come back into this
 * fragment, which redraws its views from the recorder's state code and passes outcomes to a
 * Callback2 host. A send either hands a recorded file plus text to sendVoice or, for replies,
 * submits the recording or the text to the recorder side, which returns through onAttachmentReady.
 * recordUuid marks this fragment's ownership of the recorder and is renewed on every reset, and
 * EventBus events can remove the float view or submit directly. Arguments are read and the bus is
 * registered in onActivityCreated, so view updates that depend on mode or owner only make sense
 * after that point.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.VoiceInputEditActivity;
import com.elnoren.mobile.chat.widget.RecordTextView;
import com.elnoren.mobile.chat.widget.VoiceLevelView;
import com.gartetor.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.voicerecord.AudioRecordManager;
import app.core.base.util.DisplayUtils;
import app.chat.popup.VoiceRecordModePopup;
import app.note.event.EditorEvent;
import app.image3.PreferenceUtils;
import app.event.PanelStateEvent;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.speech.SpeechHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class VoiceInputFragment extends BaseFragment
        implements View.OnClickListener, AudioRecordManager.RecordListener, AudioRecordManager.AudioDataListener {
    /**
     * Request code for the text editor activity; onActivityResult copies the edited text back and
     * may trigger a send.
     */
    public static final int REQUEST_EDIT_CONTENT = 101;
    /**
     * Request code passed to checkPermissionAndRecord; onActivityResult uses it to start recording
     * once drawing overlays is allowed on Android M and later.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 118;

    public NBSTraceUnit traceUnit;
    public FragmentActivity activity;
    public View container;
    public View closeButton;
    public TextView clearButton;
    public TextView sendButton;
    public TextView cancelTip;
    public TextView recordTip;
    public TextView modeButton;
    public TextView timeText;
    public View recordButtonContainer;
    public VoiceLevelView voiceLevelView;
    public ImageView recordIcon;
    public RecordTextView recordText;
    public View buttonLayout;
    /**
     * Last elapsed time in milliseconds reported by onTimeUpdate; sendRecordedFile reports at
     * least 1000 of it.
     */
    public long duration;
    public Callback2 callback;
    public int inputMode; // 0:语音+文字 1:仅语音 2:仅文字
    /**
     * 1 marks a reply request, which relabels the buttons, keeps its own saved mode key and sends
     * through the recorder's submission instead of a file.
     */
    public int requestType;
    /**
     * Formats elapsed milliseconds as a duration only after onActivityCreated sets its zone to
     * UTC; formatDuration swaps the pattern on each call.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    /**
     * Owner id handed to AudioRecordManager and to isBlockedByOtherRecord; resetRecording releases
     * it and makes a new one.
     */
    public String recordUuid;
    /**
     * Whether speech recognition should keep restarting; only beginRecognition sets it and only
     * stopRecognition clears it.
     */
    public boolean recording = false;
    public Handler handler = new Handler();
    /**
     * Recognized text gathered across recognition sessions; resetRecording and an edited result
     * replace the builder rather than clearing it.
     */
    public StringBuilder resultBuilder = new StringBuilder();
    /**
     * Set at the end of onActivityCreated so onHiddenChanged does not redraw before the mode and
     * owner id are ready.
     */
    public boolean viewReady = false;

    public VoiceInputFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(VoiceInputFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(VoiceInputFragment.class.getName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for the recognizer, recorder creation and dp conversions, which run from
        // callbacks after attach.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(VoiceInputFragment.class.getName(),
                "com.elnoren.mobile.chat.ui.VoiceInputFragment", container);
        View view = inflater.inflate(com.elnoren.mobile.R.layout.layout_voice_input, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(VoiceInputFragment.class.getName(),
                "com.elnoren.mobile.chat.ui.VoiceInputFragment");
        return view;
    }

    /**
     * Binds the views and sends every button's taps to onClick; recordText also scrolls so a long
     * transcript stays readable, while updateRecordButtonState later decides whether its taps
     * count.
     */
    private void initView(View view) {
        container = view.findViewById(com.elnoren.mobile.R.id.vg_container);
        closeButton = view.findViewById(com.elnoren.mobile.R.id.vg_close_btn);
        clearButton = view.findViewById(com.elnoren.mobile.R.id.tv_clear_btn);
        sendButton = view.findViewById(com.elnoren.mobile.R.id.tv_send_btn);
        cancelTip = view.findViewById(com.elnoren.mobile.R.id.tv_cancel_tip);
        recordTip = view.findViewById(com.elnoren.mobile.R.id.tv_record_tip);
        modeButton = view.findViewById(com.elnoren.mobile.R.id.tv_record_mode);
        timeText = view.findViewById(R.id.tv_time);
        recordButtonContainer = view.findViewById(com.elnoren.mobile.R.id.vg_record_btn);
        voiceLevelView = view.findViewById(com.elnoren.mobile.R.id.view_voice_level);
        recordIcon = view.findViewById(com.elnoren.mobile.R.id.iv_record_btn);
        recordText = view.findViewById(com.elnoren.mobile.R.id.tv_record_text);
        buttonLayout = view.findViewById(com.elnoren.mobile.R.id.ll_button);

        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        recordText.setOnClickListener(this);
        recordText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments may be absent; requestType then stays 0 and a fresh owner id is made below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            requestType = bundle.getInt("type");
            recordUuid = bundle.getString("record_uuid");
        }
        // A reply relabels the two buttons and reads its mode from a separate key, so reply and
        // normal input remember their modes independently.
        if (requestType == 1) {
            // reply
            clearButton.setText(getString(com.elnoren.mobile.R.string.record_delete));
            sendButton.setText(getString(com.elnoren.mobile.R.string.record_upload));
            inputMode = PreferenceUtils.getInt(getContext(), "voice_input_mode_reply", 0);
        } else {
            inputMode = PreferenceUtils.getInt(getContext(), "voice_input_mode", 0);
        }
        // An empty or missing record_uuid gets a random one, so the fragment always has an owner
        // id before its first recording.
        if (StringUtils3.isEmpty(recordUuid)) {
            recordUuid = UUID.randomUUID().toString();
        }
        // UTC keeps the date formatter from adding a local offset, so 65000 ms prints as 01:05
        // rather than a shifted clock time.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Registration here pairs with unregister in onDestroy; the @Subscribe methods only
        // receive events in between.
        EventBus.getDefault().register(this);
        // Draws the mode label and then the state-based views, so the panel matches the saved mode
        // before it becomes visible.
        updateInputModeUi();
        viewReady = true;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(VoiceInputFragment.class.getName(),
                "com.elnoren.mobile.chat.ui.VoiceInputFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(VoiceInputFragment.class.getName(),
                "com.elnoren.mobile.chat.ui.VoiceInputFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, VoiceInputFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(VoiceInputFragment.class.getName(),
                "com.elnoren.mobile.chat.ui.VoiceInputFragment");
        // Redraws from the recorder's current state, which may have changed while the fragment was
        // paused.
        updateRecordViews();
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(VoiceInputFragment.class.getName(),
                "com.elnoren.mobile.chat.ui.VoiceInputFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(VoiceInputFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases this fragment's ownership and clears the transcript before the bus registration
        // is dropped.
        resetRecording();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Views are only refreshed on becoming visible again, and only once onActivityCreated has
        // finished.
        if (viewReady && !hidden) {
            updateRecordViews();
        }
    }

    /**
     * Values under one second become one second, so 0 or 400 shows 00:01. Under an hour uses
     * mm:ss, so 65000 gives 01:05; an hour or more uses H:mm:ss, so 3725000 gives 1:02:05.
     */
    private String formatDuration(long durationMillis) {
        if (durationMillis < 1000) {
            durationMillis = 1000;
        }
        String formatted;
        if (durationMillis >= 3600 * 1000) {
            // 小时
            timeFormat.applyPattern("H:mm:ss");
            formatted = timeFormat.format(durationMillis);
        } else {
            // 分钟
            timeFormat.applyPattern("mm:ss");
            formatted = timeFormat.format(durationMillis);
        }
        return formatted;
    }

    /**
     * Starts one SpeechHelper session whose audio is fed by onAudioData. When a session's last
     * result arrives while recording is still true, that session is stopped and a new one begun,
     * so transcription continues for the whole recording.
     */
    private void beginRecognition() {
        recording = true;
        SpeechHelper.getInstance().beginRecognition(activity, new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] bytes) {

            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                if (recognizerResult == null) {
                    return;
                }
                // Results that arrive after the activity is destroyed are dropped so no view is
                // touched.
                if (CommonUtils2.isActivityDestroyed(activity)) {
                    return;
                }
                // Each result is appended to the shared buffer and shown incrementally, even after
                // recording was set false.
                resultBuilder.append(recognizerResult.getResultString());
                displayResultText(true);
                if (isLast) {
                    if (recording) {
                        SpeechHelper.getInstance().stop();
                        beginRecognition();
                    } else {
                        SpeechHelper.getInstance().stop();
                    }
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                if (recording) {
                    // Error code 11201 ends recognition and shows a toast; any other error while
                    // recording restarts the session, and errors after stopping just stop it.
                    if (speechError.getErrorCode() == 11201) {
                        stopRecognition();
                        ToastUtils2.showToast(activity, "使用次数已达上限，暂时无法识别");
                    } else {
                        SpeechHelper.getInstance().stop();
                        beginRecognition();
                    }
                } else {
                    SpeechHelper.getInstance().stop();
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

            }
        });
    }

    /**
     * Clearing the flag first keeps onResult and onError from restarting a session. 300 ms later
     * the whole buffer is redrawn without appending, so it also shows any result that onResult
     * added after the stop.
     */
    private void stopRecognition() {
        recording = false;
        SpeechHelper.getInstance().stop();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                displayResultText(false);
            }
        }, 300);
    }

    /**
     * Sets the mode label; the text view's visibility here is provisional, since updateRecordViews
     * then sets it again from the recorder state, for example hiding it while idle.
     */
    private void updateInputModeUi() {
        if (inputMode == 0) {
            modeButton.setText(activity.getString(com.elnoren.mobile.R.string.voice_input_send_both));
            recordText.setVisibility(View.VISIBLE);
        } else if (inputMode == 1) {
            modeButton.setText(activity.getString(com.elnoren.mobile.R.string.voice_input_send_voice));
            recordText.setVisibility(View.GONE);
        } else {
            modeButton.setText(activity.getString(com.elnoren.mobile.R.string.voice_input_send_text));
            recordText.setVisibility(View.VISIBLE);
        }
        updateRecordViews();
    }

    /**
     * With no recorder the panel is drawn as idle and the timer reads 00:01, since formatDuration
     * raises 0 to one second. State codes other than 0, 1 and 4 leave every visibility as it was
     * and only update the time text.
     */
    private void updateRecordViews() {
        if (!isAdded()) return;
        // 0: idle, 1: recording, 4: paused
        int state = 0;
        if (AudioRecordManager.getInstance() != null) {
            state = AudioRecordManager.getInstance().getState();
        }
        String time;
        if (AudioRecordManager.getInstance() == null) {
            time = formatDuration(0);
        } else {
            time = formatDuration(AudioRecordManager.getInstance().getElapsedTime());
        }
        timeText.setText(time);
        if (state == 0) {
            buttonLayout.setVisibility(View.GONE);
            voiceLevelView.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            modeButton.setVisibility(View.VISIBLE);
            recordTip.setVisibility(View.VISIBLE);
            recordTip.setText("点击开始录音");
            recordText.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            recordIcon.setImageResource(com.elnoren.mobile.R.drawable.voice_icon_mic_2);
            recordIcon.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_voice_btn_0099ff);
        } else if (state == 1) {
            buttonLayout.setVisibility(View.GONE);
            voiceLevelView.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) timeText.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(activity, 25);
            modeButton.setVisibility(View.GONE);
            recordTip.setVisibility(View.GONE);
            // Voice-only mode hides the transcript in both recording and paused states; the other
            // two modes show it.
            if (inputMode == 1) {
                recordText.setVisibility(View.GONE);
            } else {
                recordText.setVisibility(View.VISIBLE);
            }
            closeButton.setVisibility(View.GONE);
            recordIcon.setImageResource(com.elnoren.mobile.R.drawable.voice_icon_mic_2);
            recordIcon.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_voice_btn_0099ff);
        } else if (state == 4) {
            buttonLayout.setVisibility(View.VISIBLE);
            voiceLevelView.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) timeText.getLayoutParams()).bottomMargin = DisplayUtils.dpToPx(activity, 60);
            modeButton.setVisibility(View.GONE);
            recordTip.setVisibility(View.VISIBLE);
            recordTip.setText("点击继续录音");
            if (inputMode == 1) {
                recordText.setVisibility(View.GONE);
            } else {
                recordText.setVisibility(View.VISIBLE);
            }
            closeButton.setVisibility(View.GONE);
            recordIcon.setImageResource(com.elnoren.mobile.R.drawable.voice_icon_stop);
            recordIcon.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_voice_btn_fa5150);
        }
        updateRecordButtonState();
    }

    /**
     * Sizes the container from the same state code: 250 dp when idle or voice-only, 330 dp when a
     * transcript is shown. Only the paused state with a transcript makes recordText tappable,
     * which opens the editor through onClick. The host is told whether a recording is in progress;
     * without layout params nothing changes.
     */
    private void updateRecordButtonState() {
        int state = 0;
        if (AudioRecordManager.getInstance() != null) {
            state = AudioRecordManager.getInstance().getState();
        }
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (lp == null) return;
        if (state == 0) {
            recordText.setHint("");
            recordText.setOnClickListener(null);
            lp.height = DisplayUtils.dpToPx(activity, 250);
            if (callback != null) {
                callback.setRecordingVisible(false);
            }
        } else if (state == 1) {
            if (inputMode == 1) {
                lp.height = DisplayUtils.dpToPx(activity, 250);
                if (callback != null) {
                    callback.setRecordingVisible(true);
                }
            } else {
                recordText.setHint(R.string.please_speak);
                recordText.setOnClickListener(null);
                lp.height = DisplayUtils.dpToPx(activity, 330);
                if (callback != null) {
                    callback.setRecordingVisible(true);
                }
            }
        } else if (state == 4) {
            if (inputMode == 1) {
                lp.height = DisplayUtils.dpToPx(activity, 250);
                if (callback != null) {
                    callback.setRecordingVisible(true);
                }
            } else {
                recordText.setHint(R.string.please_speak);
                recordText.setOnClickListener(this);
                lp.height = DisplayUtils.dpToPx(activity, 330);
                if (callback != null) {
                    callback.setRecordingVisible(true);
                }
            }
        }
    }

    /**
     * Ownership is released under the old id before a new one is made, so the next recording
     * starts under a fresh owner with zero duration and an empty transcript.
     */
    private void resetRecording() {
        AudioRecordManager.onOwnerStopped(recordUuid);
        recordUuid = UUID.randomUUID().toString();
        duration = 0;
        resultBuilder = new StringBuilder();
        displayResultText(false);
    }

    /**
     * Does nothing when no recorder exists, which handleCloseRequest covers itself. A running
     * recording is stopped before the host clears and the fragment resets.
     */
    private void handleClearRequest() {
        if (AudioRecordManager.getInstance() == null) {
            return;
        }
        int state = AudioRecordManager.getInstance().getState();
        if (state == 1) {
            AudioRecordManager.getInstance().stopRecording();
        }
        if (callback != null) {
            callback.onClear();
        }
        resetRecording();
    }

    private void handleCloseRequest() {
        if (AudioRecordManager.getInstance() == null) {
            if (callback != null) {
                callback.onClear();
            }
            resetRecording();
        } else {
            handleClearRequest();
        }
    }

    /**
     * state is read before stopping, so a tap in state 1 stops the recording but matches no branch
     * below and sends nothing on that tap. Idle asks the host to switch to editing, and state 2 or
     * 4 sends.
     */
    private void sendRecording() {
        if (AudioRecordManager.getInstance() == null) {
            return;
        }
        int state = AudioRecordManager.getInstance().getState();
        if (state == 1) {
            AudioRecordManager.getInstance().stopRecording();
        }
        if (state == 0) {
            if (callback != null) {
                callback.onSwitchToEdit();
            }
        } else if (state == 2 || state == 4) {
            if (requestType == 1) {
                // 回复
                if (inputMode == 2) {
                    // 纯文本发送
                    if (StringUtils3.isEmpty(recordText.getText().toString())) {
                        handleCloseRequest();
                    } else {
                        onAttachmentReady((Attachment) null);
                    }
                } else {
                    // Reply modes that include voice hand the recording to the recorder's
                    // submission.
                    AudioRecordManager.getInstance().submitRecording();
                }
            } else {
                // Without a ready output file, the segments are united asynchronously and sent
                // from the callback; otherwise the file is sent at once.
                File file = AudioRecordManager.getInstance().getOutputFile();
                if (file == null) {
                    AudioRecordManager.getInstance().uniteFiles(true, new AudioRecordManager.FileCallback() {
                        @Override
                        public void onReady(File file) {
                            sendRecordedFile(file);
                        }
                    });
                } else {
                    sendRecordedFile(file);
                }
            }
        }
    }

    /**
     * Nothing happens and nothing is reset when no host is set. An empty transcript becomes null,
     * and text-only mode with no text closes instead of sending. Duration is raised to at least
     * 1000, so 400 ms is reported as 1000.
     */
    private void sendRecordedFile(File file) {
        if (callback != null) {
            String text = recordText.getText().toString();
            if (StringUtils3.isEmpty(text)) {
                text = null;
            }
            if (inputMode == 2 && text == null) {
                handleCloseRequest();
            } else {
                callback.sendVoice(inputMode, file, text, duration < 1000 ? 1000 : duration);
                resetRecording();
            }
        }
    }

    /**
     * A true result from isBlockedByOtherRecord(activity, uuid) makes the tap do nothing; onClick
     * applies the same guard.
     */
    private void toggleRecording() {
        if (AudioRecordManager.isBlockedByOtherRecord(getActivity(), recordUuid)) {
            return;
        }
        // The first tap creates the shared recorder, configures it and records this fragment's id
        // as owner.
        if (AudioRecordManager.getInstance() == null) {
            AudioRecordManager.create(activity);
            AudioRecordManager.getInstance().setAttachMode(false);
            AudioRecordManager.getInstance().setMode(0);
            AudioRecordManager.getInstance().setSourceUrl((String) null);
            AudioRecordManager.setOwner(recordUuid);
        }
        // Listeners are set on every tap, so this fragment gets callbacks even from a recorder it
        // did not create.
        AudioRecordManager.getInstance().setDataListener(this);
        AudioRecordManager.getInstance().setRecordListener(this);
        int state = AudioRecordManager.getInstance().getState();
        // State 1 stops; 0 or 4 start or continue after the permission check; any other state
        // ignores the tap.
        if (state == 1) {
            AudioRecordManager.getInstance().stopRecording();
        } else if (state == 0 || state == 4) {
            // If the overlay permission has to be requested, the result returns through
            // onActivityResult with REQUEST_OVERLAY_PERMISSION, which starts recording there.
            AudioRecordManager.getInstance().checkPermissionAndRecord(this, true, REQUEST_OVERLAY_PERMISSION, new AudioRecordManager.ResultCallback2() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        AudioRecordManager.getInstance().startRecord(true);
                    }
                }
            });
        }
    }

    /**
     * The chosen mode is stored under the key matching requestType, then the label and state views
     * are redrawn.
     */
    private void showModePicker() {
        VoiceRecordModePopup popup = new VoiceRecordModePopup(getContext(), inputMode);
        popup.setListener(new VoiceRecordModePopup.OnModeSelectListener() {
            @Override
            public void onModeSelected(int mode) {
                inputMode = mode;
                if (requestType == 1) {
                    PreferenceUtils.putInt(getContext(), "voice_input_mode_reply", mode);
                } else {
                    PreferenceUtils.putInt(getContext(), "voice_input_mode", mode);
                }
                updateInputModeUi();
            }
        });
        popup.showAtLocation(recordIcon, Gravity.BOTTOM, 0, 0);
    }

    private void displayResultText(boolean append) {
        recordText.setContent(resultBuilder, append);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every click is ignored while the isBlockedByOtherRecord check returns true or while an
        // upload is in progress, so the recording cannot change during a send.
        if (AudioRecordManager.isBlockedByOtherRecord(getActivity(), recordUuid)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().isSending()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // The tapped view picks the action; recordText taps arrive only while a listener is
        // attached to it.
        if (v == sendButton) {
            sendRecording();
        } else if (v == clearButton) {
            handleClearRequest();
        } else if (v == recordIcon) {
            toggleRecording();
        } else if (v == modeButton) {
            showModePicker();
        } else if (v == recordText) {
            Intent intent = new Intent(getContext(), VoiceInputEditActivity.class);
            // The editor receives the current transcript, and its result comes back in
            // onActivityResult under REQUEST_EDIT_CONTENT.
            intent.putExtra("editContent", recordText.getText().toString());
            startActivityForResult(intent, REQUEST_EDIT_CONTENT);
        } else if (v == closeButton) {
            handleCloseRequest();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onRecordFinish() {

    }

    /**
     * Reached from the recorder, or directly with null for a text-only reply; the host gets the
     * attachment plus the current text, and then the state resets for the next recording.
     */
    @Override
    public void onAttachmentReady(Attachment att) {
        AudioRecordManager.onOwnerStopped(recordUuid);
        if (callback != null) {
            callback.sendAttachment(att, recordText.getText().toString());
        }
        resetRecording();
    }

    @Override
    public void onUploadFailed() {
        // A failed upload is reported to the host as a cancelled recording.
        if (callback != null) {
            callback.onRecordCancel();
        }
    }

    @Override
    public void onUploadStart() {
        // The start of an upload is reported to the host as a pause.
        if (callback != null) {
            callback.onRecordingPause();
        }
    }

    @Override
    public void onRecordFinished() {

    }

    @Override
    public void onRecordReset() {

    }

    /**
     * A pause ends transcription and redraws the panel in its paused layout.
     */
    @Override
    public void onRecordPaused() {
        stopRecognition();
        updateRecordViews();
    }

    @Override
    public void onStartRequested() {
        // A start request from the recorder is forwarded to the host's onRecordFinish.
        if (callback != null) {
            callback.onRecordFinish();
        }
    }

    @Override
    public void onError(Throwable e) {
        // Recorder errors end transcription but leave the views and recorder state as they are.
        stopRecognition();
    }

    @Override
    public void onRecordStart() {
        // Skips everything when the fragment is detached. Voice-only mode records without starting
        // recognition.
        if (!isAdded()) return;
        if (callback != null) {
            callback.onRecordingStart();
        }
        if (inputMode != 1) {
            beginRecognition();
        }
        updateRecordViews();
    }

    @Override
    public void onTimeUpdate(long duration) {
        // Stored for sendRecordedFile as well as shown.
        this.duration = duration;
        String time = formatDuration(duration);
        timeText.setText(time);
    }

    @Override
    public void onAudioData(byte[] data, double level) {
        // The level meter always updates; audio reaches the recognizer only outside voice-only
        // mode and while recognition is active.
        voiceLevelView.setLevel(level);
        if (inputMode != 1 && recording) {
            SpeechHelper.getInstance().writeAudio(data);
        }
    }

    @Override
    public void onFloatClicked() {

    }

    @Override
    public void onCancelUpload() {
        if (callback != null) {
            callback.onCancelAll();
        }
    }

    @Subscribe
    public void showFloatView(PanelStateEvent event) {
        // An open panel removes the float view; otherwise the float view is shown if it is not
        // already up.
        if (event.isOpen() && AudioRecordManager.getInstance() != null) {
            AudioRecordManager.getInstance().removeFloatView();
        } else if (!AudioRecordManager.isFloatShown() && AudioRecordManager.getInstance() != null) {
            AudioRecordManager.getInstance().showFloatView();
        }
    }

    @Subscribe
    public void directUpload(EditorEvent event) {
        // Ignored without a recorder. A running recording is stopped first, then submitted or
        // attached depending on the event.
        if (AudioRecordManager.getInstance() == null) return;
        int state = AudioRecordManager.getInstance().getState();
        AudioRecordManager.getInstance().removeFloatView();
        if (state == 1) {
            AudioRecordManager.getInstance().stopRecording();
        }
        if (event.isUpload()) {
            AudioRecordManager.getInstance().submitRecording();
        } else {
            AudioRecordManager.getInstance().attachIfReady();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-empty edited text replaces the whole transcript; the sendVoice flag then sends as if
        // the send button were tapped.
        if (requestCode == REQUEST_EDIT_CONTENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String editContent = data.getStringExtra("editContent");
                if (!StringUtils3.isEmpty(editContent)) {
                    resultBuilder = new StringBuilder();
                    resultBuilder.append(editContent);
                    displayResultText(false);
                }
                if (data.getBooleanExtra("sendVoice", false)) {
                    sendRecording();
                }
            }
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // Below Android M the overlay result is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    AudioRecordManager.getInstance().startRecord(true);
                } else {
                    // When the permission is denied, a recorder with no active recording is
                    // released and a toast is shown.
                    if (!AudioRecordManager.isRecordActive()) {
                        AudioRecordManager.releaseInstance();
                    }
                    Toast.makeText(getActivity(), getString(com.elnoren.mobile.R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Host hooks: sendVoice and sendAttachment carry finished output, and the rest report
     * recording and panel changes. Every call site in the fragment checks callback for null first,
     * so a fragment without a host drops these events.
     */
    public interface Callback2 {
        void sendVoice(int responseMode, File file, String text, long duration);

        void sendAttachment(Attachment att, String text);

        void setVoiceMode(boolean isRecord);

        void setRecordingVisible(boolean visible);

        void onRecordingStart();

        void onRecordingPause();

        void onRecordingResume();

        void onClear();

        void onRecordFinish();

        void onSwitchToEdit();

        void onRecordCancel();

        void onCancelAll();
    }
}
