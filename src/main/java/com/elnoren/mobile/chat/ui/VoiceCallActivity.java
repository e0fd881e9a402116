/*
 * Shows the screen for a voice call whose state lives in the VoiceCallManager singleton. onCreate
 * binds the views, asks for RECORD_AUDIO, and once it is granted starts the call and copies mute,
 * speaker, caller and call-state values from the manager into the views; if it is denied, the
 * screen shows a toast and closes. EventBus handlers that run on the main thread redraw parts of
 * the screen when the manager reports changes, and updateViewByCallState turns each CallingState
 * into layout visibility, a toast or a delayed fade-out finish. Button clicks call the manager
 * directly. Shrinking moves the call into a floating window; the resumed and pendingFinish flags
 * let the screen finish correctly after the user returns from the overlay-permission screen.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.CallManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.base.lifecycle.BaseActivity;
import app.lib.base.util.PermissionHelper;
import app.base2.util.StringUtils2;
import app.swipeback.view.ViewUtils2;
import app.core.module.chat.event.CallAcceptedEvent;
import app.chat.model.CallStatusEvent;
import app.core.module.chat.event.CallingStateEvent;
import app.core.module.chat.event.RefreshCallViewEvent;
import app.chat.model.TextHolder;
import app.attachment.videoupload.CallReceiverManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Request code for the overlay-permission screen opened by shrinkToFloatingWindow;
     * onActivityResult matches it to schedule the finish that follows.
     */
    private static final int REQUEST_SHRINK_CALL_WINDOW = 63222;

    /**
     * Assigned in onCreate from the application-scoped singleton; every state query and call
     * action on this screen goes through it.
     */
    public VoiceCallManager voiceCallManager;

    public LinearLayout comingCallLayout;
    public LinearLayout hangupCallLayout;
    public RelativeLayout voiceControlLayout;
    public ViewGroup handsfreeContainer;
    public TextView callHintText;
    public ImageView refuseButton;
    public ImageView answerButton;
    public ImageView hangupButton;
    public TextView hangupText;
    public ImageView muteButton;
    public ImageView handsfreeButton;
    public ImageView handsfreeButton2;
    public ImageView shrinkButton;
    public TextView callStateText;
    public TextView nickText;
    public TextView callTimeText;
    public CircleImageView avatarImage;
    public AudioManager audioManager;
    public RxPermissions permissionHelper;
    /**
     * The no-argument Handler is bound to the thread that constructs the activity, which is the
     * main thread, so the delayed finish runnables can touch views.
     */
    public Handler handler = new Handler();

    /**
     * resumed is kept current by onResume and onPause; pendingFinish records that the
     * post-permission check ran while paused, so that onResume performs the finish instead.
     */
    public boolean resumed = true;
    public boolean pendingFinish = false;

    /**
     * Returns the first child of the window's content frame, which is the root of the layout
     * inflated by setContentView, or null if nothing has been set yet.
     */
    public static View getActivityRootView(Activity activity) {
        return ((ViewGroup) (activity.findViewById(android.R.id.content))).getChildAt(0);
    }

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.voice_call_bg_color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VoiceCallActivity.class.getName());
        super.onCreate(savedInstanceState);
        // An instance rebuilt from saved state closes at once instead of rebuilding the call
        // screen; the tracing end call must still run before this early return.
        if (savedInstanceState != null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        setContentView(R.layout.activity_voice_call);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
        hangupCallLayout = (LinearLayout) findViewById(R.id.ll_hangup_call);
        handsfreeContainer = (ViewGroup) findViewById(R.id.vg_handsfree2);
        refuseButton = (ImageView) findViewById(R.id.btn_refuse_call);
        answerButton = (ImageView) findViewById(R.id.btn_answer_call);
        hangupButton = (ImageView) findViewById(R.id.btn_hangup_call);
        hangupText = (TextView) findViewById(R.id.tvHangup);
        muteButton = (ImageView) findViewById(R.id.iv_mute);
        handsfreeButton = (ImageView) findViewById(R.id.iv_handsfree);
        handsfreeButton2 = (ImageView) findViewById(R.id.iv_handsfree2);
        callStateText = (TextView) findViewById(R.id.tv_call_state);
        nickText = (TextView) findViewById(R.id.tv_nick);
        callTimeText = (TextView) findViewById(R.id.chronometer);
        voiceControlLayout = (RelativeLayout) findViewById(R.id.ll_voice_control);
        avatarImage = (CircleImageView) findViewById(R.id.swing_card);
        shrinkButton = (ImageView) findViewById(R.id.iv_shrink);
        callHintText = (TextView) findViewById(R.id.tv_call_hint);

        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        handsfreeButton.setOnClickListener(this);
        handsfreeButton2.setOnClickListener(this);
        shrinkButton.setOnClickListener(this);

        // 保持屏幕常亮，并可在锁屏上显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        permissionHelper = new RxPermissions(this);
        voiceCallManager = VoiceCallManager.getInstance(getApplication());
        // Until the call reaches IN_CALL, the volume keys control the music stream;
        // updateViewByCallState switches to STREAM_VOICE_CALL for an in-progress call.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // updateCallerInfo finishes the activity when the manager has no display name, so the
        // isFinishing check below stops the permission request and EventBus registration for a
        // call that is already gone.
        updateCallerInfo();
        if (isFinishing()) {
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // The callback starts the call before refreshing the views, so the icons and layout show
        // the manager's state after startCall. updateCallTime(null) makes the handler read the
        // duration from the manager.
        permissionHelper.request(Manifest.permission.RECORD_AUDIO).subscribe(isGranted -> {
            if (isGranted) {
                updateCallTime(null);
                voiceCallManager.startCall();
                updateMuteIcon();
                updateSpeakerIcon();
                updateCallerInfo();
                updateViewByCallState();
            } else {
                ToastUtils2.show(VoiceCallActivity.this, R.string.public_permission_record_audio);
                finish();
            }
        });

        // Registration comes after setup so events find the views initialised. The
        // recreated-instance and no-caller paths return before this line, and onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Both speaker buttons show one shared state, so both icons are always set together from
     * isSpeakerOn.
     */
    private void updateSpeakerIcon() {
        if (!voiceCallManager.isSpeakerOn()) {
            handsfreeButton.setImageResource(R.drawable.icon_speaker_normal);
            handsfreeButton2.setImageResource(R.drawable.icon_speaker_normal);
        } else {
            handsfreeButton.setImageResource(R.drawable.icon_speaker_on);
            handsfreeButton2.setImageResource(R.drawable.icon_speaker_on);
        }
    }

    private void updateMuteIcon() {
        if (!voiceCallManager.isMuted()) {
            muteButton.setImageResource(R.drawable.icon_mute_normal);
        } else {
            muteButton.setImageResource(R.drawable.icon_mute_on);
        }
    }

    /**
     * An empty display name is treated as a call with no valid caller: it clears all
     * notifications, releases the manager and finishes. An exception during that cleanup is
     * logged, and finish still runs. Because RefreshCallViewEvent also comes here, a refresh that
     * arrives with an empty name closes the screen too. The avatar is loaded only for a non-empty
     * URL; otherwise the image from the layout stays.
     */
    private void updateCallerInfo() {
        String displayName = voiceCallManager.getDisplayName();
        String picUrl = voiceCallManager.getContactPic();
        if (TextUtils.isEmpty(displayName)) {
            Logger2.getLogger().e("CAll error ;name is null");
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                if (voiceCallManager != null) {
                    voiceCallManager.release();
                }
            } catch (Exception e) {
                Logger2.getLogger().e("CAll error ;e = " + e.toString());
            }
            finish();
            return;
        }
        nickText.setText(displayName);
        if (!TextUtils.isEmpty(picUrl)) {
            CommonUtils2.loadImage(this, picUrl, avatarImage, R.drawable.default_avatar);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptedCallingStatus(CallAcceptedEvent event) {
        // Turns the speaker off when an accept arrives while the manager reports no active call.
        // For example, with the speaker on, toggleSpeaker switches it off and both icons change to
        // the normal drawable; with the speaker already off, nothing changes.
        if (!voiceCallManager.isCallActive() && voiceCallManager.isSpeakerOn()) {
            voiceCallManager.toggleSpeaker();
            updateSpeakerIcon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshVoiceCallView(RefreshCallViewEvent holder) {
        updateCallerInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(TextHolder holder) {
        // A null holder, as passed from onCreate, falls back to the manager's own duration text; a
        // posted TextHolder supplies the text directly.
        String durationText = holder != null ? holder.getText() : voiceCallManager.getDurationText();
        callTimeText.setText(durationText);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallHint(CallStatusEvent holder) {
        // The visibility is copied as given, but the text is replaced only for VISIBLE, so a
        // hidden hint keeps its last text until it is shown again.
        callHintText.setVisibility(holder.getVisibility());
        if (holder.getVisibility() == View.VISIBLE) {
            callHintText.setText(holder.getHint());
        }
    }

    /**
     * 更新通话状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallingStatus(CallingStateEvent updateCallingStatus) {
        updateViewByCallState();
    }

    private void updateViewByCallState() {
        // Maps the manager's state to the screen. CONNECTING, CONNECTED and NORMAL choose between
        // the hang-up row and the answer/refuse row using isCallActive. IN_CALL shows the in-call
        // controls and the timer. Most end states only show a toast, and only FINISH closes the
        // activity here. Any state that matches no branch leaves the views as they are.
        CallManager.CallingState callingState = voiceCallManager.getCallingState();
        if (CallManager.CallingState.CONNECTING.equals(callingState) ||
                CallManager.CallingState.CONNECTED.equals(callingState) ||
                CallManager.CallingState.NORMAL.equals(callingState)
        ) {
            // When isCallActive is false, only the hang-up row is shown with have_connected_with.
            // When it is true, the answer/refuse row replaces it with have_connected_with_not. The
            // shrink button is visible in both cases.
            if (!voiceCallManager.isCallActive()) {
                comingCallLayout.setVisibility(View.GONE);
                hangupCallLayout.setVisibility(View.VISIBLE);
                shrinkButton.setVisibility(View.VISIBLE);
                voiceControlLayout.setVisibility(View.GONE);
                callStateText.setText(R.string.have_connected_with);
            } else {
                comingCallLayout.setVisibility(View.VISIBLE);
                hangupCallLayout.setVisibility(View.GONE);
                shrinkButton.setVisibility(View.VISIBLE);
                voiceControlLayout.setVisibility(View.GONE);
                callStateText.setText(R.string.have_connected_with_not);
            }
        } else if (CallManager.CallingState.IN_CALL.equals(callingState)) {
            // The in-call layout hides the second speaker container and the state text and shows
            // the timer. Volume control moves to the voice-call stream, which also matches the
            // stream onKeyDown picks in this state.
            comingCallLayout.setVisibility(View.GONE);
            hangupCallLayout.setVisibility(View.VISIBLE);
            shrinkButton.setVisibility(View.VISIBLE);
            voiceControlLayout.setVisibility(View.VISIBLE);
            handsfreeContainer.setVisibility(View.GONE);
            callStateText.setVisibility(View.GONE);
            hangupText.setText("挂断");
            callTimeText.setVisibility(View.VISIBLE);
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        } else if (CallManager.CallingState.UNANSWERED.equals(callingState) ||
                CallManager.CallingState.OFFLINE.equals(callingState) ||
                CallManager.CallingState.NORESPONSE.equals(callingState)) {
            ToastUtils2.showText(VoiceCallActivity.this, "聊天已取消");
        } else if (CallManager.CallingState.REFUESD.equals(callingState)) {
            ToastUtils2.showText(VoiceCallActivity.this, "已拒绝,通话结束");
        } else if (CallManager.CallingState.BEREFUESD.equals(callingState)) {
            // The same BEREFUESD state produces different toasts depending on isCallActive: an
            // invitation refused while false, a remote hang-up while true.
            if (!voiceCallManager.isCallActive()) {
                ToastUtils2.showText(VoiceCallActivity.this, "对方拒绝了你的语音聊天邀请");
            } else {
                ToastUtils2.showText(VoiceCallActivity.this, "对方已挂断");
            }
        } else if (CallManager.CallingState.DISCONNNECTED.equals(callingState) ||
                CallManager.CallingState.ERROR.equals(callingState)) {
            ToastUtils2.showText(VoiceCallActivity.this, "通话结束");
        } else if (CallManager.CallingState.FINISH.equals(callingState)) {
            // This is the only state in which this method closes the screen; the toast-only states
            // above leave it open until a FINISH state arrives.
            finishWithDelay();
        } else if (CallManager.CallingState.CANCED.equals(callingState)) {
            if (!voiceCallManager.isCallActive()) {
                callStateText.setText(R.string.have_connected_with);
                ToastUtils2.showText(VoiceCallActivity.this, "聊天已取消");
            }
        } else if (CallManager.CallingState.BUSY.equals(callingState)) {
            // 忙线时不做处理
        } else if (CallManager.CallingState.OFFLINE.equals(callingState)) {
            ToastUtils2.showText(VoiceCallActivity.this, "通话已中断");
        } else if (CallManager.CallingState.ANSWERING.equals(callingState)) {
            // While answering, the answer button is made unclickable and given a different icon,
            // so further taps on it have no effect.
            answerButton.setClickable(false);
            answerButton.setImageResource(R.drawable.icon_answer_g1);
            callStateText.setText(getString(R.string.voice_call_answering));
        }
    }

    /**
     * Waits 200 ms, then starts an 800 ms fade on root_layout and calls finish in the same
     * runnable without waiting for the fade to end.
     */
    private void finishWithDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphAni = new AlphaAnimation(1, 0);
                alphAni.setDuration(800);
                findViewById(R.id.root_layout).startAnimation(alphAni);
                VoiceCallActivity.this.finish();
            }
        }, 200);
    }

    /**
     * The floating window is set up before the permission check, so it already exists whether it
     * is shown now or later from onResume. If overlay permission is held, the window is shown and
     * the screen closes; if not, the permission screen opens with REQUEST_SHRINK_CALL_WINDOW.
     */
    private void shrinkToFloatingWindow() {
        voiceCallManager.initFloatingWindow(getApplicationContext());
        if (PermissionHelper.checkOverlayPermission(this)) {
            voiceCallManager.showFloatView();
            finish();
        } else {
            PermissionHelper.requestOverlayPermission(this, REQUEST_SHRINK_CALL_WINDOW);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. 500 ms later, if the activity still exists, it either
        // finishes directly when resumed or sets pendingFinish so that onResume shows the floating
        // window, provided permission is now held, and then finishes.
        if (requestCode == REQUEST_SHRINK_CALL_WINDOW) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CommonUtils2.isActivityDestroyed(VoiceCallActivity.this)) {
                        return;
                    }
                    if (resumed) {
                        finish();
                    } else {
                        pendingFinish = true;
                    }
                }
            }, 500);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its event subscriptions stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume keys adjust the voice-call stream while IN_CALL and the music stream
            // otherwise, showing the system volume UI with a sound. Returning true consumes the
            // key so the default handling does not also run.
            int streamType = AudioManager.STREAM_MUSIC;
            if (voiceCallManager.getCallingState() == CallManager.CallingState.IN_CALL) {
                streamType = AudioManager.STREAM_VOICE_CALL;
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(streamType,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // isFastClick is called with a 1000 ms window; when it returns true the click is dropped,
        // and the exit tracing call still runs before returning.
        if (CommonUtils.isFastClick(1000L)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_refuse_call) {
            // Refusing and hanging up both disable the shrink button first, so the call cannot be
            // moved into a floating window while it is ending.
            ViewUtils2.setEnabled(shrinkButton, false);
            voiceCallManager.refuseCall();
        } else if (id == R.id.btn_answer_call) {
            // Answering needs a network connection. Without one, a toast is shown and answerCall
            // is never reached, so the call stays unanswered.
            if (!StringUtils2.isNetworkAvailable(this)) {
                ToastUtils2.show(this, R.string.net_connection_closed_message);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            voiceCallManager.answerCall();
        } else if (id == R.id.btn_hangup_call) {
            ViewUtils2.setEnabled(shrinkButton, false);
            voiceCallManager.hangupCall();
        } else if (id == R.id.iv_mute) {
            voiceCallManager.toggleMute();
            updateMuteIcon();
        } else if (id == R.id.iv_handsfree || id == R.id.iv_handsfree2) {
            // Both speaker buttons toggle the same manager state, and updateSpeakerIcon keeps
            // their two icons in step.
            voiceCallManager.toggleSpeaker();
            updateSpeakerIcon();
        } else if (id == R.id.iv_shrink) {
            shrinkToFloatingWindow();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VoiceCallActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(VoiceCallActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VoiceCallActivity.class.getName());
        super.onResume();
        // resumed is set before pendingFinish is checked, and the flag is cleared before finish,
        // so the deferred finish from onActivityResult runs once.
        resumed = true;
        if (pendingFinish) {
            pendingFinish = false;
            if (PermissionHelper.checkOverlayPermission(this)) {
                voiceCallManager.showFloatView();
            }
            finish();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so a delayed post-permission check that runs while the screen is
        // hidden defers its finish to the next onResume.
        resumed = false;
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VoiceCallActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the receiver manager's active flag and removes this screen from EventBus, so no
        // further call events reach its views.
        CallReceiverManager.getInstance().active = false;
        EventBus.getDefault().unregister(this);
    }
}
