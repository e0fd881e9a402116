package app.face.camera;

import android.hardware.Camera;

/**
 * One preview frame plus the metadata needed to decode it. data is expected to be NV21 of size
 * width x height.
 */
public class CameraFrame {
    public byte[] data;
    public int rotation;
    public int format;
    public boolean mirrored;
    public Camera.Size size;

    public byte[] getData() {
        return data;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Frames of the front camera come mirrored.
     */
    public boolean isFrontCamera() {
        return mirrored;
    }

    public int getWidth() {
        return size != null ? size.width : 0;
    }

    public int getHeight() {
        return size != null ? size.height : 0;
    }
}
