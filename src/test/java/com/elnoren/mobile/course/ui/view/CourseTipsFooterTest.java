package com.elnoren.mobile.course.ui.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The help tips footer reports a tap to the listener set on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTipsFooterTest {

    @Test
    public void aTapReachesTheListener() {
        CourseTipsFooter footer = new CourseTipsFooter(RuntimeEnvironment.getApplication());
        final int[] clicks = new int[1];
        footer.setListener(new CourseTipsFooter.FooterListener() {
            @Override
            public void onFooterClick() {
                clicks[0]++;
            }
        });

        footer.performClick();

        assertEquals(1, clicks[0]);
    }
}
