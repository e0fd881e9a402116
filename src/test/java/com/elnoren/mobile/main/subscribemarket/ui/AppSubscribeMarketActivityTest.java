package com.elnoren.mobile.main.subscribemarket.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.main.home.ui.MyApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiClient;
import d.g.w.resource.subscribe.ContentCenterResourceFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app market, opened from "my apps", asks the server for the app catalogue and lists its apps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSubscribeMarketActivityTest {

    private MockWebServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (request.getPath().contains("app-infos")) {
                    String logo = ",\"logoUrl\":\"" + "http://" + server.getHostName() + ":" + server.getPort() + "/logo/{WIDTH}x{HEIGHT}.png" + "\"";
                    return new MockResponse().setBody("{\"result\":1,\"pageCount\":1,\"totalCount\":2,\"data\":["
                            + "{\"appId\":\"a1\",\"name\":\"Library\"" + logo + "},"
                            + "{\"appId\":\"a2\",\"name\":\"Timetable\"" + logo + "}]}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void marketListsTheServersApps() throws Exception {
        // Opened the way MyApps.addResource opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSubscribeMarketActivity.class);
        AppSubscribeMarketActivity activity =
                Robolectric.buildActivity(AppSubscribeMarketActivity.class, intent).setup().get();
        ContentCenterResourceFragment fragment =
                ((AppSubscribeMarketActivity.AppMarketPagerAdapter) activity.viewPager.getAdapter()).fragments.get(0);

        long end = System.currentTimeMillis() + 5000;
        while (fragment.adapter.getCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String cataId = activity.getString(R.string.app_cataid_app);
        okhttp3.HttpUrl first = okhttp3.HttpUrl.parse("http://localhost" + paths.get(0));
        assertEquals("/api/app-infos", first.encodedPath());
        assertEquals(cataId, first.queryParameter("cataId"));
        assertEquals(2, fragment.adapter.getCount());
        assertEquals("Library", ((AppInfo) fragment.adapter.getItem(0)).getName());
        assertEquals("Timetable", ((AppInfo) fragment.adapter.getItem(1)).getName());
        assertEquals("应用市场", activity.titleView.getText().toString());
    }
}
