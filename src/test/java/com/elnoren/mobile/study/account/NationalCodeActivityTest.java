package com.elnoren.mobile.study.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Choosing a country code: the list holds the codes the app ships in nationalcode.json, and the
 * tapped code goes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class NationalCodeActivityTest {

    @Test
    public void shippedCodesAreListedAndThePickedOneIsReturned() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NationalCodeActivity.start(host, 7);
        Intent intent = shadowOf(host).getNextStartedActivity();
        NationalCodeActivity activity = Robolectric.buildActivity(NationalCodeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The shipped codes are grouped by letter behind the common codes.
        NationalCode france = null;
        for (NationalCode code : activity.displayCodes) {
            if ("France".equals(code.getEn())) {
                france = code;
            }
        }
        assertNotNull(france);
        assertEquals("33", france.getCode());
        assertEquals(8, activity.allCodes.size());

        RecyclerView list = activity.recyclerView;
        int position = activity.displayCodes.indexOf(france) + 1; // the search bar is the header
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull(row);
        row.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        NationalCode picked = shadow.getResultIntent().getExtras().getParcelable("nationalCode");
        assertEquals("33", picked.getCode());
    }
}
