// Stand-in for com.elnoren.facedetection.widget.CameraView of the face detection SDK (outside engine, a
// device view): keeps the camera settings and tells its listeners when it is started; no camera is opened
// and no preview frames are delivered.
package com.elnoren.facedetection.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.lib.face.camera.Size;

public class CameraView extends FrameLayout {

    public interface CameraListener {

        void onCameraOpened(CameraView cameraView);

        void onError(Exception exception);
    }

    private final List<CameraListener> listeners = new ArrayList<>();
    private int facing;
    private AspectRatio aspectRatio;
    private Size previewSize;
    private Size pictureSize;
    private boolean enablePreviewFrame;
    private boolean opened;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public boolean isOpened() {
        return opened;
    }

    public void start() {
        opened = true;
        for (CameraListener listener : new ArrayList<>(listeners)) {
            listener.onCameraOpened(this);
        }
    }

    public void stop() {
        opened = false;
    }
}
