package app.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.bean.CollectConfig;
import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/**
 * A face recognition started the way the web page's protocol starts it: the capture screen opens the
 * front camera; with no native detector no action is recognised, so after the retries the screen ends
 * and the caller gets the timed-out result when it resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionManagerTest {

    @Test
    public void timedOutCaptureHandsTheResultBackToTheCaller() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        final CollectResult[] results = new CollectResult[1];

        FaceRecognitionManager.getInstance().startRecognition(host.get(), host.get(),
                "https://face.example/rec", "Look at the camera", 1, result -> results[0] = result);
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(FaceDetectorActivity3.class.getName(), started.getComponent().getClassName());
        CollectConfig config = started.getParcelableExtra("collect_config");
        assertEquals(1, config.getCollectType());

        host.pause();
        ActivityController<FaceDetectorActivity3> screen =
                Robolectric.buildActivity(FaceDetectorActivity3.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().cameraView.getCamera());
        // Two actions of 10 s each go by unrecognised.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(true, screen.get().isFinishing());
        assertNull(results[0]);

        screen.pause().stop().destroy();
        host.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(results[0]);
        assertEquals(0, results[0].getLiveDetectionStatus());
        assertNull(results[0].getUploadResult());
    }
}
