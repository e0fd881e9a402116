package com.elnoren.mobile.resource.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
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

import app.api.SdkInitializer;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The online group search: a keyword first finds my own groups holding it, and the footer pages
 * on through the server's group search, whose groups are listed as ones to join.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupOnLineSearchActivityTest {

    private MockWebServer server;
    private final List<String> searchPaths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("circle-list")) {
                    // My groups, as the group tree loads them.
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":["
                            + "{\"id\":\"1\",\"name\":\"Math club\"},{\"id\":\"2\",\"name\":\"Art\"}]}}");
                }
                if (path.startsWith("/apis/circle/getCircleList?")) {
                    searchPaths.add(path);
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"allCount\":2,\"list\":["
                            + "{\"id\":\"1\",\"name\":\"Math club\"},{\"id\":\"7\",\"name\":\"Math online\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        GroupManager.instance = null;
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        GroupManager.instance = null;
        server.shutdown();
    }

    private static Group group(String id, String name) {
        Group g = new Group();
        g.setId(id);
        g.setName(name);
        return g;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void keywordFindsMyGroupsThenTheServersGroupsToJoin() throws Exception {
        List<Group> mine = new ArrayList<>();
        mine.add(group("1", "Math club"));
        mine.add(group("2", "Art"));
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).setGroups(mine);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupOnLineSearchActivity.class);
        intent.putExtra("showToolBar", 1);
        GroupOnLineSearchActivity activity =
                Robolectric.buildActivity(GroupOnLineSearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Typed into the search box, then the keyboard's search key.
        activity.keywordEdit.setText("Math");
        activity.keywordEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.searchFragment.groups.size() == 1);
        assertEquals("Math club", activity.searchFragment.groups.get(0).getName());

        activity.searchFragment.footerTrigger.performClick();
        waitFor(() -> activity.searchFragment.groups.size() == 2);
        assertEquals(1, searchPaths.size());
        String path = searchPaths.get(0);
        assertTrue(path, path.contains("kw=Math"));
        assertTrue(path, path.contains("page=1&pageSize=20"));

        // The group I am in already is not listed twice; the other is one to join.
        assertEquals(2, activity.searchFragment.groups.size());
        Group found = activity.searchFragment.groups.get(1);
        assertEquals("Math online", found.getName());
        assertEquals(-65409, found.getIsFolder());
    }
}
