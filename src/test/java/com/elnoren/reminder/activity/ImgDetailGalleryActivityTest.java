package com.elnoren.reminder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.api.CrashHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The reminder's picture gallery: it opens on the picture given, counts from one, and a long press
 * offers forwarding the picture and saving it to the album.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgDetailGalleryActivityTest {

    @After
    public void tearDown() {
        // This class runs in its own (native graphics) sandbox, whose application installed its own crash handler
        // JVM-wide; the handler before it goes back, as the other sandboxes' applications expect.
        if (CrashHandler.getInstance() != null && Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance()) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance().previousHandler);
        }
    }

    private ImgDetailGalleryActivity open() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgDetailGalleryActivity.class)
                .putStringArrayListExtra("imgUrls", images).putExtra("curPosition", 1);
        ImgDetailGalleryActivity activity = Robolectric.buildActivity(ImgDetailGalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void choose(ImgDetailGalleryActivity activity, String item) {
        activity.pageViews[1].findViewById(R.id.item_vp_img).performLongClick();
        assertTrue(activity.popupMenu.isShowing());
        ArrayList<android.view.View> found = new ArrayList<>();
        activity.popupMenu.getContentView().findViewsWithText(found, item, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void forwardSendsTheShownPictureToTheForwardPage() throws Exception {
        ImgDetailGalleryActivity activity = open();
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.gallery_imgcount)).getText().toString());

        choose(activity, "转发");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), next.getComponent().getClassName());
        SourceData data = next.getParcelableExtra("sourceData");
        assertEquals(activity.imgUrls.get(1), data.getPictureInfoList().get(0).getLocalPath());
    }

    @Test
    public void aFingerHeldOnThePictureOpensTheMenuAndLiftingItKeepsTheGallery() throws Exception {
        ImgDetailGalleryActivity activity = open();
        View image = activity.pageViews[1].findViewById(R.id.item_vp_img);
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));

        assertTrue(activity.popupMenu.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveStoresThePictureInTheAlbum() throws Exception {
        ImgDetailGalleryActivity activity = open();
        choose(activity, "保存到相册");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
