package app.viewer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import com.elnoren.mobile.rss.ui.RssChannelContentImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An article's images opened at one of them, as the article screen opens them: an image that
 * fails to load gets no page.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerFragmentTest {

    private ActivityController<RssChannelContentImageActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void opensOnTheRequestedImageWhenAnEarlierOneFails() throws Exception {
        String[] uris = new String[4];
        uris[0] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png").getPath();
        for (int i = 1; i < uris.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris[i] = file.getPath();
        }
        // The user taps the third image (index 2); the first cannot be loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssChannelContentImageActivity.class)
                .putExtra("imageuris", uris)
                .putExtra("imageposition", 2);
        controller = Robolectric.buildActivity(RssChannelContentImageActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        ImagePagerFragment fragment = (ImagePagerFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(com.elnoren.mobile.R.id.fl_container);
        assertEquals(3, fragment.pageViews.size());
        // The tapped image is the second page.
        assertEquals(1, fragment.pager.getCurrentItem());
    }
}
