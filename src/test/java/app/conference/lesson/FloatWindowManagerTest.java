package app.conference.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lesson's floating icon: shown as an overlay window, and a tap reopens the lesson screen and
 * takes the overlay away.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {

    @After
    public void tearDown() {
        FloatWindowManager.instance = null;
    }

    @Test
    public void tapReopensTheLessonAndRemovesTheOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        FloatWindowManager manager = FloatWindowManager.getInstance(app);
        manager.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isShowing());
        assertTrue(manager.floatView.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, manager.layoutParams.type);

        manager.floatView.performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LesssonOnlineActivitySw.class.getName(), started.getComponent().getClassName());
        assertFalse(manager.isShowing());
    }
}
