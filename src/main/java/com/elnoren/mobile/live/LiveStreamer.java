package com.elnoren.mobile.live;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.ksyun.media.streamer.kit.KSYStreamer;

import app.live.push.DeviceUtils;
import app.live.push.LivePusher;

/**
 * 直播推流
 * Shows the camera preview of the user's own live and pushes it to the live's push url through
 * the process-wide LivePusher.
 */
public class LiveStreamer extends FrameLayout {
    public TextureView previewView;
    public LiveParams liveParams;

    public LiveStreamer(Context context) {
        this(context, null);
    }

    public LiveStreamer(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewView = new TextureView(context);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts the camera preview and the push of the given live.
     */
    public void startPush(LiveParams params) throws LiveException {
        if (params == null || params.getPushUrl() == null || params.getPushUrl().isEmpty()) {
            throw new LiveException("no push url");
        }
        liveParams = params;
        LivePusher pusher = LivePusher.getInstance();
        pusher.initStreamer(getContext());
        KSYStreamer streamer = pusher.getStreamer();
        streamer.setDisplayPreview(previewView);
        streamer.setUrl(params.getPushUrl());
        streamer.startCameraPreview();
        streamer.startStream();
        pusher.setStartTime(SystemClock.elapsedRealtime());
        pusher.setPaused(false);
        DeviceUtils.setLiving(true);
    }

    public void pausePush() {
        KSYStreamer streamer = LivePusher.getInstance().getStreamer();
        if (streamer != null) {
            streamer.onPause();
            LivePusher.getInstance().setPaused(true);
        }
    }

    public void resumePush() {
        KSYStreamer streamer = LivePusher.getInstance().getStreamer();
        if (streamer != null) {
            streamer.onResume();
            LivePusher.getInstance().setPaused(false);
        }
    }

    /**
     * Ends the push and frees the camera.
     */
    public void stopPush() {
        KSYStreamer streamer = LivePusher.getInstance().getStreamer();
        if (streamer != null) {
            streamer.stopStream();
            streamer.stopCameraPreview();
        }
        LivePusher.getInstance().reset();
        DeviceUtils.setLiving(false);
    }

    public void switchToPortrait() {
        KSYStreamer streamer = LivePusher.getInstance().getStreamer();
        if (streamer != null) {
            streamer.setRotateDegrees(0);
        }
    }

    /**
     * Turns the pushed picture for landscape; reverse is the other landscape side.
     */
    public void setLandScape(boolean reverse) {
        KSYStreamer streamer = LivePusher.getInstance().getStreamer();
        if (streamer != null) {
            streamer.setRotateDegrees(reverse ? 270 : 90);
        }
    }

    /**
     * The seconds the push has run, which danmaku are stamped with.
     */
    public String getDanmakuTimeBySecond() {
        long startTime = LivePusher.getInstance().getStartTime();
        if (startTime <= 0) {
            return "0";
        }
        return String.valueOf((SystemClock.elapsedRealtime() - startTime) / 1000);
    }
}
