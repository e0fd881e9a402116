package com.elnoren.reminder.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elnoren.mobile.attachment.bean.AttImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The gallery a reminder's pictures are edited in: the delete button removes the picture shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ImgEditGalleryActivityTest {

    @Test
    public void deleteTappedAgainAfterTheLastPictureIsGoneKeepsTheScreen() {
        ArrayList<AttImage> images = new ArrayList<>();
        images.add(new AttImage());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgEditGalleryActivity.class)
                .putParcelableArrayListExtra("imgDatas", images);
        ImgEditGalleryActivity activity = Robolectric.buildActivity(ImgEditGalleryActivity.class, intent).setup().get();

        activity.deleteButton.performClick();
        activity.deleteButton.performClick();

        assertEquals("0/0", activity.imgCountText.getText().toString());
    }
}
