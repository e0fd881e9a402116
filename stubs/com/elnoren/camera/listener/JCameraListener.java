// Stand-in for com.elnoren.camera.listener.JCameraListener of the camera view library (outside library):
// what the camera view hands back (pictures, videos, edit and quit requests).
package com.elnoren.camera.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

public interface JCameraListener {

    void captureSuccess(Bitmap bitmap);

    void captureSuccess(List<Uri> imagePaths);

    void recordSuccess(String videoPath, Bitmap bitmap);

    void editImage(Bitmap bitmap);

    void quit();

    boolean hasAudioPermission();

    void onCaptureOcr(Bitmap bitmap, boolean isVertical, int angle);

    void onQuickCapture(Bitmap bitmap);
}
