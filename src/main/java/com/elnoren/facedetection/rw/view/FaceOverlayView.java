// com.elnoren.facedetection.rw.view.FaceOverlayView of the app's face capture flow:
// the face frame over the camera preview, with the action timer that reports a timeout.
package com.elnoren.facedetection.rw.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.lib.face.detect.DetectResult;

public class FaceOverlayView extends View {

    public interface TimingCallback {

        void onTimeout();
    }

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (timingCallback != null) {
                timingCallback.onTimeout();
            }
        }
    };

    private TimingCallback timingCallback;
    private long timeOutTime;
    private boolean debug;
    private DetectResult detectResult;

    public FaceOverlayView(Context context) {
        this(context, null);
    }

    public FaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setTimeOutTime(long timeOutTime) {
        this.timeOutTime = timeOutTime;
    }

    public void setOnTimingCallback(TimingCallback timingCallback) {
        this.timingCallback = timingCallback;
    }

    public void startTiming() {
        removeCallbacks(timeoutRunnable);
        postDelayed(timeoutRunnable, timeOutTime);
    }

    public void stopTiming() {
        removeCallbacks(timeoutRunnable);
    }

    public void setDetectResult(DetectResult detectResult) {
        this.detectResult = detectResult;
        invalidate();
    }

    /**
     * The area a face must stay in: the view's bounds.
     */
    public Rect getLimitRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(timeoutRunnable);
        super.onDetachedFromWindow();
    }
}
