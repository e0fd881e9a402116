package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen opens on the home tab, or on the mine tab when asked to; tapping a tab shows its fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @After
    public void tearDown() {
        // The remembered tab and the main-screen flag are static: later tests start afresh.
        MainTabChangeManager.instance = null;
        MainTabActivity.mainTabActive = false;
    }

    @Test
    public void opensOnHomeAndEachTabShowsItsFragment() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertTrue(MainTabActivity.isMainTabActive());
        assertEquals(MainTabActivity.TAB_HOME, activity.tabHost.getCurrentTabTag());

        String[] tabs = {MainTabActivity.TAB_MESSAGE, MainTabActivity.TAB_GROUP, MainTabActivity.TAB_NOTE,
                MainTabActivity.TAB_MINE, MainTabActivity.TAB_HOME};
        for (String tab : tabs) {
            activity.tabHost.getTabIndicator(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tab);
            assertEquals(tab, activity.tabHost.getCurrentTabTag());
            assertNotNull(tab, fragment.getView());
            assertTrue(tab, fragment.isVisible());
        }
    }

    @Test
    public void switchToMineExtraOpensTheMineTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(MainTabActivity.EXTRA_SWITCH_TO_MINE_TAB, true);
        MainTabActivity mine = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        assertEquals(MainTabActivity.TAB_MINE, mine.tabHost.getCurrentTabTag());
    }
}
