package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.SdkInitializer;
import app.settings.AboutActivity;

/**
 * The about screen's feature row opens the feature introduction, which pages through the
 * introduction pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroducedFunctionActivityTest {

    @Before
    public void setUp() {
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
    }

    @Test
    public void featureRowShowsTheIntroductionPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rlFunction).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(IntroducedFunctionActivity.class.getName(), next.getComponent().getClassName());

        IntroducedFunctionActivity activity = Robolectric.buildActivity(IntroducedFunctionActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.myContentContainer);
        int pages = RuntimeEnvironment.getApplication().getResources()
                .obtainTypedArray(R.array.introduce_function_drawables).length();
        assertEquals(pages, pager.getAdapter().getCount());
        pager.setCurrentItem(pages - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = pager.findViewById(R.id.imageView);
        assertTrue(image.getDrawable() != null);
    }
}
