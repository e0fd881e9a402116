package com.elnoren.scan.hms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.api.CrashHandler;
import app.reader.scan.ScanHelper;
import com.elnoren.mobile.R;

/**
 * The scan screen, started the way the book shelf starts it: a code picture picked from the album is decoded and
 * handed back as the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanActivityTest.ShadowAlbumImages.class)
public class ScanActivityTest {

    /**
     * Robolectric answers every MediaStore picture with a blank 100x100 bitmap; this reads the picture's stream
     * as the platform does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowAlbumImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @After
    public void tearDown() {
        // This class runs in its own (native graphics) sandbox, whose application installed its own crash handler
        // JVM-wide; the handler before it goes back, as the other sandboxes' applications expect.
        if (CrashHandler.getInstance() != null && Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance()) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance().previousHandler);
        }
    }

    @Test
    public void pickedQrPictureIsDecodedAndReturned() throws Exception {
        ScanActivity activity = pickPicture(ScanHelper.buildQrBitmap("https://books.example/isbn/9787040396638", 300, 2));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://books.example/isbn/9787040396638",
                shadowOf(activity).getResultIntent().getStringExtra(ScanActivity.SCAN_RESULT));
    }

    @Test
    public void pictureWithoutCodeStaysAndSaysSo() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ScanActivity activity = pickPicture(blank);

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.cxscan_no_code_found), ShadowToast.getTextOfLatestToast());
    }

    private ScanActivity pickPicture(Bitmap picture) throws Exception {
        assertNotNull(picture);
        // The album answers with a content address whose stream is the PNG of the picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)).setup().get();
        activity.findViewById(R.id.scan_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return activity;
    }
}
