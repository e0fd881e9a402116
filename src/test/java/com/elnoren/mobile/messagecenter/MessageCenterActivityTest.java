package com.elnoren.mobile.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.messagecenter.list.MessageListFragment;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The message center turns the server's categories into tabs, one message list page each, drops
 * invalid entries and caches the categories for the unit.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    private MockWebServer server;
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                if (path.contains("api/menus")) {
                    // The id-0 entry is invalid and must be dropped.
                    return new MockResponse().setBody("{\"result\":1,\"msg\":{\"page\":1,\"pageSize\":20,"
                            + "\"totalCount\":2,\"results\":[{\"id\":5,\"name\":\"System\",\"needLogin\":0},"
                            + "{\"id\":0,\"name\":\"Broken\"},{\"id\":6,\"name\":\"Events\",\"needLogin\":0}]}}");
                }
                if (path.contains("message-center/list")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":{\"totalCount\":1,\"results\":["
                            + "{\"id\":\"m1\",\"cataid\":5,\"title\":\"Welcome\",\"sendtime\":1}]}}");
                }
                return new MockResponse().setBody("{\"result\":1}");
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
    public void serverCategoriesBecomeTabsAndAreCached() throws Exception {
        // Not made visible: the pager lays no page out.
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class)
                .create().start().resume().get();

        long end = System.currentTimeMillis() + 5000;
        while (activity.fragments.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        List<String> tabs = new ArrayList<>();
        for (TextView tv : activity.indicatorTexts) {
            tabs.add(tv.getText().toString());
        }
        assertEquals("[System, Events]", tabs.toString());
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        MessageCategory firstPage = (MessageCategory) activity.fragments.get(0).getArguments()
                .getSerializable("category");
        assertEquals(5, firstPage.getId());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(View.GONE, activity.refreshView.getVisibility());

        List<String> cached = new ArrayList<>();
        for (MessageCategory c : activity.messageStore.getCategories(activity.fid)) {
            cached.add(c.getId() + ":" + c.getName());
        }
        assertEquals("[5:System, 6:Events]", cached.toString());
        assertTrue(paths.toString(), paths.get(0).contains("api/menus"));
    }

    @Test
    public void firstPageListsTheCategorysMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The message list asks with the app's install time; Robolectric installs at time 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1000L;
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();

        long end = System.currentTimeMillis() + 5000;
        MessageListFragment page = null;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            if (!activity.fragments.isEmpty()) {
                page = (MessageListFragment) activity.fragments.get(0);
                if (page.adapter != null && page.adapter.getCount() > 0) {
                    break;
                }
            }
        }

        assertEquals(1, page.adapter.getCount());
        assertEquals("Welcome", page.profiles.get(0).getTitle());
        String list = null;
        for (String path : paths) {
            if (path.contains("message-center/list?cataid=5")) {
                list = path;
            }
        }
        // The device id comes from the RoboGuice module bound in the manifest.
        assertTrue(paths.toString(), list.matches(".*uniqueId=-?\\d+.*"));
    }

    @Test
    public void loadMoreKeepsPagingWhileTheServerHasMore() throws Exception {
        // 50 messages on the server, 20 a page.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("api/menus")) {
                    return new MockResponse().setBody("{\"result\":1,\"msg\":{\"page\":1,\"pageSize\":20,"
                            + "\"totalCount\":2,\"results\":[{\"id\":5,\"name\":\"System\",\"needLogin\":0},"
                            + "{\"id\":6,\"name\":\"Events\",\"needLogin\":0}]}}");
                }
                if (path.contains("message-center/list")) {
                    String page = path.contains("page=2&") ? "p2-" : "p1-";
                    StringBuilder results = new StringBuilder();
                    for (int i = 0; i < 20; i++) {
                        results.append(i == 0 ? "" : ",").append("{\"id\":\"").append(page).append(i)
                                .append("\",\"cataid\":5,\"title\":\"Message\",\"sendtime\":1}");
                    }
                    return new MockResponse().setBody("{\"result\":1,\"msg\":{\"totalCount\":50,\"results\":["
                            + results + "]}}");
                }
                return new MockResponse().setBody("{\"result\":1}");
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1000L;
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();

        long end = System.currentTimeMillis() + 5000;
        MessageListFragment page = null;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            if (!activity.fragments.isEmpty()) {
                page = (MessageListFragment) activity.fragments.get(0);
                if (page.profiles != null && page.profiles.size() == 20) {
                    break;
                }
            }
        }
        assertEquals(20, page.profiles.size());

        page.listView.listViewListener.onLoadMore();
        end = System.currentTimeMillis() + 5000;
        while (page.profiles.size() < 40 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(40, page.profiles.size());
        // 40 of 50 shown, so a further page can still be loaded.
        assertTrue(page.listView.loadMoreEnabled);
    }
}
