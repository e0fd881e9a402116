package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.api.data.dao.StudyLauncher;
import app.main.core.rss.data.ResourceDataManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline settings list the subscribed RSS channels that can be kept offline; ticking them
 * and the Wi-Fi-only switch are stored for the account.
 */
@RunWith(RobolectricTestRunner.class)
public class RssDownloadSettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        resetStores();
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setFid("100");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.INSTANCE = null;
        resetStores();
    }

    /** Both stores keep the preferences of the application they were first asked from. */
    private static void resetStores() throws Exception {
        for (Class<?> type : new Class<?>[]{ResourceDataManager.class, StudyLauncher.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static void subscribe(Context app, String uuid, String name, int type) {
        RssChannelInfo channel = new RssChannelInfo();
        channel.setUuid(uuid);
        channel.setChannel(name);
        channel.setResourceType(type);
        ResourceDataManager.getInstance(app).addChannel(channel);
    }

    private static List<String> offline(Context app) {
        List<String> ids = new ArrayList<>();
        for (RssCollectionsInfo info : ResourceDataManager.getInstance(app).getCollections("100", "1")) {
            if (info.getReadOffline() == 1) {
                ids.add(info.getSiteId());
            }
        }
        return ids;
    }

    @Test
    public void listsOfflineChannelsAndStoresTheChoices() {
        Context app = RuntimeEnvironment.getApplication();
        subscribe(app, "a", "News", 5);
        subscribe(app, "b", "Papers", 2);
        subscribe(app, "c", "Video", 3);
        subscribe(app, "fixed_site_d", "Fixed", 5);
        ResourceDataManager.getInstance(app).addOffline("100", "1", "a");

        // Opened the way the settings and RSS download screens open it.
        RssDownloadSettingsActivity activity = Robolectric.buildActivity(RssDownloadSettingsActivity.class,
                new Intent(app, RssDownloadSettingsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.listView.getAdapter().getCount());
        assertEquals("News", ((RssCollectionsInfo) activity.listView.getAdapter().getItem(0)).getSiteName());
        assertEquals("已选择：1/2", activity.selectedCountText.getText().toString());

        // Ticking the other channel selects them all.
        activity.listView.performItemClick(null, 1, 1);
        assertEquals("[a, b]", offline(app).toString());
        assertTrue(activity.selectAllBox.isChecked());

        // Unticking one leaves the other kept offline.
        activity.listView.performItemClick(null, 0, 0);
        assertEquals("[b]", offline(app).toString());
        assertEquals("已选择：1/2", activity.selectedCountText.getText().toString());

        activity.wifiSwitch.setChecked(true);
        assertEquals(1, StudyLauncher.getInstance(app).getSetting("1").getWifiOnly());
    }

    @Test
    public void theAllOnlineSwitchKeepsEveryChannelOffline() {
        Context app = RuntimeEnvironment.getApplication();
        subscribe(app, "a", "News", 5);
        subscribe(app, "b", "Papers", 2);
        RssDownloadSettingsActivity activity = Robolectric.buildActivity(RssDownloadSettingsActivity.class,
                new Intent(app, RssDownloadSettingsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.allOnlineSwitch.setChecked(true);
        assertEquals("[a, b]", offline(app).toString());
        assertEquals("已选择：2/2", activity.selectedCountText.getText().toString());
    }
}
