package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen opens on the home tab, or on the mine tab when asked to.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void opensOnHomeThenSwitchesToMine() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertTrue(MainTabActivity.isMainTabActive());
        assertEquals(MainTabActivity.TAB_HOME, activity.tabHost.getCurrentTabTag());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(MainTabActivity.EXTRA_SWITCH_TO_MINE_TAB, true);
        MainTabActivity mine = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        assertEquals(MainTabActivity.TAB_MINE, mine.tabHost.getCurrentTabTag());
    }
}
