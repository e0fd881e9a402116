// com.elnoren.facedetection.widget.CameraView of the app's face capture flow: opens the camera with the
// asked facing through android.hardware.Camera, starts its preview and hands preview frames to the
// callbacks when enabled; a missing camera is reported to the listeners' onError.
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
    private Camera camera;
    private int cameraId;
    private int displayRotation;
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
     * The open camera, or null while stopped.
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * No preview surface is made.
     */
    public TextureView getTextureView() {
        return null;
    }

    /**
     * Degrees the open camera's picture is turned for the current display rotation (mirrored for
     * a front camera); 0 while stopped.
     */
    public int getCameraDisplayOrientation() {
        if (camera == null) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayRotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Called with the display's Surface.ROTATION_* value when it changes; the preview turns with it.
     */
    public void onDisplayRotationChanged(int rotation) {
        displayRotation = rotation;
        if (camera != null) {
            camera.setDisplayOrientation(getCameraDisplayOrientation());
        }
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

    /**
     * Opens the first camera with the set facing and starts its preview; the listeners hear
     * onCameraOpened, or onError when no such camera can be opened.
     */
    public void start() {
        if (camera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    camera = Camera.open(id);
                    cameraId = id;
                }
            }
            if (camera == null) {
                throw new RuntimeException("camera not available");
            }
            if (enablePreviewFrame) {
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera cam) {
                        for (Callback callback : new ArrayList<>(callbacks)) {
                            callback.onPreviewFrame(CameraView.this, data);
                        }
                    }
                });
            }
            camera.setDisplayOrientation(getCameraDisplayOrientation());
            camera.startPreview();
        } catch (RuntimeException e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            for (CameraListener listener : new ArrayList<>(listeners)) {
                listener.onError(e);
            }
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onCameraError(e);
            }
            return;
        }
        opened = true;
        for (CameraListener listener : new ArrayList<>(listeners)) {
            listener.onCameraOpened(this);
        }
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
    }

    /**
     * Takes a JPEG picture with the open camera and hands its bytes to the callback.
     */
    public void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    public void stop() {
        opened = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }
}
