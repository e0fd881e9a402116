package app.list;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.state.db.AppStateDao;
import app.database2.DbManager;
import app.list.db.AppDao;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The app list loader syncs the stored apps of a category with the server's list and hands that
 * list back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListLoaderTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":["
                + "{\"cataid\":0,\"\":\"rss\",\"appid\":\"rss\",\"appname\":\"My RSS\"},"
                + "{\"cataid\":0,\"\":\"journal\",\"appid\":\"journal\",\"appname\":\"Journals\"}]}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        resetStores();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setFid("100");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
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
    public void syncedListIsTheServersList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppInfo stored = new AppInfo();
        stored.setAid("rss");
        stored.setAppId("rss");
        stored.setName("Old name");
        stored.setOwner("1");
        stored.setUnitId("100");
        AppDao.getInstance(app, "0").insertApp(stored);

        List<AppInfo> apps = new AppListLoader().loadAppsFor(app, "0");

        List<String> names = new ArrayList<>();
        for (AppInfo info : apps) {
            names.add(info.getName());
        }
        assertEquals("[My RSS, Journals]", names.toString());
    }
}
