/*
 * Runs one exam live stream from a shared singleton. join refuses when another stream or an audio
 * recording is running, asks for camera and microphone permission, and then startLive shows a
 * floating preview and starts a StreamPusher. The pusher's listener forwards every status as a
 * JSON message through the MessageSender registered by bind. Statuses 12, 30 and 23 also start the
 * elapsed-time timer, reset the session, or release the stream. The manager is its own
 * LifecycleOwner: its state is CREATED from construction and is marked DESTROYED at status 30 when
 * no elapsed time is kept.
 */
package com.elnoren.mobile.exam.live;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.bean.LiveControlConfig;
import com.elnoren.mobile.exam.view.ExamLiveFloatView;
import com.elnoren.mobile.live.LiveParams;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import app.cache.store.Logger2;
import app.voicerecord.AudioRecordManager;
import app.live.push.DeviceUtils;
import live.stream.DelayedRunner;
import live.stream.StreamPusher;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives for the whole process through InstanceHolder, so its fields persist from one session to
 * the next; status 30 handling resets the per-session ones.
 */
@NBSInstrumented
public class ExamLiveManager implements LifecycleOwner {


    /**
     * The instance is created when this holder class is first initialised, which the outer
     * getInstance triggers.
     */
    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final ExamLiveManager INSTANCE = new ExamLiveManager();

        public static ExamLiveManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Static, so the started and record flags are shared by every caller; at status 30 they decide
     * whether elapsedTime is kept.
     */
    public static final LiveFlags liveFlags = new LiveFlags();

    public ExamLiveFloatView floatView;

    public StreamPusher streamPusher;

    /**
     * Empty while idle. It is set only after the device checks pass and cleared at status 30, and
     * onControlConfig acts only on a config whose id equals it.
     */
    public String liveId = "";

    /**
     * True from status 12 until status 30; isLive and isWithinTimeLimit read it.
     */
    public boolean liveActive = false;

    public LiveListener liveListener;

    public final LifecycleRegistry lifecycleRegistry;

    /**
     * Grows by 1000 on each LiveTimer run and is compared against liveMaxTime; it can outlive a
     * session when both flags are set at status 30.
     */
    public long elapsedTime = 0;

    /**
     * Copied from the join parameters in startLive.
     */
    public long liveMaxTime;

    public final LiveTimer timer = new LiveTimer();

    /**
     * Posts LiveTimer repeatedly; it is created at status 12, then cancelled and dropped at status
     * 30.
     */
    public DelayedRunner recorder;

    public MessageSender messageSender;

    /**
     * Set by onControlConfig when enable is 0, so status 30 handling zeroes elapsedTime even when
     * both flags would keep it; that handling clears it again.
     */
    public boolean unMount = false;

    /**
     * A single observer shared by every bind. When a bound owner is destroyed, the observer
     * detaches itself and drops messageSender, after which notifyStatus sends nothing.
     */
    public final GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
                messageSender = null;
            }
        }
    };


    public interface LiveListener {
        void onStart();

        void onUpdate();
    }


    public interface MessageSender {
        void send(String type, String data);
    }

    /**
     * A pusher exists only between startLive and status 30, so the capture calls below do nothing
     * outside a session.
     */
    private boolean hasController() {
        return streamPusher != null;
    }

    /**
     * Stops streaming, releases the pusher and clears the device-wide living flag, in that order;
     * it runs on status 23, at the time limit and on a disable control.
     */
    private void release() {
        stopCapture();
        endLive();
    }

    public void stopCapture() {
        if (hasController()) {
            streamPusher.stopStreaming();
        }
    }

    public void startCapture() {
        if (hasController()) {
            streamPusher.pause();
        }
    }

    public void resumeCapture() {
        if (hasController()) {
            streamPusher.switchCamera();
        }
    }

    /**
     * A null or already destroyed owner is ignored and the previous sender is kept; a later bind
     * replaces the sender.
     */
    public void bind(LifecycleOwner owner, MessageSender handler) {
        LifecycleOwner lifecycleOwner = owner;
        if (lifecycleOwner != null && lifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            owner.getLifecycle().addObserver(lifecycleObserver);
            messageSender = handler;
        }
    }

    /**
     * liveId is set only once the checks pass; refusal messages carry the requested id.
     */
    public void join(Activity activity, LiveParams params) {
        checkBeforeStart(activity, params);
    }

    /**
     * 监测设备状态
     */
    private void checkBeforeStart(Activity activity, LiveParams params) {
        // Refuses with status 21, reported under the requested id, when a stream is already marked
        // as running or the audio recorder reports state 1; each case shows its own toast.
        if (DeviceUtils.isLiving()) {
            ToastUtils2.show(activity, R.string.vl_is_living);
            notifyStatus(params.getLiveId(), 21);
        } else if (AudioRecordManager.getInstance() != null
                && AudioRecordManager.getInstance().getState() == 1) {
            ToastUtils2.show(activity, R.string.vl_is_recording);
            notifyStatus(params.getLiveId(), 21);
        } else {
            // Stored here rather than in startLive, so the permission callback and the pusher
            // listener both report under this id.
            liveId = params.getLiveId();
            requestPermissions(activity, params);
        }
    }

    private void requestPermissions(Activity activity, LiveParams params) {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // requestEach emits one Permission per requested name, so results collects them until both
        // have arrived and is cleared afterwards.
        ArrayList<Permission> results = new ArrayList<>(2);
        new RxPermissions((BaseActivity) activity)
                .requestEach(permissions).subscribe(result -> {
            results.add(result);
            if (results.size() == 2) {
                // 授予成功
                if (results.get(0).granted && results.get(1).granted) {
                    // onStart fires before the pusher is created.
                    if (liveListener != null) {
                        liveListener.onStart();
                    }
                    startLive(activity, params);
                } else if (results.get(0).granted || results.get(1).granted) {
                    // 部分授予
                    int status = 22;
                    // A partial grant reports 22 unless the refused one is identified: a refused
                    // camera in slot 0 gives 2201 and a refused microphone in slot 1 gives 2202,
                    // each with its own toast. Example: camera granted and audio refused takes the
                    // else branch and sets 2202.
                    if (!results.get(0).granted) {
                        if (Manifest.permission.CAMERA.equals(results.get(0).name)) {
                            status = 2201;
                            ToastUtils2.show(activity, R.string.public_permission_camera);
                        }
                    } else {
                        if (!results.get(1).granted &&
                                Manifest.permission.RECORD_AUDIO.equals(results.get(1).name)) {
                            status = 2202;
                            ToastUtils2.show(activity, R.string.public_permission_record_audio);
                        }
                    }
                    notifyStatus(liveId, status);
                } else {
                    // 拒绝授权
                    notifyStatus(liveId, 22);
                }

                results.clear();
            }
        });
    }

    /**
     * Builds {liveId, liveStatus} and sends it as type CLIENT_EXAM_LIVE_CONTROL; with no sender
     * bound, the status is dropped. A JSONException is only printed, and the message is still
     * sent.
     */
    private void notifyStatus(String liveId, int status) {
        if (messageSender != null) {
            JSONObject message = new JSONObject();
            try {
                message.put("liveId", liveId);
                message.put("liveStatus", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            messageSender.send("CLIENT_EXAM_LIVE_CONTROL", NBSJSONObjectInstrumentation.toString(message));
        }
    }

    private void startLive(Activity activity, LiveParams params) {
        // The float view is reused across sessions and is created only after status 30 has cleared
        // it.
        liveMaxTime = params.getLiveMaxTime();
        if (floatView == null) {
            floatView = new ExamLiveFloatView(activity);
        }
        floatView.show();
        // A new pusher for each session; its listener below makes every state change after
        // startStreaming.
        streamPusher = new StreamPusher();
        streamPusher.setListener(status -> {
            notifyStatus(liveId, status);

            // Status 12 means the stream is live: the timer starts, and the flags are marked
            // started with the record flag cleared.
            if (status == 12) {
                liveActive = true;
                recorder = new DelayedRunner();
                recorder.setTask(timer);
                recorder.postTask();
                liveFlags.markStarted();
            } else if (status == 30) {
                //直播结束
                //reset
                liveId = "";
                liveActive = false;
                if (recorder != null) {
                    recorder.cancelTask();
                }
                recorder = null;
                // elapsedTime is kept only when both flags are set here. markStarted clears the
                // record flag, so the time survives only if setRecordFlag(true) was called since
                // then. Example: live flag true and record flag false gives 0.
                if (!liveFlags.isLiveFlag() || !liveFlags.isRecordFlag()) {
                    elapsedTime = 0;
                }
                // A disable from onControlConfig zeroes the time whatever the flags say.
                if (unMount) {
                    elapsedTime = 0;
                    unMount = false;
                }
                if (floatView != null) {
                    floatView.hide();
                    floatView = null;
                }
                streamPusher = null;


                // With no time kept, the manager's lifecycle is marked DESTROYED; with time kept,
                // the state is left alone and isWithinTimeLimit can still report the session as
                // live.
                if (elapsedTime == 0) {
                    lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                }

                liveFlags.markStopped();
                if (liveListener != null) {
                    liveListener.onUpdate();
                }
            } else if (status == 23) {
                // Status 23 tears the stream down through release.
                release();
            }
        });

        // The pusher is set up, given the float view's preview and started before the device-wide
        // living flag is set; that flag makes checkBeforeStart refuse further joins.
        streamPusher.initStreamer(activity);
        streamPusher.setPreviewView(floatView.getPreviewView());
        streamPusher.startStreaming(params);
        DeviceUtils.setLiving(true);
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public class LiveTimer implements Runnable {

        private LiveTimer() {
        }

        @Override
        public void run() {
            // Each run adds 1000 and reposts itself while the total is below liveMaxTime; at or
            // past the limit the session is released. Example: liveMaxTime 3000 releases on the
            // third run, when elapsedTime reaches 3000.
            elapsedTime += 1000;
            if (elapsedTime < liveMaxTime) {
                // recorder is null after status 30, so a run that comes late does not repost.
                if (recorder != null) {
                    recorder.postTask();
                }
            } else {
                //时间到
                ExamLiveManager.this.release();
            }
        }
    }

    /**
     * 开始和暂停标志
     */
    public static final class LiveFlags {
        /**
         * Static AtomicBooleans, so every LiveFlags reference reads the same values.
         */
        public static final AtomicBoolean liveFlag = new AtomicBoolean();

        public static final AtomicBoolean recordFlag = new AtomicBoolean();

        private LiveFlags() {
        }

        /**
         * Called at status 12: live is set and record is cleared.
         */
        private void markStarted() {
            setLiveFlag(true);
            setRecordFlag(false);
        }

        private void markStopped() {
            setLiveFlag(false);
            setRecordFlag(false);
        }

        private void setLiveFlag(boolean flag) {
            liveFlag.set(flag);
        }

        public boolean isLiveFlag() {
            return liveFlag.get();
        }

        public void setRecordFlag(boolean flag) {
            recordFlag.set(flag);
        }

        public boolean isRecordFlag() {
            return recordFlag.get();
        }


    }

    /**
     * Starts in CREATED; only status 30 handling moves the state to DESTROYED.
     */
    private ExamLiveManager() {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    public void onControlConfig(Activity activity, LiveControlConfig config) {
        if (config == null) {
            return;
        }

        final String liveId = config.getLiveId();
        final boolean switchCamera = config.isSwitchCamera();
        final int enable = config.getEnable();
        // Acts only when a session id is set and equals the config's id. switchCamera calls
        // resumeCapture, and enable 0 sets unMount before release so status 30 handling zeroes
        // elapsedTime. Any other id is only logged.
        if (!TextUtils.isEmpty(this.liveId) && this.liveId.equals(liveId)) {
            if (switchCamera) {
                resumeCapture();
            }
            if (enable == 0) {
                unMount = true;
                //停止播放
                release();
            }
            return;
        }

        if (activity != null) {
            Logger2.getLogger().log(activity.getResources().getString(R.string.exam_same_live));
        }

    }

    public static ExamLiveManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void setViewVisibility(int visibility) {
        if (floatView != null) {
            floatView.setVisibility(visibility);
        }
    }

    /**
     * Clears the device-wide living flag even when there is no pusher, so checkBeforeStart accepts
     * a new join afterwards.
     */
    public void endLive() {
        if (hasController()) {

            streamPusher.release();

        }
        DeviceUtils.setLiving(false);
    }

    public void setListener(LiveListener liveListener) {
        this.liveListener = liveListener;
    }

    /**
     * Calls the pusher's finish; unlike release, it leaves the living flag and the pusher
     * reference alone.
     */
    public void endLiveSession() {
        if (hasController()) {

            streamPusher.finish();

        }
    }

    /**
     * 直播是否正常
     */
    public boolean isLive() {
        // True while streaming, or after a session whose kept elapsedTime is still under
        // liveMaxTime.
        return liveActive || isWithinTimeLimit();
    }

    public boolean isWithinTimeLimit() {
        // Applies only when not streaming. Example: liveMaxTime 10000 with 4000 kept at status 30
        // gives true, while a kept time of 0 or 10000 gives false.
        if (!liveActive) {
            return elapsedTime > 0 && elapsedTime < liveMaxTime;
        }
        return false;
    }


}
