// Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer.kit.KSYStreamer). The capture, encode and
// RTMP push engine is not here: settings are kept, the camera preview shows nothing, and starting a
// stream fails with KSY_STREAMER_ERROR_CONNECT_FAILED through the error listener, on the main thread.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYStreamer {

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    /** The SDK's error code for a failed connection to the push server. */
    public static final int KSY_STREAMER_ERROR_CONNECT_FAILED = -1006;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt imgTexFilterMgt = new ImgTexFilterMgt();
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private StatsLogReport.OnLogEventListener onLogEventListener;
    private String url;
    private int previewWidth;
    private int previewHeight;
    private int targetWidth;
    private int targetHeight;
    private float previewFps;
    private float targetFps;
    private int initVideoKBitrate;
    private int maxVideoKBitrate;
    private int minVideoKBitrate;
    private int audioSampleRate;
    private int audioKBitrate;
    private boolean frontCameraMirror;
    private int encodeMethod;
    private int rotateDegrees;
    private boolean enableStreamStatModule;
    private int audioEncodeProfile;
    private boolean audioOnly;
    private TextureView displayPreview;
    private boolean streaming;

    public KSYStreamer(Context context) {
        this.context = context;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return imgTexFilterMgt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPreviewResolution(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public void setTargetResolution(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    public void setPreviewFps(float fps) {
        this.previewFps = fps;
    }

    public void setTargetFps(float fps) {
        this.targetFps = fps;
    }

    public void setVideoKBitrate(int initVideoKBitrate, int maxVideoKBitrate, int minVideoKBitrate) {
        this.initVideoKBitrate = initVideoKBitrate;
        this.maxVideoKBitrate = maxVideoKBitrate;
        this.minVideoKBitrate = minVideoKBitrate;
    }

    public void setAudioSampleRate(int sampleRate) {
        this.audioSampleRate = sampleRate;
    }

    public void setAudioKBitrate(int kBitrate) {
        this.audioKBitrate = kBitrate;
    }

    public void setFrontCameraMirror(boolean mirror) {
        this.frontCameraMirror = mirror;
    }

    public void setEncodeMethod(int encodeMethod) {
        this.encodeMethod = encodeMethod;
    }

    public void setRotateDegrees(int degrees) {
        this.rotateDegrees = degrees;
    }

    public void setEnableStreamStatModule(boolean enable) {
        this.enableStreamStatModule = enable;
    }

    public void setAudioEncodeProfile(int profile) {
        this.audioEncodeProfile = profile;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setDisplayPreview(TextureView textureView) {
        this.displayPreview = textureView;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        this.onLogEventListener = listener;
    }

    public void startCameraPreview() {
    }

    public void startCameraPreview(int facing) {
    }

    public void stopCameraPreview() {
    }

    public void switchCamera() {
    }

    public boolean startStream() {
        if (streaming) {
            return false;
        }
        streaming = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!streaming) {
                    return;
                }
                streaming = false;
                if (onErrorListener != null) {
                    onErrorListener.onError(KSY_STREAMER_ERROR_CONNECT_FAILED, 0, 0);
                }
            }
        });
        return true;
    }

    public boolean stopStream() {
        boolean wasStreaming = streaming;
        streaming = false;
        return wasStreaming;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
        streaming = false;
        onInfoListener = null;
        onErrorListener = null;
        onLogEventListener = null;
    }
}
