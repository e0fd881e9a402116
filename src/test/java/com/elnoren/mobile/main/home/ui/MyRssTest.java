package com.elnoren.mobile.main.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.subscribemarket.ui.RssContentCenterResourceActivity;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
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

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.net.ApiClient;
import d.g.w.resource.subscribe.ContentCenterResourceFragment;

/**
 * A channel subscribed in the reading market (category, then channel list) is listed in the
 * user's reading (MyRss) and sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRssTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("rss-cata-list")) {
                    return new MockResponse().setBody("{\"result\":1,\"pageCount\":1,\"data\":[{\"cataId\":\"n1\","
                            + "\"cataName\":\"News\",\"resourceType\":5,\"childUrl\":\"https://rss.example/news?p=p_a_g_e\"}]}");
                }
                if (path.startsWith("/news")) {
                    return new MockResponse().setBody("{\"result\":1,\"pageCount\":1,\"data\":[{\"uuid\":\"u1\","
                            + "\"channel\":\"Daily News\",\"resourceType\":5}]}");
                }
                return new MockResponse().setBody("{\"result\":1}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setFid("100");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void channelSubscribedInTheMarketIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyRss rss = Robolectric.buildActivity(MyRss.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !ResourceCloudService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        ResourceCloudService service = Robolectric.setupService(ResourceCloudService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ResourceCloudService.class), service.onBind(started));

        rss.addResource();
        Intent marketIntent = shadowOf(rss).getNextStartedActivity();
        RssSubscribeMarketActivity market =
                Robolectric.buildActivity(RssSubscribeMarketActivity.class, marketIntent).setup().get();
        ContentCenterResourceFragment categories = (ContentCenterResourceFragment)
                market.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> categories.adapter.getCount() > 0);
        categories.listView.performItemClick(null, 0, 0);
        Intent channelsIntent = shadowOf(market).getNextStartedActivity();
        assertEquals(RssContentCenterResourceActivity.class.getName(), channelsIntent.getComponent().getClassName());

        RssContentCenterResourceActivity channels =
                Robolectric.buildActivity(RssContentCenterResourceActivity.class, channelsIntent).setup().get();
        waitFor(() -> channels.adapter.getCount() > 0);
        View row = channels.adapter.getView(0, null, channels.contentList);
        row.findViewById(R.id.tvAdd).performClick();
        channels.finish();
        market.finish();

        MyRss reopened = Robolectric.buildActivity(MyRss.class).setup().get();
        waitFor(() -> reopened.adapter.getCount() > 0);
        assertEquals(1, reopened.adapter.getCount());
        assertEquals("Daily News", ((RssChannelInfo) reopened.adapter.getItem(0)).getChannel());
        waitFor(() -> server.getRequestCount() > 2);
        String subscribe = null;
        for (int i = server.getRequestCount(); i > 0 && subscribe == null; i--) {
            String path = server.takeRequest().getPath();
            if (path.contains("subscribe-channel")) {
                subscribe = path;
            }
        }
        assertNotNull(subscribe);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
