package com.elnoren.mobile.note.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A reused image view bound to another topic's remote image.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicItemImageViewTest {

    @Test
    public void reboundViewShowsThePlaceholderWhileTheNewImageLoads() {
        DynamicItemImageView view = new DynamicItemImageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        // the previous topic's picture
        view.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

        TopicImage image = new TopicImage();
        image.setImgUrl("http://127.0.0.1:1/next.jpg");
        view.setTopicImage(image, 320);

        assertEquals(R.drawable.bg_img_default, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
