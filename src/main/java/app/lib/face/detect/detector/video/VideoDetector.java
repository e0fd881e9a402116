// app.lib.face.detect.detector.video.VideoDetector of the app's face capture flow: video liveness check
// over preview frames; takePicture takes a picture with the open camera, stores it as a JPEG file and
// posts its path as the capture.
package app.lib.face.detect.detector.video;

import android.content.Context;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.lib.face.detect.CaptureConfig;
import app.lib.face.detect.detector.Detector;

public class VideoDetector extends Detector {

    public VideoDetector(Context context, CaptureConfig config) {
        super(context, config);
    }

    public void takePicture() {
        if (cameraView == null || !cameraView.isOpened()) {
            return;
        }
        cameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File file = new File(context.getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                    captureData.postValue(file.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
