/*
 * Runs screen capture inside a bound service: onCreate builds an OffscreenRenderer and a
 * ScreenCapture sized from the display. A client binds, takes the instance from LocalBinder, sets
 * a ScreenSharingListener and calls startSharing. Captured frames and regions flow from
 * ScreenCapture's frame listener straight to that client listener, while capture errors -1 and -2
 * and the end of capture are relayed through the screenListener field. release, stopSharing and
 * onDestroy all null out the capture and renderer, after which pause, resume, start and
 * setScreenListener can no longer be used.
 */
package com.elnoren.mobile.conferencesw.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.elnoren.mobile.conferencesw.system.DesktopShareService;

import app.cache.store.Logger2;
import app.core.course.meeting.render.FormatInfo;
import app.core.course.meeting.render.OffscreenRenderer;
import app.core.course.meeting.render.ValueListener;
import app.util.display.MagicWindowUtil;

public class LocalScreenSharingService extends Service {
    public static final String tag = LocalScreenSharingService.class.getSimpleName();
    public interface ScreenSharingListener {
        void onStarted();
        void onError(int error);
        void onStop();
        void onCaptureEnded();
        void onCaptureReleased();
        void onFrame(int size, int frameRate, byte[] data);
        void onFrameRegion(int index, int left, int top, int right, byte[] frameData);
    }

    public Context context;
    public OffscreenRenderer offscreenRenderer;
    public ScreenSharingListener screenListener;
    public ScreenCapture screenCapture;
    public boolean landscape = false;

    /**
     * Requires the capture built in onCreate. After release or stopSharing screenCapture is null
     * and this call throws.
     */
    public void pauseCapture(){
        screenCapture.pause();
    }

    public void resumeCapture(){
        screenCapture.resume();
    }

    /**
     * The frame callbacks capture the listener argument, not the field, so each call installs a
     * fresh FrameListener. Passing null keeps capture running but drops frames, while error and
     * end events still read the field at event time.
     */
    public void setScreenListener(final ScreenSharingListener listener) {
        this.screenListener = listener;

        screenCapture.setFrameListener(new ScreenCapture.FrameListener() {
            @Override
            public void onFrameRegion(int index, int left, int top, int right, byte[] frameData) {
                if (listener != null) {
                    listener.onFrameRegion(index, left, top, right, frameData);
                }
            }

            @Override
            public void onFrame(int frameSize, int quality, byte[] frameData) {
                if (listener != null) {
                    listener.onFrame(frameSize, quality, frameData);
                }
            }

        });
    }

    /**
     * Each step checks for null and clears the field, so running this again from stopSharing and
     * then onDestroy does nothing the second time.
     */
    private void releaseResources() {
        if (screenCapture != null) {
            screenCapture.release();
            screenCapture = null;
        }

        if (offscreenRenderer != null) {
            offscreenRenderer.release();
            offscreenRenderer = null;
        }
    }


    @Override
    public void onCreate() {
        Logger2.getLogger().d("ScreenSharingService", "onCreate: ");
        context = getApplicationContext();
        initCapture();
    }

    private void initCapture(){
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (offscreenRenderer == null) {
            offscreenRenderer = new OffscreenRenderer();
        }

        if (screenCapture == null) {
            screenCapture = new ScreenCapture(context, offscreenRenderer, metrics.densityDpi);
        }
        screenCapture.setEnabled(true);
        screenCapture.formatListeners.addListener(new ValueListener<FormatInfo>() {
            @Override
            public void onChanged(FormatInfo formatInfo) {
                Logger2.getLogger().d(getTag(), "onFormatChanged " + formatInfo.toString());
            }

            @Override
            public void onReset(FormatInfo formatInfo) {

            }
        });

        screenCapture.setStateListener(new ScreenCapture.StateListener() {
            @Override
            public void onStarted() {
                Logger2.getLogger().d(getTag(), "Screen Record Started");
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onError(int errorCode) {
                Logger2.getLogger().d(getTag(), "onError " + errorCode);
                // Only error codes -1 and -2 reach the client. Any other code is just logged.
                if(errorCode==-2||errorCode==-1){
                    if(getScreenListener(LocalScreenSharingService.this)!=null){
                        getScreenListener(LocalScreenSharingService.this).onError(errorCode);
                    }
                }
            }

            @Override
            public void onEnded() {
                if(getScreenListener(LocalScreenSharingService.this)!=null){
                    getScreenListener(LocalScreenSharingService.this).onCaptureEnded();
                }
            }
        });
        // FHD 校正
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // In magic-window mode the target is landscape. landscape is never cleared in this class,
        // so it stays true for the service's lifetime.
        if(MagicWindowUtil.isMagicWindow(this)){
            landscape = true;
        }
        // Swaps so the longer side lies along the chosen orientation: a portrait target with
        // metrics 2400x1080 becomes 1080x2400.
        if((landscape && width<height)||(!landscape && width>height)){
            width = metrics.heightPixels;
            height = metrics.widthPixels;
        }
        // Each side is capped on its own, portrait at 1080x1920 and landscape at 1920x1080.
        // 1080x2400 becomes 1080x1920, and 1440x3200 becomes 1080x1920, so the aspect ratio can
        // change.
        if(!landscape){
            if(height>1920){
                height = 1920;
            }
            if(width>1080){
                width = 1080;
            }
        }else{
            if(width>1920){
                width = 1920;
            }
            if(height>1080){
                height = 1080;
            }
        }
        setOffscreenSize(width, height);
    }

    /**
     * Needs offscreenRenderer from onCreate, and rejects zero or negative sizes before they reach
     * the renderer.
     */
    public void setOffscreenSize(int width, int height) throws IllegalArgumentException{
        if(width<=0|| height<=0){
            throw new IllegalArgumentException("Invalid offscreen resolution");
        }
        offscreenRenderer.setSize(width, height);
    }

    /**
     * Unlike setOffscreenSize, this uses resize and does nothing once the renderer has been
     * released. Sizes are still checked first, so 0 throws even then.
     */
    public void changeResolution(int width, int height) throws IllegalArgumentException{
        if(width<=0|| height<=0){
            throw new IllegalArgumentException("Invalid offscreen resolution");
        }
        if (offscreenRenderer != null) {
            offscreenRenderer.resize(width, height);
        }
    }

    /**
     * Starts capturing the screen. From O on the projection runs with DesktopShareService in the
     * foreground (onDestroy stops it).
     */
    public void startSharing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, DesktopShareService.class));
        }
        screenCapture.start();
    }

    /**
     * Releases the capture and the renderer while the service stays bound.
     */
    public void release() {
        releaseResources();
    }

    /**
     * stop must come before releaseResources, which nulls screenCapture. stopSelf only ends the
     * service once no client is still bound.
     */
    public void stopSharing(){
        screenCapture.stop();
        releaseResources();
        stopSelf();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases first in case the service is destroyed without stopSharing having run.
        releaseResources();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent desktopServiceIntent = new Intent(context, DesktopShareService.class);
            context.stopService(desktopServiceIntent);
        }
    }

    public class LocalBinder extends Binder {
        public LocalScreenSharingService getService() {
            return LocalScreenSharingService.this;
        }
    }


    /**
     * 方向改变时按当前屏幕尺寸重新设置采集分辨率
     *
     * @param newConfig newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Logger2.getLogger().d(tag, "onConfigurationChanged " + newConfig.orientation + " " + width + " " + height);
        // Passes the raw display size, without the swap or the 1920/1080 caps that initCapture
        // applies.
        changeResolution(width, height);
    }

    /**
     * The state callbacks read this at event time, so they use the current listener. It returns
     * null when none is set.
     */
    public static ScreenSharingListener getScreenListener(LocalScreenSharingService localScreenSharingService) {
        return localScreenSharingService.screenListener;
    }

    public static String getTag() {
        return tag;
    }
}
