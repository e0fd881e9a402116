package app.course.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.conferencesw.impl.LocalScreenSharingService;
import com.elnoren.mobile.conferencesw.system.DesktopShareService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Screen sharing started through the manager binds the sharing service, which starts capturing
 * with the desk-share notification service in the foreground; with no projection granted by the
 * user, the capture reports error -1 to the manager's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSharingManagerTest {

    @After
    public void tearDown() {
        ScreenSharingManager.service = null;
        ScreenSharingManager.instance = null;
    }

    @Test
    public void bindingStartsSharingAndReportsTheMissingProjection() {
        Application app = RuntimeEnvironment.getApplication();
        LocalScreenSharingService service = Robolectric.buildService(LocalScreenSharingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalScreenSharingService.class),
                service.onBind(new Intent()));
        final List<Integer> errors = new ArrayList<>();
        ScreenSharingManager manager = ScreenSharingManager.getInstance();
        manager.setListener(new LocalScreenSharingService.ScreenSharingListener() {
            public void onStarted() {
            }

            public void onError(int error) {
                errors.add(error);
            }

            public void onStop() {
            }

            public void onCaptureEnded() {
            }

            public void onCaptureReleased() {
            }

            public void onFrame(int size, int frameRate, byte[] data) {
            }

            public void onFrameRegion(int index, int left, int top, int right, byte[] frameData) {
            }
        });

        manager.startScreenSharing(app, new VideoEncoderConfiguration());
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(service, ScreenSharingManager.service);
        assertEquals("[-1]", errors.toString());
        List<String> started = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(DesktopShareService.class.getName()));
    }
}
