package app.group.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;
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
import app.attachment.convert.GroupHubFragment;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The groups tab of the main screen lists my groups from the server, pinned ones first, and the
 * recommended groups I have not joined yet.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGroupFragmentTest {

    private MockWebServer server;
    private final List<String> paths = new ArrayList<>();
    private ActivityController<MainTabActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                synchronized (paths) {
                    paths.add(path);
                }
                if (path.contains("circle-list")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":["
                            + "{\"id\":\"1\",\"name\":\"Plain\",\"top\":0},"
                            + "{\"id\":\"2\",\"name\":\"Pinned\",\"top\":1}]}}");
                }
                if (path.contains("getMyCircleList")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":["
                            + "{\"id\":\"8\",\"name\":\"Joined\",\"status_join\":1},"
                            + "{\"id\":\"9\",\"name\":\"New\",\"status_join\":0}]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        GroupManager.instance = null;
        GroupManager.loaded = false;
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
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
        GroupManager.instance = null;
        GroupManager.loaded = false;
        // The main screen remembers the last tab for the next start.
        com.elnoren.mobile.main.ui.MainTabChangeManager.instance = null;
        server.shutdown();
    }

    private static List<String> names(List<Group> groups) {
        List<String> names = new ArrayList<>();
        for (Group g : groups) {
            names.add(g.getName());
        }
        return names;
    }

    @Test
    public void groupsTabListsMyGroupsPinnedFirstAndUnjoinedRecommendations() throws Exception {
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = controller.get();
        activity.tabHost.getTabIndicator(MainTabActivity.TAB_GROUP).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupHubFragment hub = (GroupHubFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_GROUP);
        HomeGroupFragment fragment = hub.hubFragment;

        long end = System.currentTimeMillis() + 5000;
        while ((fragment.joinedGroups.size() < 2 || fragment.recommendGroups.isEmpty())
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[Pinned, Plain]", names(fragment.joinedGroups).toString());
        // A header row, then only the group not joined yet.
        assertEquals(2, fragment.recommendGroups.size());
        assertEquals("New", fragment.recommendGroups.get(1).getName());
        String listPath = null;
        synchronized (paths) {
            for (String p : paths) {
                if (p.contains("circle-list")) {
                    listPath = p;
                }
            }
        }
        assertTrue(String.valueOf(listPath), listPath.contains("uid=1"));
    }
}
