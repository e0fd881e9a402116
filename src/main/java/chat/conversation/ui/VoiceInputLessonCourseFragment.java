/*
 * Runs a voice-input screen that records speech, stops the recording when a five-second countdown
 * runs out, and sends the buffered audio to a speech recognizer. Recognized text such as 给xx加5分 is
 * turned into a contact and a score. The shared AudioRecordManager singleton does the recording
 * and reports back through the two listener interfaces, and every audio chunk is kept in
 * audioChunks. When the countdown ends, uploadRecording stops the recorder and hands a copy of the
 * chunks to startRecognition. Partial recognizer strings collect in resultBuilder; parseResult
 * splits the text with a regular expression, and dealRecData looks the name up by pinyin on a
 * background thread before showing the result panel. recordUuid marks this screen as the
 * recorder's owner and is replaced on every reset.
 */
package chat.conversation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.VoiceLevelView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.gartetor.widget.CircleImageView;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.voicerecord.AudioRecordManager;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.contacts.dao.ContactPersonInfoDao;
import app.mobile.main.chat.util.ChineseTextUtil;
import app.note.event.EditorEvent;
import app.mobile.main.floating.FloatViewEvent;
import app.speech.SpeechHelper;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements both recorder listener interfaces, so one instance receives the state events and the
 * raw audio; toggleRecording attaches it to the recorder on every press.
 */
@NBSInstrumented
public class VoiceInputLessonCourseFragment extends BaseFragment implements View.OnClickListener
        , AudioRecordManager.RecordListener, AudioRecordManager.AudioDataListener {

    public NBSTraceUnit traceUnit;
    /**
     * Cached in onAttach. The recognizer, the contact lookup and the avatar loader use this
     * reference rather than calling getActivity() again.
     */
    public FragmentActivity activity;
    public CToolbar toolbar;

    public int type;
    /**
     * May be null; every call made on it in this class is guarded by a null check.
     */
    public VoiceInputCallback callback;
    public View containerView;
    public LinearLayout recognizeLayout;
    public LinearLayout resultLayout;
    public LinearLayout buttonLayout;
    public TextView resultView;
    public TextView resultText;
    public CircleImageView avatarView;
    public TextView recResultText;
    public TextView cancelText;
    public TextView okText;
    public TextView timeText;
    public TextView introText;
    public TextView retryText;
    public View recordBtnView;

    public VoiceLevelView voiceLevelView;
    public ImageView recordButton;

    public int mode;
    /**
     * Latest duration reported by onTimeUpdate; resetState sets it back to 0.
     */
    public long time;
    /**
     * Owner id passed to AudioRecordManager. It comes from the record_uuid argument or is
     * generated, and every resetState replaces it with a fresh random UUID, so ownership checks
     * after a reset use the new value.
     */
    public String recordUuid;
    /**
     * True from startRecognition until releaseRecognizer runs; onError reads it to decide whether
     * the usage-limit toast applies.
     */
    public boolean speaking = false;
    /**
     * Set after each lookup, to null when no contact matched; the OK button does nothing while it
     * is null.
     */
    public ContactPersonInfo contactPerson;

    /**
     * Collects partial recognizer strings until the last one arrives. It is replaced with a new
     * builder after parsing, after an error and on cancel, so text from two sessions never mixes.
     */
    public StringBuilder resultBuilder = new StringBuilder();
    /**
     * Set at the end of onActivityCreated; onHiddenChanged ignores calls that arrive before setup
     * has finished.
     */
    public boolean created = false;
    /**
     * Raw audio from onAudioData in arrival order. resetState clears it, which is why
     * uploadRecording copies it before resetting.
     */
    public ArrayList<byte[]> audioChunks = new ArrayList<>();
    /**
     * Seconds left before the recording is stopped and sent; every start, retry and reset puts it
     * back to 5.
     */
    public int countdown = 5;

    public static final int MSG_COUNTDOWN = 119;
    /**
     * Ticks once per second while recording, on the Looper of the thread that constructs the
     * fragment. Example: onRecordStart posts the first tick after 1 s, and the ticks move
     * countdown 5 to 4, 3, 2, 1, showing "4s" down to "1s". The fifth tick, about 5 s after the
     * start, brings it to 0, hides the timer and calls uploadRecording. Each tick schedules the
     * next one, so removing MSG_COUNTDOWN ends the chain.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_COUNTDOWN) {
                countdown = countdown - 1;
                // Using <= 0 means a value already at zero ends the countdown at -1 instead of
                // ticking on.
                if (countdown <= 0) {
                    // Drops any other queued tick, so uploadRecording runs only once for this
                    // countdown.
                    countdownHandler.removeMessages(MSG_COUNTDOWN);
                    timeText.setVisibility(View.GONE);
                    uploadRecording();
                } else {
                    timeText.setText(countdown + "s");
                    timeText.setVisibility(View.VISIBLE);
                    countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }
            }
        }
    };

    public void setCallback(VoiceInputCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(VoiceInputLessonCourseFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(VoiceInputLessonCourseFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(VoiceInputLessonCourseFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(VoiceInputLessonCourseFragment.class.getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(VoiceInputLessonCourseFragment.class.getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment");
    }

    @Override
    public void onRecordStopped() {

    }

    @Override
    public void onError(Throwable error) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(VoiceInputLessonCourseFragment.class.getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment", container);
        View view = inflater.inflate(com.elnoren.mobile.R.layout.layout_voice_input_lesson_course, container, false);
        // Binds every view before onActivityCreated calls refreshView, which reads them.
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(VoiceInputLessonCourseFragment.class.getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, VoiceInputLessonCourseFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are optional. With no record_uuid, or an empty one, a random UUID makes this
        // instance a distinct recorder owner.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            recordUuid = bundle.getString("record_uuid");
        }
        if (StringUtils3.isEmpty(recordUuid)) {
            recordUuid = UUID.randomUUID().toString();
        }

        // Registered here and unregistered in onDestroy; the two @Subscribe methods receive events
        // only between those two points.
        EventBus.getDefault().register(this);
        refreshView();
        created = true;
    }

    @Override
    public void onDestroy() {
        // Stops this screen's recording and any recognition session before the fragment goes away.
        // cancelRecording resets state even when no recorder exists.
        cancelRecording();
        releaseRecognizer();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removing pending ticks here keeps the countdown handler from touching timeText after the
        // view is gone. It also drops buffered audio and issues a new recordUuid.
        resetState();
        super.onDestroyView();
    }

    private void refreshView() {
        updateButtons();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!created) {
            return;
        }

        // Refreshes only when the fragment becomes visible; hiding it leaves the controls as they
        // are.
        if (!hidden) {
            updateButtons();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(VoiceInputLessonCourseFragment.class.getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment");
        // Brings the controls in line with the shared recorder, whose state can change while this
        // screen is not in the foreground.
        updateButtons();
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(VoiceInputLessonCourseFragment.class.getName(), "com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseFragment");
    }

    @Subscribe
    public void directUpload(EditorEvent event) {
        if (AudioRecordManager.getInstance() == null) {
            return;
        }
    }

    @Subscribe
    public void showFloatView(FloatViewEvent event) {
        // Shows the recorder's floating window when the event asks for it. Otherwise it hides the
        // window unless the manager reports that it is to be kept. Both branches do nothing when
        // no recorder instance exists.
        if (event.isShow() && AudioRecordManager.getInstance() != null) {
            AudioRecordManager.getInstance().showFloatWindow();
        } else if (!AudioRecordManager.isFloatWindowKept() && AudioRecordManager.getInstance() != null) {
            AudioRecordManager.getInstance().hideFloatWindow();
        }
    }

    private void initView(View rootView) {
        toolbar = rootView.findViewById(com.elnoren.mobile.R.id.toolBar);
        containerView = rootView.findViewById(com.elnoren.mobile.R.id.vg_container);
        recognizeLayout = rootView.findViewById(com.elnoren.mobile.R.id.ll_recognize);
        resultLayout = rootView.findViewById(com.elnoren.mobile.R.id.ll_recResult);
        // The result panel starts hidden; parseResult and dealRecData switch between it and
        // recognizeLayout.
        resultLayout.setVisibility(View.GONE);
        buttonLayout = rootView.findViewById(com.elnoren.mobile.R.id.ll_button);
        resultView = rootView.findViewById(com.elnoren.mobile.R.id.tv_result);
        resultText = rootView.findViewById(com.elnoren.mobile.R.id.tv_reResult);
        avatarView = rootView.findViewById(com.elnoren.mobile.R.id.ivAvatar);
        recResultText = rootView.findViewById(com.elnoren.mobile.R.id.tv_recResult);
        cancelText = rootView.findViewById(com.elnoren.mobile.R.id.tv_cancel);
        okText = rootView.findViewById(com.elnoren.mobile.R.id.tv_ok);
        timeText = rootView.findViewById(R.id.tv_time);
        introText = rootView.findViewById(com.elnoren.mobile.R.id.tv_introduce);
        retryText = rootView.findViewById(com.elnoren.mobile.R.id.tv_retry);
        recordBtnView = rootView.findViewById(com.elnoren.mobile.R.id.vg_record_btn);
        voiceLevelView = rootView.findViewById(com.elnoren.mobile.R.id.view_voice_level);
        recordButton = rootView.findViewById(com.elnoren.mobile.R.id.iv_record_btn);
        // One listener, onClick, handles all four buttons by comparing the clicked view.
        recordButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
        toolbar.setTitle("语音输入");
        // Only the left action is handled, and it closes the host activity.
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                if (v == toolbar.getLeftAction()) {
                    getActivity().finish();
                }
            }
        });
    }


    private void updateButtons() {
        // Skips when the fragment is detached, because recorder callbacks such as onRecordPaused
        // can call this at any time.
        if (!isAdded()) {
            return;
        }
        // A missing recorder counts as state 0. States 0, 1 and 4 use the same mic icon and
        // background and differ only in whether the level meter and timer are shown; any other
        // state leaves the views unchanged.
        int state = AudioRecordManager.getInstance() != null ? AudioRecordManager.getInstance().getState() : 0;
        if (state == 0) {
            voiceLevelView.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            recordButton.setImageResource(com.elnoren.mobile.R.drawable.voice_icon_mic_2);
            recordButton.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_voice_btn_0099ff);
        } else if (state == 1) {
            voiceLevelView.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            recordButton.setImageResource(com.elnoren.mobile.R.drawable.voice_icon_mic_2);
            recordButton.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_voice_btn_0099ff);
        } else if (state == 4) {
            voiceLevelView.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            recordButton.setImageResource(com.elnoren.mobile.R.drawable.voice_icon_mic_2);
            recordButton.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_voice_btn_0099ff);
        }
    }

    /**
     * Every click is ignored while isOtherRecordActive returns true for this uuid or the recorder is
     * sending. The instrumentation exit call must run on each return path.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (AudioRecordManager.isOtherRecordActive(getActivity(), recordUuid)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().isSending()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        if (v == recordButton) {
            toggleRecording();
        } else if (v == retryText) {
            // Retry restores the prompt ("You can say: add 5 points to xx") and the recognize
            // panel. It then cancels whatever is recording before starting again, and
            // cancelRecording's reset gives the new recording a new recordUuid.
            introText.setText("你可以说：“给xx加5分");
            resultText.setText("");
            retryText.setVisibility(View.GONE);
            recognizeLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            countdown = 5;
            cancelRecording();
            toggleRecording();
        } else if (v == cancelText) {
            activity.finish();
        } else if (v == okText) {
            if (contactPerson == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Confirming replaces the button row with resultView and puts the matched contact's
            // name into recResultText.
            resultText.setText("");
            buttonLayout.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            recResultText.setText(contactPerson.getName());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void toggleRecording() {
        // Same guard as onClick. It also covers the retry path, which calls this method directly.
        if (AudioRecordManager.isOtherRecordActive(getActivity(), recordUuid)) {
            return;
        }
        resultText.setText("");
        // The recorder is created lazily on the first press, with this screen as its owner. An
        // existing instance is reused and its settings are left unchanged.
        if (AudioRecordManager.getInstance() == null) {
            AudioRecordManager.create(activity);
            AudioRecordManager.getInstance().setEnabled(false);
            AudioRecordManager.getInstance().setMode(0);
            AudioRecordManager.getInstance().setSourceUrl((String) null);
            AudioRecordManager.setOwner(recordUuid);
        }
        // Listeners are attached again on every toggle, so a reused instance reports to this
        // fragment.
        AudioRecordManager.getInstance().setDataListener(this);
        AudioRecordManager.getInstance().setRecordListener(VoiceInputLessonCourseFragment.this);
        int state = AudioRecordManager.getInstance().getState();
        // State 1 is stopped and submitted through the manager. States 0 and 4 start a new
        // recording after the permission check, and any other state ignores the press.
        if (state == 1) {
            AudioRecordManager.getInstance().stopAndSubmit();
        } else if (state == 0 || state == 4) {
            // Passing REQUEST_CODE_OVERLAY lets onActivityResult recognize a return from the
            // permission flow and start recording there.
            AudioRecordManager.getInstance().checkPermissionAndRecord(
                    this, true, REQUEST_CODE_OVERLAY, new AudioRecordManager.ResultCallback2() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                // Resets the countdown and its label here; the ticking itself
                                // begins only when the recorder reports onRecordStart.
                                countdown = 5;
                                AudioRecordManager.getInstance().startRecord(false);
                                timeText.setText("5s");
                                timeText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    public static final int REQUEST_CODE_OVERLAY = 118;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies only on API 23 and later, where Settings.canDrawOverlays exists.
        if (requestCode == REQUEST_CODE_OVERLAY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(getActivity())) {
                // Permission granted: recording starts directly. Unlike the callback in
                // toggleRecording, this path leaves countdown and timeText as they are.
                AudioRecordManager.getInstance().startRecord(false);
            } else {
                // Permission denied: the recorder instance is released unless a recording is
                // active, so the next press creates it again through toggleRecording.
                if (!AudioRecordManager.isRecordActive()) {
                    AudioRecordManager.releaseInstance();
                }
                Toast.makeText(
                        getActivity(),
                        getString(com.elnoren.mobile.R.string.alert_window_permission_denied),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRecordStart() {
        // The first tick is posted before the isAdded check, so the countdown runs even when the
        // fragment is detached; only the callback and the button refresh need it attached.
        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        if (!isAdded()) {
            return;
        }
        // Forwards the start as callback.onRecordStop. The other recorder events also go to
        // differently named methods: onUploadStart calls onRecordCancel, onUploadFailed calls
        // onRecordStart, onCancelUpload calls onRecognizeEnd and onStartRequested calls onHide.
        if (callback != null) {
            callback.onRecordStop();
        }
        updateButtons();
    }

    @Override
    public void onRecordPaused() {
        // Removing the pending tick freezes countdown at its current value. In this class only
        // onRecordStart posts a tick again.
        countdownHandler.removeMessages(MSG_COUNTDOWN);
        updateButtons();
    }

    @Override
    public void onRecordFinished() {
        // Stops the ticking, so a finished recording cannot trigger uploadRecording later.
        countdownHandler.removeMessages(MSG_COUNTDOWN);
    }

    @Override
    public void onFloatClicked() {

    }

    @Override
    public void onUploadStart() {
        if (callback != null) {
            callback.onRecordCancel();
        }
    }

    @Override
    public void onUploadFailed() {
        if (callback != null) {
            callback.onRecordStart();
        }
    }

    @Override
    public void onCancelUpload() {
        if (callback != null) {
            callback.onRecognizeEnd();
        }
    }

    @Override
    public void onAttachmentReady(Attachment att) {
        // Releases ownership under the current recordUuid; resetState then calls onOwnerStopped
        // again with the same id before switching to a new one.
        AudioRecordManager.onOwnerStopped(recordUuid);
        resetState();
    }

    @Override
    public void onSaveRequested() {

    }

    @Override
    public void onAudioData(byte[] bytes, double level) {
        Logger2.getLogger().debug("-----onRecordProgress------" + level);
        // The level meter follows every callback. A null byte array still updates it but adds
        // nothing to the buffer.
        voiceLevelView.setLevel(level);
        if (bytes != null) {
            audioChunks.add(bytes);
        }
    }

    @Override
    public void onTimeUpdate(long duration) {
        time = duration;
    }

    /**
     * Hooks for the host. Every call from this class is null-guarded, and only onRecordStart,
     * onRecordStop, onRecordCancel, onReset, onRecognizeEnd and onHide are invoked here.
     */
    public interface VoiceInputCallback {

        void onRecordSaved(int mode, File file, String fileUri, long time);

        void onAttachmentChosen(Attachment attachment, String voiceText);

        void onRecognizeToggled(boolean lastState);

        void onPlayToggled(boolean isPlaying);

        void onRecordStart();

        void onRecordStop();

        void onRecordCancel();

        void onReset();

        void onRecognizeEnd();

        void onRecognizeBegin();

        void onHide();

        void onShow();
    }

    private void startRecognition(ArrayList<byte[]> audioChunks) {
        // speaking stays true until releaseRecognizer runs, and every result and error path calls
        // it.
        speaking = true;
        timeText.setVisibility(View.GONE);
        resultText.setText("");
        introText.setText("正在识别…");
        // Begins the recognizer session first; the chunk writes below then go to the same
        // SpeechHelper singleton.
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

            // isLast marks the last result. Partial results are appended to resultBuilder and parsed
            // only when isLast is true. The activity check drops results that arrive after the host is
            // destroyed.
            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                if (CommonUtils2.isActivityDestroyed(getHostActivity(VoiceInputLessonCourseFragment.this))) {
                    return;
                }
                // A null result is handled like a failure: the session is released, the text is
                // cleared and the retry button is shown.
                if (recognizerResult == null) {
                    releaseRecognizerFor(VoiceInputLessonCourseFragment.this);
                    getReResultText(VoiceInputLessonCourseFragment.this).setText("");
                    getIntroText(VoiceInputLessonCourseFragment.this).setText("未识别到声音或识别失败");
                    getRetryText(VoiceInputLessonCourseFragment.this).setVisibility(View.VISIBLE);
                    return;
                }
                Logger2.getLogger().debug("------recognizerResult------" + recognizerResult.getResultString());
                getRecognizedBuilder(VoiceInputLessonCourseFragment.this).append(recognizerResult.getResultString());
                if (isLast) {
                    releaseRecognizerFor(VoiceInputLessonCourseFragment.this);
                    // Parsing runs on the full accumulated text, and the builder is then replaced
                    // so the next session starts empty.
                    showRecognizeResult(VoiceInputLessonCourseFragment.this, getRecognizedBuilder(VoiceInputLessonCourseFragment.this).toString());
                    setResultBuilder(VoiceInputLessonCourseFragment.this, new StringBuilder());
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                Logger2.getLogger().debug("------speechError------" + speechError.getErrorDescription());
                // Every error shows the failure prompt and the retry button. All branches release
                // the recognizer; only error code 11201 during an active session adds a toast
                // saying the usage limit has been reached.
                getIntroText(VoiceInputLessonCourseFragment.this).setText("未识别到声音或识别失败");
                getReResultText(VoiceInputLessonCourseFragment.this).setText("");
                getRetryText(VoiceInputLessonCourseFragment.this).setVisibility(View.VISIBLE);
                if (isSpeaking(VoiceInputLessonCourseFragment.this)) {
                    if (speechError.getErrorCode() == 11201) {
                        releaseRecognizerFor(VoiceInputLessonCourseFragment.this);
                        ToastUtils2.showText(getHostActivity(VoiceInputLessonCourseFragment.this), "使用次数已达上限，暂时无法识别");
                    } else {
                        releaseRecognizerFor(VoiceInputLessonCourseFragment.this);
                    }
                } else {
                    releaseRecognizerFor(VoiceInputLessonCourseFragment.this);
                }
                setResultBuilder(VoiceInputLessonCourseFragment.this, new StringBuilder());
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

            }
        });

        // Writes the chunks on a background thread. Here audioChunks is the parameter, which
        // shadows the field. It is the copy made in uploadRecording, so resetState clearing the
        // field does not disturb this loop.
        TaskExecutor.getInstance().submit(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                for (byte[] audioChunk : audioChunks) {
                    SpeechHelper.getInstance().writeAudio(audioChunk);
                }
                return null;
            }
        }).observe(this, new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                // stop is called on both completion and error, so the helper is stopped whether
                // the writes finished or threw.
                SpeechHelper.getInstance().stop();
            }

            @Override
            public void onError(Throwable throwable) {
                SpeechHelper.getInstance().stop();
            }
        });
    }

    @Override
    public void onStartRequested() {
        if (callback != null) {
            callback.onHide();
        }
    }

    private void parseResult(String content) {
        // Has two alternatives. Text between 给 and 加 (or 家, 佳 or 夹, characters that sound like 加)
        // is taken as the name, and text between one of those and 分 is taken as the score. Lazy
        // .*? takes the shortest span. Example: "给xx加5分" yields "xx", then "5".
        String regEx = "(?<=(给)).*?(?=(加|家|佳|夹))|(?<=(加|家|佳|夹)).*?(?=分)";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        if (m.find()) {
            List<String> recList = new ArrayList<>();
            //防止过度查找，指针归位
            m.reset();
            while (m.find()) {
                String recData = m.group();
                Logger2.getLogger().debug("-------matchData--------" + recData);
                recList.add(recData);
            }
            // Fewer than two matches, such as a name with no score, counts as a failure. When
            // there are more than two, dealRecData uses only the first two.
            if (recList.size() > 1) {
                dealRecData(recList, content);
            } else {
                resultText.setText("语音识别结果:" + content);
                introText.setText("未识别到声音或识别失败");
                retryText.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                recognizeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            resultText.setText("语音识别结果:" + content);
            introText.setText("未识别到声音或识别失败");
            retryText.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            recognizeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void dealRecData(List<String> recList, String content) {
        // Takes the first match as the name and the second as the score, in text order.
        String name = recList.get(0);
        String score = recList.get(1);
        Logger2.getLogger().debug("-------dealRecData--------name==" + name + "---score===" + score);
        long num;
        try {
            // Digits parse directly. Other text, such as Chinese numerals, goes to
            // parseChineseNumber, and a result of 0 or less counts as a failure.
            num = Integer.parseInt(score);
        } catch (Exception e) {
            num = ChineseTextUtil.parseChineseNumber(score);
            if (num <= 0) {
                resultText.setText("语音识别结果:" + content);
                introText.setText("未识别到声音或识别失败");
                retryText.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                recognizeLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        // The lookup uses the trimmed pinyin that ChineseTextUtil produces for the recognized
        // name, so it matches on that spelling rather than on the exact characters.
        String namePinyin = ChineseTextUtil.toPinyin(name);
        String pinyinname = namePinyin.trim();
        Logger2.getLogger().debug("-------dealRecData--------pinyinname==" + pinyinname);
        // Copied into a local that is never reassigned, because num is reassigned and so the
        // anonymous callback cannot capture it.
        long finalNum = num;
        TaskExecutor.getInstance().submit(new BackgroundTask<ContactPersonInfo>() {
            @Override
            public ContactPersonInfo doInBackground() {
                // Runs off the main thread. When several contacts share the pinyin, the first one
                // in the DAO's list is used.
                List<ContactPersonInfo> contactPersonInfos = ContactPersonInfoDao.getInstance(getHostActivity(VoiceInputLessonCourseFragment.this)).listByFullPinyin(pinyinname);
                ContactPersonInfo personInfo = null;
                if (contactPersonInfos != null && !contactPersonInfos.isEmpty()) {
                    personInfo = contactPersonInfos.get(0);
                }
                return personInfo;
            }
        }).observe(this, new TaskCallback<ContactPersonInfo>() {
            @Override
            public void onComplete(ContactPersonInfo result) {
                // Stored even when null, which leaves the OK button without an action.
                setContactPerson(VoiceInputLessonCourseFragment.this, result);
                if (result == null) {
                    getReResultText(VoiceInputLessonCourseFragment.this).setText("语音识别结果:" + content);
                    getIntroText(VoiceInputLessonCourseFragment.this).setText("未识别到声音或识别失败");
                    getRetryText(VoiceInputLessonCourseFragment.this).setVisibility(View.VISIBLE);
                    getResultLayout(VoiceInputLessonCourseFragment.this).setVisibility(View.GONE);
                    getRecognizeLayout(VoiceInputLessonCourseFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getResultLayout(VoiceInputLessonCourseFragment.this).setVisibility(View.VISIBLE);
                    getRecognizeLayout(VoiceInputLessonCourseFragment.this).setVisibility(View.GONE);
                    getRecResultText(VoiceInputLessonCourseFragment.this).setVisibility(View.VISIBLE);
                    getReResultText(VoiceInputLessonCourseFragment.this).setText("语音识别结果:" + content);
                    // Builds the confirmation line; for example, name xx and score 5 give
                    // "给xx加5分".
                    getRecResultText(VoiceInputLessonCourseFragment.this).setText("给" + result.getName() + "加" + finalNum + "分");
                    getResultView(VoiceInputLessonCourseFragment.this).setVisibility(View.GONE);
                    String text = "+" + finalNum + "分";
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                    // For "+5分" (length 3), characters 0 to 2 ("+5") are drawn at 40 dip and the
                    // last character, 分, at 20 dip. Only the final character ever gets the smaller
                    // size.
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(40, true), 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(20, true), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    getResultView(VoiceInputLessonCourseFragment.this).setText(spannableStringBuilder);
                    loadAvatarFor(VoiceInputLessonCourseFragment.this, result.getPic());
                    getButtonLayout(VoiceInputLessonCourseFragment.this).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup is shown the same way as a name that matched no contact.
                getReResultText(VoiceInputLessonCourseFragment.this).setText("语音识别结果:" + content);
                getIntroText(VoiceInputLessonCourseFragment.this).setText("未识别到声音或识别失败");
                getRetryText(VoiceInputLessonCourseFragment.this).setVisibility(View.VISIBLE);
                getResultLayout(VoiceInputLessonCourseFragment.this).setVisibility(View.GONE);
                getRecognizeLayout(VoiceInputLessonCourseFragment.this).setVisibility(View.VISIBLE);
            }
        });
    }

    private void releaseRecognizer() {
        // Clearing speaking first means an error that arrives afterwards sees no active session
        // and skips the usage-limit toast.
        speaking = false;
        SpeechHelper.getInstance().stop();
    }

    private void uploadRecording() {
        // Runs when the countdown reaches zero, and through finishRecording. State 1 is stopped
        // first so no more chunks arrive. An empty buffer skips recognition but still resets.
        if (AudioRecordManager.getInstance() == null) {
            return;
        }
        if (AudioRecordManager.getInstance().getState() == 1) {
            AudioRecordManager.getInstance().stopRecording();
        }
        if (!audioChunks.isEmpty()) {
            // A copy is needed because resetState below clears audioChunks while the background
            // writer may still be iterating.
            ArrayList<byte[]> chunks = new ArrayList<>();
            chunks.addAll(audioChunks);
            startRecognition(chunks);
        }
        AudioRecordManager.onOwnerStopped(recordUuid);
        resetState();
    }

    private void cancelRecording() {
        // Without a recorder, the reset happens here; otherwise stopRecording does the same reset
        // after stopping state 1. Both paths call callback.onReset and start a fresh
        // resultBuilder.
        if (AudioRecordManager.getInstance() == null) {
            if (callback != null) {
                callback.onReset();
            }
            resultBuilder = new StringBuilder();
            resetState();
        } else {
            stopRecording();
        }
    }

    private void stopRecording() {
        if (AudioRecordManager.getInstance() == null) {
            return;
        }
        // Unlike uploadRecording, this discards the buffered audio instead of sending it for
        // recognition.
        if (AudioRecordManager.getInstance().getState() == 1) {
            AudioRecordManager.getInstance().stopRecording();
        }
        if (callback != null) {
            callback.onReset();
        }
        resultBuilder = new StringBuilder();
        resetState();
    }

    private void resetState() {
        // Order matters: ownership is released under the old recordUuid before a new one is
        // generated. Removing ticks first also makes this safe to call while a countdown is
        // running.
        countdownHandler.removeMessages(MSG_COUNTDOWN);
        AudioRecordManager.onOwnerStopped(recordUuid);
        recordUuid = UUID.randomUUID().toString();
        time = 0;
        countdown = 5;
        resultText.setText("");
        audioChunks.clear();
    }

    public static FragmentActivity getHostActivity(VoiceInputLessonCourseFragment fragment) {
        // These static accessors let the anonymous listener and task callbacks reach the
        // instance's fields. This one returns the activity cached in onAttach, which is null
        // before the fragment is attached.
        return fragment.activity;
    }

    /**
     * 释放识别对象
     */
    public static void releaseRecognizerFor(VoiceInputLessonCourseFragment fragment) {
        // Delegates to releaseRecognizer, which clears speaking before stopping SpeechHelper.
        fragment.releaseRecognizer();
    }

    /**
     * 结果数据结构
     */
    public static StringBuilder getRecognizedBuilder(VoiceInputLessonCourseFragment fragment) {
        // Returns the live builder, not a copy, so appending through it changes the field.
        return fragment.resultBuilder;
    }

    public static StringBuilder setResultBuilder(VoiceInputLessonCourseFragment fragment, StringBuilder stringBuilder) {
        // Returns its argument, so a caller can assign the builder and use it in one expression.
        fragment.resultBuilder = stringBuilder;
        return stringBuilder;
    }

    /**
     * 是否识别中
     */
    public static boolean isSpeaking(VoiceInputLessonCourseFragment fragment) {
        return fragment.speaking;
    }

    public static TextView getReResultText(VoiceInputLessonCourseFragment fragment) {
        // Returns resultText, the view bound to tv_reResult, which shows the raw recognition text.
        return fragment.resultText;
    }

    public static TextView getIntroText(VoiceInputLessonCourseFragment fragment) {
        return fragment.introText;
    }

    public static TextView getRetryText(VoiceInputLessonCourseFragment fragment) {
        return fragment.retryText;
    }

    public static LinearLayout getResultLayout(VoiceInputLessonCourseFragment fragment) {
        return fragment.resultLayout;
    }

    public static LinearLayout getRecognizeLayout(VoiceInputLessonCourseFragment fragment) {
        return fragment.recognizeLayout;
    }

    public static ContactPersonInfo setContactPerson(VoiceInputLessonCourseFragment fragment, ContactPersonInfo contactPersonInfo) {
        // Accepts null, meaning no contact matched.
        fragment.contactPerson = contactPersonInfo;
        return contactPersonInfo;
    }

    public static LinearLayout getButtonLayout(VoiceInputLessonCourseFragment fragment) {
        return fragment.buttonLayout;
    }

    public static TextView getResultView(VoiceInputLessonCourseFragment fragment) {
        return fragment.resultView;
    }

    public static TextView getRecResultText(VoiceInputLessonCourseFragment fragment) {
        return fragment.recResultText;
    }

    private void loadAvatar(String url) {
        // Uses the cached activity, so it needs onAttach to have run first.
        CommonUtils2.loadImage(activity, url, avatarView, R.drawable.icon_user_head_portrait);
    }

    /**
     * 头像
     */
    public static void loadAvatarFor(VoiceInputLessonCourseFragment fragment, String url) {
        fragment.loadAvatar(url);
    }

    /**
     * 显示识别数据
     */
    public static void showRecognizeResult(VoiceInputLessonCourseFragment fragment, String content) {
        // Called by the recognizer listener once the last result has arrived.
        fragment.parseResult(content);
    }

    public static int getCountdown(VoiceInputLessonCourseFragment fragment) {
        return fragment.countdown;
    }

    public static TextView getTimeView(VoiceInputLessonCourseFragment fragment) {
        return fragment.timeText;
    }

    public static void finishRecording(VoiceInputLessonCourseFragment fragment) {
        // Takes the same path as the countdown reaching zero: stop, recognize the buffered audio,
        // reset.
        fragment.uploadRecording();
    }

    public static Handler getCountdownHandler(VoiceInputLessonCourseFragment fragment) {
        // Returns the shared handler; removing MSG_COUNTDOWN from it stops the countdown.
        return fragment.countdownHandler;
    }

    public static int setCountdown(VoiceInputLessonCourseFragment fragment, int countdown) {
        // Writes countdown without touching timeText or pending ticks, and returns the stored
        // value.
        fragment.countdown = countdown;
        return countdown;
    }
}
