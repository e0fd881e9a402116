package com.elnoren.mobile.group.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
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
import app.group.listing.GroupSelectorLauncher;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Picking one group: the selector lists my groups from the server, and tapping one hands it to
 * the caller's listener and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSelectorActivityTest {

    private MockWebServer server;
    private final List<Group> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":["
                + "{\"id\":\"1\",\"name\":\"Maths\",\"isFolder\":0},"
                + "{\"id\":\"2\",\"name\":\"Physics\",\"isFolder\":0}]}}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        GroupManager.instance = null;
        GroupManager.loaded = false;
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        GroupSelectorLauncher.getInstance().clearSelectedGroups();
        GroupSelectorLauncher.getInstance().setSelectListener(new GroupSelectorLauncher.GroupSelectListener() {
            @Override
            public void onGroupsSelected(List<Group> groups) {
                picked.addAll(groups);
            }

            @Override
            public void onTopicsSelected(List<Group> courses, List<Topic> topics, List<TopicFolder> folders,
                                         List<Group> others) {
                picked.addAll(courses);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        GroupSelectorLauncher.getInstance().clearSelectListener();
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        GroupManager.instance = null;
        GroupManager.loaded = false;
        server.shutdown();
    }

    @Test
    public void tappingAGroupHandsItToTheCallerAndCloses() throws Exception {
        GroupSelectorLauncher.startSingleGroupSelector(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GroupSelectorActivity activity =
                Robolectric.buildActivity(GroupSelectorActivity.class, started).setup().get();
        ListView list = activity.findViewById(R.id.lv_group);
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 2
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int first = list.getHeaderViewsCount();
        assertEquals("Maths", ((Group) list.getItemAtPosition(first)).getName());
        assertEquals("Physics", ((Group) list.getItemAtPosition(first + 1)).getName());
        assertTrue(server.takeRequest().getPath().contains("circle-list"));

        // Laid out so the row can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getAdapter().getView(first + 1, null, list), first + 1, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(1, picked.size());
        assertEquals("Physics", picked.get(0).getName());
        assertTrue(activity.isFinishing());
    }
}
