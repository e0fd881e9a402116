/*
 * Drives a KSYStreamer live push and turns its info and error callbacks into int status codes for
 * one StatusListener. initStreamer must run first to build and configure the streamer, and the
 * preview, streaming, pause and resume calls do nothing until it exists. Errors are always logged.
 * A camera-service exit restarts the preview after five seconds, camera and microphone failures
 * only notify, and other errors stop the stream and retry after three seconds. A successful push
 * resets the retry count, and release or finish frees the streamer and reports a stop.
 */
package live.stream;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.TextureView;

import com.elnoren.mobile.live.LiveParams;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.tby.fixcrash.FixAndroidPCrash;

import app.util2.ToastUtils2;
import app.cache.store.Logger2;

/**
 * Simple wrapper for KSYStreamer
 */
public class StreamPusher implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener,
        StatsLogReport.OnLogEventListener {
    public interface StatusListener {
        void onStatusChanged(int flag);
    }

    /**
     * Handler() binds to the looper of the constructing thread, so the retry, notify and preview
     * tasks run there; build this object on a thread that has a looper.
     */
    private final Handler handler = new Handler();

    private static final int RETRY_TIMES = 3;

    private KSYStreamer streamer;
    private LiveParams liveParams;
    private StatusListener listener;
    /**
     * Front camera by default; passed to every preview start this class makes itself.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Context context;

    /**
     * Retries since the last successful push: RetryTask increments it, and onInfo case 0 and
     * release reset it to 0.
     */
    private int retryCount = 0;

    /**
     * Separates the first successful push from later reconnects; cleared by release.
     */
    private boolean started = false;

    private final RetryTask retryTask = new RetryTask();
    private final NotifyTask notifyTask = new NotifyTask();
    private final PreviewTask previewTask = new PreviewTask();

    /**
     * Values handed to StatusListener; they are private, so listeners see them only as plain ints.
     */
    private static final int EVENT_INITIALIZED = 11;
    private static final int EVENT_FIRST_FRAME_PUSHED = 12;
    private static final int EVENT_CONNECT_SUCCESSFUL = 13;
    private static final int EVENT_CONNECT_ERROR = 20;
    private static final int EVENT_RESULT_OF_ERROR = 23;
    private static final int EVENT_STOP = 30;

    /**
     * Reuses the last LiveParams given to startStreaming, which does nothing if the streamer has
     * been released.
     */
    private class RetryTask implements Runnable {
        @Override
        public void run() {
            retryCount++;
            startStreaming(liveParams);
        }
    }

    private class NotifyTask implements Runnable {
        @Override
        public void run() {
            if (listener != null) {
                listener.onStatusChanged(StreamPusher.EVENT_CONNECT_ERROR);
            }
        }
    }

    private class PreviewTask implements Runnable {
        @Override
        public void run() {
            startCameraPreview(cameraFacing);
        }
    }

    private boolean hasStreamer() {
        return streamer != null;
    }

    public void switchCamera() {
        if (hasStreamer()) {
            streamer.switchCamera();
        }
    }

    /**
     * The first switch only logs each code and shows a permission toast for camera and microphone
     * failures; the second switch picks the recovery step.
     */
    @Override
    public void onError(int what, int msg1, int msg2) {
        switch (what) {
            case -1006:
                Logger2.getLogger().log("网络连接失败");
                break;
            case -1009:
                Logger2.getLogger().log("URL域名解析失败");
                break;
            case -1007:
                Logger2.getLogger().log("网络连接断开");
                break;
            case -1004:
                Logger2.getLogger().log("视频编码器初始化失败");
                break;
            case -1003:
                Logger2.getLogger().log("视频编码失败");
                break;
            case -1011:
                Logger2.getLogger().log("音频编码失败");
                break;
            case -1008:
                Logger2.getLogger().log("音频编码初始化失败");
                break;
            case -1010:
                Logger2.getLogger().log("向服务器推流失败");
                break;
            case -2001:
                Logger2.getLogger().log("摄像头未知错误");
                ToastUtils2.show(context, "摄像头未知错误，请检查是否开启摄像头权限");
                break;
            case -2002:
                Logger2.getLogger().log("打开摄像头失败");
                ToastUtils2.show(context, "打开摄像头失败，请检查是否开启摄像头权限");
                break;
            case -2006:
                Logger2.getLogger().log("系统Camera服务进程退出");
                break;
            case -2003:
                Logger2.getLogger().log("录音开启失败");
                ToastUtils2.show(context, "录音开启失败，请检查是否开启麦克风权限");
                break;
            case -2005:
                Logger2.getLogger().log("录音开启未知错误");
                ToastUtils2.show(context, "录音开启未知错误，请检查是否开启麦克风权限");
                break;
            case -2004:
                Logger2.getLogger().log("音频采集PTS差值超过：" + msg1 + "ms");
                break;
            default:
                Logger2.getLogger().log("onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }

        switch (what) {
            case -2006:
                // restart camera preview later
                if (hasStreamer()) {
                    streamer.stopCameraPreview();
                }
                // PreviewTask reopens the camera with the current cameraFacing after five seconds;
                // the stream itself is not restarted on this path.
                handler.postDelayed(previewTask, 5000);
                break;
            // These camera-open and recording failures are not retried; they only fall through to
            // the delayed notice below.
            case -2002:
            case -2005:
            case -2003:
            case -2001:
                break;
            default:
                // E.g. after three RetryTask runs retryCount is 3, so with a listener set the next
                // error reports EVENT_RESULT_OF_ERROR and returns, skipping the stop, the retry
                // and the delayed notice. With no listener the check is passed and retries go on.
                if (retryCount == RETRY_TIMES) {
                    if (listener != null) {
                        listener.onStatusChanged(EVENT_RESULT_OF_ERROR);
                        return;
                    }
                }

                // Stopping first lets the retry's startStreaming begin a fresh stream, and
                // removeCallbacks keeps only one retry pending when errors arrive in bursts.
                stopStreaming();
                // start retry task
                handler.removeCallbacks(retryTask);
                handler.postDelayed(retryTask, 3000);
        }

        // notify errors
        handler.removeCallbacks(notifyTask);
        // Reposting cancels a notice still pending, so a burst of errors within one second yields
        // one EVENT_CONNECT_ERROR.
        handler.postDelayed(notifyTask, 1000);
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 0:
                Logger2.getLogger().log("推流成功");
                // A success after retries resets the count, so each later outage gets three fresh
                // retries.
                retryCount = 0;
                // The reconnect check runs before started is set, so the first success sends only
                // EVENT_FIRST_FRAME_PUSHED and later ones only EVENT_CONNECT_SUCCESSFUL.
                if (started)
                    if (listener != null) {
                        listener.onStatusChanged(StreamPusher.EVENT_CONNECT_SUCCESSFUL);
                    }
                if (!started) {
                    started = true;
                    if (listener != null) {
                        listener.onStatusChanged(StreamPusher.EVENT_FIRST_FRAME_PUSHED);
                    }
                }
                break;
            case 3001:
                Logger2.getLogger().log("网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            case 3002:
                // msg1 is divided by 1000 with integer division, e.g. 600500 logs as 600.
                Logger2.getLogger().log("码率上调：" + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Logger2.getLogger().log("码率下调：" + msg1 / 1000 + "kpbs");
                break;
            case 1000:
                Logger2.getLogger().log("推流初始化完成");
                if (listener != null) {
                    listener.onStatusChanged(EVENT_INITIALIZED);
                }
                break;
            default:
                Logger2.getLogger().log("OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
    }

    @Override
    public void onLogEvent(StringBuilder singleLogContent) {
        Logger2.getLogger().log("onLogEvent() ：" + singleLogContent);
    }

    /**
     * Resets retry and first-push state and nulls the streamer so initStreamer builds a new one.
     * EVENT_STOP goes to a set listener even if no streamer existed.
     */
    public void release() {
        retryCount = 0;
        started = false;
        if (hasStreamer()) {
            streamer.release();
            streamer = null;
        }

        if (listener != null) {
            listener.onStatusChanged(EVENT_STOP);
        }
    }

    /**
     * Ends the session: stops preview and streaming, then frees the streamer.
     */
    public void finish() {
        // Must come before release, since after release the streamer is null and stopStreaming
        // would do nothing.
        stopStreaming();
        release();
    }

    public void resume() {
        if (hasStreamer()) {
            streamer.startCameraPreview();
            streamer.onResume();
        }
    }

    public void stopStreaming() {
        if (hasStreamer()) {
            streamer.stopCameraPreview();
            streamer.stopStream();
        }
    }

    /**
     * Builds and configures the streamer only on the first call; later calls just replace the
     * stored context. startStreaming overwrites the URL set here with LiveParams.getPushUrl().
     */
    public void initStreamer(Context context) {
        this.context = context;
        if (!hasStreamer()) {
            streamer = new KSYStreamer(context);
            streamer.setUrl("rtmp://live-push.example/live/STREAM_KEY?vdoid=VIDEO_ID");
            // 推流预览分辨率
            streamer.setPreviewResolution(480, 0);
            streamer.setTargetResolution(480, 0);
            streamer.setPreviewFps(15);
            streamer.setTargetFps(15);
            /**
             * 视频编码时的码率
             */
            streamer.setVideoKBitrate(400, 600, 200);
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
            // 录制音频的采样率 44100
            streamer.setAudioSampleRate(44100);
            /**
             * 音频编码时的码率
             */
            streamer.setAudioKBitrate(48);

            /**
             * 前置摄像头镜像开关
             */
            streamer.setFrontCameraMirror(true);
            streamer.setEncodeMethod(3);
            int orientation = context.getResources().getConfiguration().orientation;
            // Portrait gives 0 and any other orientation gives 90; it is read once here, at build
            // time.
            int rotation = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 0 : 90;
            // 设置预览方向
            streamer.setRotateDegrees(rotation);
            // 设置是否开启状态统计
            streamer.setEnableStreamStatModule(true);
            streamer.setAudioEncodeProfile(1);
            // 内部事件结果回调接口
            streamer.setOnInfoListener(this);
            // 内部错误结果回调接口
            streamer.setOnErrorListener(this);
            // 日志回调接口
            streamer.setOnLogEventListener(this);
            // Applied only on Android P (API 28) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                FixAndroidPCrash.fixAndroidPCrash();
            }
        }
    }

    public void setPreviewView(TextureView textureView) {
        if (hasStreamer()) {
            streamer.setDisplayPreview(textureView);
        }
    }

    /**
     * Stores the params for RetryTask, points the streamer at their push URL and opens the camera
     * before pushing; with no streamer nothing is stored.
     */
    public void startStreaming(LiveParams liveParams) {
        if (hasStreamer()) {
            this.liveParams = liveParams;
            streamer.setUrl(this.liveParams.getPushUrl());
            startCameraPreview(cameraFacing);
            streamer.startStream();
        }
    }

    private void startCameraPreview(int cameraFacing) {
        if (hasStreamer()) {
            streamer.startCameraPreview(cameraFacing);
        }
    }

    /**
     * resume undoes this, but it reopens the preview through the no-argument startCameraPreview
     * and not through cameraFacing.
     */
    public void pause() {
        if (hasStreamer()) {
            streamer.stopCameraPreview();
            streamer.onPause();
        }
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }
}
