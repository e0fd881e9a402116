package com.elnoren.mobile.main.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.ui.ContentCenterResourceActivity;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import app.net.ApiClient;

/**
 * An app added from the library's market is stored for the user, listed in My Library and opened
 * from there.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":\"\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":\"\"}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setFid("100");
        account.setName("Li Lei");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void appAddedFromTheMarketIsListedAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyLibrary library = Robolectric.buildActivity(MyLibrary.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !ResourceCloudService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        ResourceCloudService service = Robolectric.setupService(ResourceCloudService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ResourceCloudService.class), service.onBind(started));

        library.addResource();
        Intent marketIntent = shadowOf(library).getNextStartedActivity();
        assertEquals(ContentCenterResourceActivity.class.getName(), marketIntent.getComponent().getClassName());
        ContentCenterResourceActivity market =
                Robolectric.buildActivity(ContentCenterResourceActivity.class, marketIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppInfo appInfo = new AppInfo();
        appInfo.setAid("a1");
        appInfo.setAppId("a1");
        appInfo.setCataId(app.getString(R.string.app_cataid_library));
        appInfo.setName("City Library");
        appInfo.setUrl("https://library.example/home");
        market.addResource("", appInfo, 0);
        market.finish();

        MyLibrary reopened = Robolectric.buildActivity(MyLibrary.class).setup().get();
        long end = System.currentTimeMillis() + 5000;
        while (reopened.adapter.getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, reopened.adapter.getCount());
        assertEquals("City Library", ((AppInfo) reopened.adapter.getItem(0)).getName());

        GridView grid = (GridView) reopened.gridView.getChildAt(1);
        grid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(reopened).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
    }
}
