/*
 * Holds one process-wide push streamer and its state. initStreamer builds and configures the
 * streamer once from the application context, registers this object for its info, error and log
 * callbacks, and does nothing more until reset releases it. Those callbacks update pushSucceeded
 * and initialized, log, show toasts for some errors, and fan events out to the registered
 * PushStateListeners. The other flags and counters are only stored here for callers, and reset
 * returns them all to their starting values.
 */
package app.live.push;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.elnoren.mobile.live.LiveBeautyRatio;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.tby.fixcrash.FixAndroidPCrash;

import app.util2.ToastUtils2;
import app.cache.store.Logger2;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class LivePusher implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener, StatsLogReport.OnLogEventListener {

    public KSYStreamer streamer;
    public Context appContext;
    public LiveBeautyRatio beautyRatio;

    public boolean initialized;

    /**
     * stopping, muted, paused, ready and enabled change here only through their setters and reset;
     * their initial values are what reset restores.
     */
    public final AtomicBoolean stopping = new AtomicBoolean();
    /**
     * Set true by info code 0, cleared by every error and by reset.
     */
    public final AtomicBoolean pushSucceeded = new AtomicBoolean();
    public final AtomicBoolean muted = new AtomicBoolean();
    public final AtomicBoolean paused = new AtomicBoolean();
    public final AtomicBoolean ready = new AtomicBoolean();
    public final AtomicBoolean enabled = new AtomicBoolean(true);

    /**
     * A copy-on-write set: adding the same listener twice keeps one entry, and each notify loop
     * walks a snapshot, so a listener can add or remove listeners inside its callback without
     * breaking the loop.
     */
    public final Set<PushStateListener> listeners = new CopyOnWriteArraySet<>();

    public final AtomicLong startTime = new AtomicLong();
    public final AtomicLong bytesSent = new AtomicLong();

    public final AtomicBoolean idle = new AtomicBoolean(true);
    /**
     * Stored for callers only; initStreamer takes its quality as a parameter and neither reads nor
     * writes this field.
     */
    public int qualityLevel = 1;

    /**
     * The nested holder class is initialized by the JVM on first access, so the single instance is
     * created lazily and exactly once.
     */
    public static class SingletonHolder {
        public static final LivePusher instance = new LivePusher();

        public static LivePusher getInstance() {
            return SingletonHolder.instance;
        }
    }

    public static LivePusher getInstance() {
        return SingletonHolder.getInstance();
    }

    public LivePusher() {

    }

    public void initStreamer(Context context) {
        // Defaults to quality level 2.
        initStreamer(context, 2);
    }

    public void initStreamer(final Context context, int qualityLevel) {
        // Returns at once while a streamer exists, so a second call with another quality changes
        // nothing until reset.
        if (streamer != null) return;
        Logger2.getLogger().getLogWriter().e("live_tag", "金山直播推流初始化");

        // Keeps the application context rather than the caller's, so the singleton holds no
        // activity.
        appContext = context.getApplicationContext();

        beautyRatio = new LiveBeautyRatio();

        streamer = new KSYStreamer(appContext);

        streamer.setUrl("rtmp://push.example/live/YOUR_STREAM_KEY?vdoid=YOUR_VIDEO_ID");
        streamer.setPreviewResolution(480, 0);
        streamer.setTargetResolution(480, 0);
        // Levels 1 to 3 pick frame rate and video bitrate; any other value gets the same settings
        // as level 2, e.g. 0 or 5 gives 15 fps.
        switch (qualityLevel) {
            case 1:
                streamer.setPreviewFps(10.0f);
                streamer.setTargetFps(10.0f);
                streamer.setVideoKBitrate(300,400,200);
                break;
            case 2:
                streamer.setPreviewFps(15.0f);
                streamer.setTargetFps(15.0f);
                streamer.setVideoKBitrate(400,600,200);
                break;
            case 3:
                streamer.setPreviewFps(15.0f);
                streamer.setTargetFps(15.0f);
                streamer.setVideoKBitrate(800,1200,400);
                break;
            default:
                streamer.setPreviewFps(15.0f);
                streamer.setTargetFps(15.0f);
                streamer.setVideoKBitrate(400,600,200);
                break;
        }
        streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
        streamer.setAudioSampleRate(44100);
        streamer.setAudioKBitrate(48);
        streamer.setFrontCameraMirror(true);
        streamer.setEncodeMethod(3);
        // Orientation is read only here, so a later rotation leaves the rotate degrees unchanged
        // until reset and initStreamer run again.
        boolean isPortrait = appContext.getResources()
                .getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT;
        streamer.setRotateDegrees(isPortrait ? 0 : 90);
        streamer.setEnableStreamStatModule(true);
        // 设置音频的编码规格
        streamer.setAudioEncodeProfile(1);

        // Callbacks are registered after configuration and fire into this singleton.
        streamer.setOnInfoListener(this);
        streamer.setOnErrorListener(this);
        streamer.setOnLogEventListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            FixAndroidPCrash.fixAndroidPCrash();
        }
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        // Any error marks the push as not succeeded before it is dispatched.
        pushSucceeded.set(false);

        String msg = null;
        Context context = appContext;
        // First pass logs every code, and some codes also show a toast. msg stays null for codes
        // that only log, except -2004, which stores its message without a toast.
        switch (what) {
            case -1006:
                msg = "网络连接失败";
                Logger2.getLogger().getLogWriter().e("live_tag", msg);
                ToastUtils2.show(context, msg);
                break;
            case -1007:
                msg = "网络连接断开";
                Logger2.getLogger().getLogWriter().e("live_tag", msg);
                ToastUtils2.show(context, msg);
                break;
            case -1010:
                msg = "向服务器推流失败";
                Logger2.getLogger().getLogWriter().e("live_tag", msg);
                ToastUtils2.show(context, msg);
                break;
            case -1009:
                Logger2.getLogger().getLogWriter().e("live_tag", "URL域名解析失败");
                break;
            case -1011:
                Logger2.getLogger().getLogWriter().e("live_tag", "音频编码失败");
                break;
            case -1008:
                Logger2.getLogger().getLogWriter().e("live_tag", "音频编码初始化失败");
                break;
            case -1004:
                Logger2.getLogger().getLogWriter().e("live_tag", "视频编码器初始化失败");
                break;
            case -1003:
                Logger2.getLogger().getLogWriter().e("live_tag", "视频编码失败");
                break;
            case -2001:
                msg = "摄像头未知错误，请检查是否开启摄像头权限";
                Logger2.getLogger().getLogWriter().e("live_tag", "摄像头未知错误");
                ToastUtils2.show(context, msg);
                break;
            case -2002:
                msg = "打开摄像头失败，请检查是否开启摄像头权限";
                Logger2.getLogger().getLogWriter().e("live_tag", "打开摄像头失败");
                ToastUtils2.show(context, msg);
                break;
            case -2006:
                Logger2.getLogger().getLogWriter().e("live_tag", "系统Camera服务进程退出");
                break;
            case -2005:
                msg = "录音开启未知错误，请检查是否开启麦克风权限";
                Logger2.getLogger().getLogWriter().e("live_tag", "录音开启未知错误");
                ToastUtils2.show(context, msg);
                break;
            case -2003:
                msg = "录音开启失败，请检查是否开启麦克风权限";
                Logger2.getLogger().getLogWriter().e("live_tag", "录音开启失败");
                ToastUtils2.show(context, msg);
                break;
            case -2004:
                msg = "音频采集PTS差值超过：" + msg1 + "ms";
                Logger2.getLogger().getLogWriter().e("live_tag", msg);
                break;

            default:
                Logger2.getLogger().getLogWriter().e("live_tag", "onError() " +
                        "what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }

        // Second pass picks the listener callback. -2006 stops the camera preview and reports a
        // service exit. The four capture codes pass their code and the toast text the first pass
        // always set for them. Every other code, including -2004 and unknown ones, reports
        // onPushError.
        switch (what) {
            case -2006:
                // 系统摄像头服务进程异常退出
                getInstance().getStreamer().stopCameraPreview();

                for (final PushStateListener listener : listeners) {
                    listener.onCameraServiceExit();
                }

                break;
            case -2001:
                // 打开摄像头未知错误
            case -2002:
                // 打开摄像头失败
            case -2005:
                // 打开录音未知错误
            case -2003:

                for (final PushStateListener listener : listeners) {
                    listener.onCaptureError(what, msg);
                }

                break;
            default:

                for (final PushStateListener listener : listeners) {
                    listener.onPushError();
                }

                break;
        }
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        // Code 0 marks success and notifies listeners, code 1000 sets initialized and notifies
        // them, and the 300x codes only log.
        switch (what) {
            case 0:
                Logger2.getLogger().getLogWriter().e("live_tag", "推流成功");
                pushSucceeded.set(true);

                for (final PushStateListener listener : listeners) {
                    listener.onPushSucceeded();
                }

                break;
            case 1000:
                Logger2.getLogger().getLogWriter().e("live_tag", "推流初始化完成");
                initialized = true;

                for (final PushStateListener listener : listeners) {
                    listener.onPushInitialized();
                }

                break;
            case 3001:
                Logger2.getLogger().i("live_tag", "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            case 3003:
                // Integer division by 1000, e.g. msg1 450999 logs 450.
                Logger2.getLogger().i("live_tag", "码率下调：" + (msg1 / 1000) + "kpbs");
                break;
            case 3002:
                Logger2.getLogger().i("live_tag", "码率上调：" + (msg1 / 1000) + "kbps");
                break;
            default:
                Logger2.getLogger().i("live_tag", "OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
    }

    @Override
    public void onLogEvent(StringBuilder singleLog) {
        Logger2.getLogger().i("live_tag", "onLogEvent() ：" + singleLog);
    }

    public KSYStreamer getStreamer() {
        return streamer;
    }

    /**
     * Puts every flag and counter back to its field default: enabled and idle true, qualityLevel
     * 1, the rest false or zero.
     */
    public void reset() {
        Logger2.getLogger().getLogWriter().e("live_tag", "金山直播推流销毁");
        startTime.set(0);
        bytesSent.set(0);
        initialized = false;
        stopping.set(false);
        pushSucceeded.set(false);
        muted.set(false);
        paused.set(false);
        ready.set(false);
        enabled.set(true);
        idle.set(true);
        beautyRatio = null;
        qualityLevel = 1;

        if (streamer != null) {
            // The streamer is released and its reference cleared, so hasStreamer returns false and
            // the next initStreamer builds a fresh one; registered listeners are kept.
            streamer.release();
            streamer = null;
        }

        appContext = null;
    }

    /**
     * True only between info code 1000 and the next reset.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public long getStartTime() {
        return startTime.get();
    }

    public void setStartTime(long startTime) {
        this.startTime.set(startTime);
    }

    public boolean isStopping() {
        return stopping.get();
    }

    public void setStopping(boolean stopping) {
        this.stopping.set(stopping);
    }

    public boolean isPushSucceeded() {
        return pushSucceeded.get();
    }

    public boolean isMuted() {
        return muted.get();
    }

    public void setMuted(boolean muted) {
        this.muted.set(muted);
    }

    public boolean isPaused() {
        return paused.get();
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    public boolean isReady() {
        return ready.get();
    }

    public void setReady(boolean ready) {
        this.ready.set(ready);
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    public long getBytesSent() {
        return bytesSent.get();
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent.set(bytesSent);
    }

    public void addListener(PushStateListener listener) {
        listeners.add(listener);
    }

    public boolean hasStreamer() {
        return streamer != null;
    }

    public void removeListener(PushStateListener listener) {
        listeners.remove(listener);
    }

    public LiveBeautyRatio getBeautyRatio() {
        return beautyRatio;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public boolean isIdle() {
        return idle.get();
    }

    public void setIdle(boolean idle) {
        this.idle.set(idle);
    }
}
