// Stand-in for com.elnoren.facedetection.widget.CameraView of the face detection SDK (outside engine, a
// device view): keeps the camera settings and tells its listeners when it is started; no camera is opened
// and no preview frames are delivered. Callback listeners are told "camera not available" through
// onCameraError when started.
package com.elnoren.facedetection.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.lib.face.camera.Size;

public class CameraView extends FrameLayout {

    public interface CameraListener {

        void onCameraOpened(CameraView cameraView);

        void onError(Exception exception);
    }

    /**
     * Camera events with empty defaults; a listener overrides the ones it needs.
     */
    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onCameraError(Exception exception) {
        }

        public void onPreviewFrame(CameraView cameraView, byte[] data) {
        }
    }

    private final List<CameraListener> listeners = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private int facing;
    private AspectRatio aspectRatio;
    private Size previewSize;
    private Size pictureSize;
    private boolean enablePreviewFrame;
    private boolean opened;
    private boolean pictureAutoRotate = true;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }

    public void setPictureSize(Size pictureSize) {
        this.pictureSize = pictureSize;
    }

    public void setEnablePreviewFrame(boolean enablePreviewFrame) {
        this.enablePreviewFrame = enablePreviewFrame;
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * No camera device here, so there is no open camera.
     */
    public Camera getCamera() {
        return null;
    }

    /**
     * No preview surface is made.
     */
    public TextureView getTextureView() {
        return null;
    }

    /**
     * Rotation the preview would be shown at; 0 as no camera is opened.
     */
    public int getCameraDisplayOrientation() {
        return 0;
    }

    /**
     * Called when the display rotation changes; the preview has nothing to turn.
     */
    public void onDisplayRotationChanged(int rotation) {
    }

    public void setPictureAutoRotate(boolean pictureAutoRotate) {
        this.pictureAutoRotate = pictureAutoRotate;
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public boolean isOpened() {
        return opened;
    }

    public void start() {
        opened = true;
        for (CameraListener listener : new ArrayList<>(listeners)) {
            listener.onCameraOpened(this);
        }
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraError(new Exception("camera not available"));
        }
    }

    public void stop() {
        opened = false;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }
}
