package com.elnoren.mobile.chat.util;

import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.api.CrashHandler;

/**
 * The chat emoticons drawn as images at a given size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmileUtilsTest {

    @After
    public void tearDown() {
        // This class runs in its own (native graphics) sandbox, whose application installed its own crash handler
        // JVM-wide; the handler before it goes back, as the other sandboxes' applications expect.
        if (CrashHandler.getInstance() != null && Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance()) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance().previousHandler);
        }
    }

    @Test
    public void anEmoticonAskedForAtItsOwnSizeStaysDrawable() {
        SmileUtils.SmileData smile = SmileUtils.mapAllSmile.get("[):]");

        // Its picture is 24 px square and the test screen has density 1, so 24 dp is its own size.
        SmileUtils.getImageSpanBySize(RuntimeEnvironment.getApplication(), smile, 24);

        assertFalse(smile.bitmapCache.get(24).isRecycled());
    }
}
