package com.elnoren.mobile.conferencesw.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;

import app.core.course.meeting.render.FormatInfo;
import app.core.course.meeting.render.OffscreenRenderer;
import app.core.course.meeting.render.ValueListener;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Captures the screen through a MediaProjection into the offscreen renderer's surface and hands
 * each frame, as a JPEG, to its frame listener. The projection needs the user's consent: the
 * screen that asked for it gives the answer to grant() before sharing starts; without it start()
 * reports error -1. Error -2: the projection could not draw into the renderer. The projection
 * ending (the user stopped it from the system) is reported as onEnded.
 */
public class ScreenCapture {

    public static final int ERROR_NO_PROJECTION = -1;
    public static final int ERROR_NO_DISPLAY = -2;
    public static final int JPEG_QUALITY = 80;

    public interface StateListener {
        void onStarted();

        void onStop();

        void onError(int error);

        void onEnded();
    }

    public interface FrameListener {
        void onFrameRegion(int index, int left, int top, int right, byte[] frameData);

        void onFrame(int frameSize, int quality, byte[] frameData);
    }

    /**
     * The listeners of the frames' format, told each time the capture size changes.
     */
    public static class FormatListeners {
        public final List<ValueListener<FormatInfo>> listeners = new CopyOnWriteArrayList<ValueListener<FormatInfo>>();
        public FormatInfo value;

        public void addListener(ValueListener<FormatInfo> listener) {
            listeners.add(listener);
        }

        public void changed(FormatInfo formatInfo) {
            value = formatInfo;
            for (ValueListener<FormatInfo> listener : listeners) {
                listener.onChanged(formatInfo);
            }
        }

        public void reset() {
            for (ValueListener<FormatInfo> listener : listeners) {
                listener.onReset(value);
            }
            value = null;
        }
    }

    public static int grantResultCode;
    public static Intent grantData;

    /**
     * Keeps the user's answer to MediaProjectionManager.createScreenCaptureIntent for the next start.
     */
    public static void grant(int resultCode, Intent data) {
        grantResultCode = resultCode;
        grantData = data;
    }

    public final Context context;
    public final OffscreenRenderer renderer;
    public final int densityDpi;
    public final FormatListeners formatListeners = new FormatListeners();
    public StateListener stateListener;
    public volatile FrameListener frameListener;
    public boolean enabled;
    public volatile boolean paused;
    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public HandlerThread frameThread;
    public Handler frameHandler;

    public ScreenCapture(Context context, OffscreenRenderer renderer, int densityDpi) {
        this.context = context;
        this.renderer = renderer;
        this.densityDpi = densityDpi;
        renderer.setSizeListener(new OffscreenRenderer.SizeListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                formatListeners.changed(new FormatInfo(width, height, ScreenCapture.this.densityDpi));
                if (virtualDisplay != null) {
                    virtualDisplay.resize(width, height, ScreenCapture.this.densityDpi);
                    virtualDisplay.setSurface(ScreenCapture.this.renderer.getSurface());
                    listenForFrames();
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public boolean isCapturing() {
        return virtualDisplay != null;
    }

    /**
     * Starts projecting the screen into the renderer; does nothing while disabled or already capturing.
     */
    public void start() {
        if (!enabled || virtualDisplay != null) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (grantData != null && manager != null) {
            projection = manager.getMediaProjection(grantResultCode, grantData);
        }
        if (projection == null) {
            reportError(ERROR_NO_PROJECTION);
            return;
        }
        frameThread = new HandlerThread("screen-capture");
        frameThread.start();
        frameHandler = new Handler(frameThread.getLooper());
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (stateListener != null) {
                    stateListener.onEnded();
                }
            }
        }, frameHandler);
        virtualDisplay = projection.createVirtualDisplay("screen-sharing", renderer.width, renderer.height, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, renderer.getSurface(), null, frameHandler);
        if (virtualDisplay == null) {
            stop();
            reportError(ERROR_NO_DISPLAY);
            return;
        }
        listenForFrames();
        paused = false;
        if (stateListener != null) {
            stateListener.onStarted();
        }
    }

    private void reportError(int error) {
        if (stateListener != null) {
            stateListener.onError(error);
        }
    }

    private void listenForFrames() {
        ImageReader reader = renderer.getImageReader();
        if (reader == null) {
            return;
        }
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                try {
                    FrameListener listener = frameListener;
                    if (!paused && listener != null) {
                        byte[] jpeg = toJpeg(image);
                        listener.onFrame(jpeg.length, JPEG_QUALITY, jpeg);
                    }
                } finally {
                    image.close();
                }
            }
        }, frameHandler);
    }

    /**
     * The RGBA frame as a JPEG; rows may carry padding beyond the image's width.
     */
    private static byte[] toJpeg(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int pixelStride = plane.getPixelStride();
        int rowPadding = plane.getRowStride() - pixelStride * image.getWidth();
        Bitmap padded = Bitmap.createBitmap(image.getWidth() + rowPadding / pixelStride, image.getHeight(),
                Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        Bitmap frame = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * Frames stop reaching the frame listener until resume; the screen stays projected.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Ends the projection.
     */
    public void stop() {
        boolean wasCapturing = virtualDisplay != null;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        if (frameThread != null) {
            frameThread.quitSafely();
            frameThread = null;
            frameHandler = null;
        }
        if (wasCapturing && stateListener != null) {
            stateListener.onStop();
        }
    }

    public void release() {
        stop();
        frameListener = null;
        stateListener = null;
        formatListeners.reset();
    }
}
