package app.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.main.home.ui.MyRss;
import com.elnoren.mobile.main.subscribemarket.ui.AppSubscribeMarketActivity;
import com.elnoren.mobile.widget.DragGridView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.api.SdkInitializer;
import app.api.state.db.AppStateDao;
import app.base.lifecycle.ActivityLauncher;
import app.database2.DbManager;
import app.list.db.AppDao;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The subscription page shows in its grid the channels the server says the account is bound to,
 * then a "+" cell; tapping a channel opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private ActivityController<FragmentContainerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().contains("bound-apps")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":["
                            + "{\"cataid\":0,\"\":\"rss\",\"appid\":\"rss\",\"appname\":\"My RSS\"},"
                            + "{\"cataid\":0,\"\":\"journal\",\"appid\":\"journal\",\"appname\":\"Journals\"}]}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        resetStores();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setFid("100");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
        }
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        resetStores();
        server.shutdown();
    }

    private static void resetStores() {
        DbManager.instance = null;
        AppDao.instances.clear();
        AppDao.tableReady = false;
        AppStateDao.instance = null;
        AppStateDao.tableReady = false;
    }

    @Test
    public void gridShowsTheBoundChannelsAndATapOpensOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opened the way the app opens a fragment as a screen of its own.
        controller = Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityLauncher.createIntent(app, SubscriptionFragment.class, null, false)).setup();
        FragmentContainerActivity activity = controller.get();
        SubscriptionFragment fragment = (SubscriptionFragment) activity.fragment;

        long end = System.currentTimeMillis() + 5000;
        while (fragment.adapter.getCount() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(paths.toString(), paths.get(0).contains("bound-apps") && paths.get(0).contains("cataId=0"));
        // The server's channels, in its order, then the "+" cell.
        assertEquals(3, fragment.adapter.getCount());
        assertEquals("My RSS", fragment.adapter.getItem(0).getName());
        assertEquals("Journals", fragment.adapter.getItem(1).getName());
        assertEquals(null, fragment.adapter.getItem(2));

        DragGridView grid = (DragGridView) activity.findViewById(R.id.dgvSubscriptions);
        int first = grid.getAdapter().getCount() - fragment.adapter.getCount();
        grid.performItemClick(null, first, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyRss.class.getName(), next.getComponent().getClassName());
        // The "+" cell leads a signed-in user to the subscription market.
        grid.performItemClick(null, first + 2, 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSubscribeMarketActivity.class.getName(), next.getComponent().getClassName());
    }

    private static AppInfo storedApp(String appId, String name) {
        AppInfo info = new AppInfo();
        info.setAid(appId);
        info.setAppId(appId);
        info.setName(name);
        info.setOwner("1");
        info.setUnitId("100");
        return info;
    }

    @Test
    public void serverListReplacesTheStoredChannels() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stored on an earlier visit: one channel since renamed, one the server no longer lists.
        AppDao store = AppDao.getInstance(app, "0");
        store.insertApp(storedApp("rss", "Old name"));
        store.insertApp(storedApp("gone", "Dropped"));

        controller = Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityLauncher.createIntent(app, SubscriptionFragment.class, null, false)).setup();
        SubscriptionFragment fragment = (SubscriptionFragment) controller.get().fragment;

        List<String> names = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        while (!"[My RSS, Journals, null]".equals(names.toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            names.clear();
            for (int i = 0; i < fragment.adapter.getCount(); i++) {
                AppInfo info = fragment.adapter.getItem(i);
                names.add(info == null ? "null" : info.getName());
            }
        }
        assertEquals("[My RSS, Journals, null]", names.toString());
        assertEquals(2, store.getApps("1", "100").size());
    }
}
