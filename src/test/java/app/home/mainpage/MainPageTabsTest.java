package app.home.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabChangeManager;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiClient;
import note.detail.NoteGroupFragment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Home sub-tabs: the attention tab loads the notes of followed people on its first visit and a
 * contact group's notes when its page is chosen, and a
 * home config with only the unit (micro-service) page on shows that page alone.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTabsTest {

    private MockWebServer server;
    private final LinkedBlockingQueue<String> noteRequests = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> friendRequests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getActivitys_attention")) {
                    noteRequests.add(request.getPath());
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"index_updateTime\":-1,"
                            + "\"list\":[{\"isActivity\":0},{\"isActivity\":0}]}}");
                }
                if (request.getPath().contains("getPersonGroup")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[{\"id\":5,\"name\":\"Friends\"}]}}");
                }
                if (request.getPath().contains("getActivitys_friendsGroup")) {
                    friendRequests.add(request.getPath());
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        MainPageConfigManager.reset();
        Account account = new Account();
        account.setUid("1");
        account.setPuid("10");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        MainTabChangeManager.instance = null;
        MainTabActivity.mainTabActive = false;
        MainPageConfigManager.reset();
        server.shutdown();
    }

    private static MainPageFragment openHomeTab() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainPageHostFragment host = (MainPageHostFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_HOME);
        assertNotNull(host.mainPageFragment);
        return host.mainPageFragment;
    }

    @Test
    public void attentionTabLoadsNotesOnItsFirstVisit() throws Exception {
        MainPageFragment page = openHomeTab();
        page.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        MainPageAttentionFragment attention = (MainPageAttentionFragment) page.adapter.getItem(2);

        String path = noteRequests.poll(10, TimeUnit.SECONDS);
        assertNotNull(path);
        assertTrue(path, path.contains("puid=10"));
        NoteGroupFragment notes = (NoteGroupFragment) attention.pagerAdapter.getFragment(0);
        for (int i = 0; i < 50 && notes.items.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, notes.items.size());
    }

    @Test
    public void choosingTheFriendsPageLoadsItsNotes() throws Exception {
        MainPageFragment page = openHomeTab();
        page.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        MainPageAttentionFragment attention = (MainPageAttentionFragment) page.adapter.getItem(2);
        View friends = null;
        for (int i = 0; i < 50 && friends == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            friends = attention.indicator.findViewWithTag("Friends");
        }

        friends.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String path = friendRequests.poll(10, TimeUnit.SECONDS);
        assertNotNull(path);
        assertTrue(path, path.contains("friendsGroupId=5"));
    }

    @Test
    public void unitPageAloneIsShownWhenItIsTheOnlyPageOn() {
        // The home config as the service config hands it over: only the unit page is on.
        MainPageConfig config = new MainPageConfig();
        config.showMicroServiceHp = 1;
        MainPageConfigManager.setConfig(config);

        MainPageFragment page = openHomeTab();

        assertEquals(1, page.adapter.getCount());
        assertTrue(page.adapter.getItem(0) instanceof MainPageUnitFragment);
        assertEquals(View.GONE, page.tabLayout.getVisibility());
        assertEquals(1, MainPageConfigManager.getCurrentMode());
    }
}
