// Stand-in for app.lib.face.detect.detector.video.VideoDetector of the face detection SDK (outside engine):
// video liveness check over preview frames; takePicture captures the current frame. The stand-in camera
// gives no frames, so a picture is only posted once the camera is open and a frame exists.
package app.lib.face.detect.detector.video;

import android.content.Context;

import app.lib.face.detect.CaptureConfig;
import app.lib.face.detect.detector.Detector;

public class VideoDetector extends Detector {

    private String lastFramePath;

    public VideoDetector(Context context, CaptureConfig config) {
        super(context, config);
    }

    public void takePicture() {
        if (cameraView != null && cameraView.isOpened() && lastFramePath != null) {
            captureData.postValue(lastFramePath);
        }
    }
}
