package app.home.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabChangeManager;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiClient;
import app.service.config.ServiceConfigManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The home tab of the main screen shows the configured sub-tabs; the write-note button shows only
 * on the attention tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageHostFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("apis/service/config")) {
                    // The discovery tab off.
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"appconfig\":\"{\\\"hpConfig\\\":"
                            + "{\\\"showHp_model\\\":3,\\\"showHp_changyong\\\":1,\\\"showHp_faxian\\\":0,"
                            + "\\\"showHp_guanzhu\\\":1,\\\"showHp_weidushu\\\":1,"
                            + "\\\"showHp_zhishipin\\\":1}}\"}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        MainPageConfigManager.reset();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        // The main screen remembers the last tab; the next test starts on home again.
        MainTabChangeManager.instance = null;
        MainTabActivity.mainTabActive = false;
        MainPageConfigManager.reset();
        // The served config of the start is process-wide.
        ServiceConfigManager.getInstance(RuntimeEnvironment.getApplication()).applyDefaultConfig();
        ServiceAppConfig.setCurConfig(null);
        ServiceConfigManager.instance = null;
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
    public void signedInHomeShowsDefaultTabsAndWriteButtonOnlyOnAttention() {
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;

        MainPageFragment page = openHomeTab();

        // The activity tab is always hidden and the micro-service tab is off by default.
        List<String> keys = new ArrayList<>();
        for (MainPageTab tab : page.adapter.tabs) {
            keys.add(tab.getKey());
        }
        assertEquals("[showHp_changyong, showHp_faxian, showHp_guanzhu, showHp_weidushu, showHp_zhishipin]",
                keys.toString());
        assertEquals(5, page.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.tabLayout.getVisibility());
        assertEquals(View.GONE, page.writeNoteButton.getVisibility());

        page.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.writeNoteButton.getVisibility());
        page.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.writeNoteButton.getVisibility());
    }

    @Test
    public void guestHomeLoadsNoTabs() {
        MainPageFragment page = openHomeTab();
        assertEquals(0, page.adapter.getCount());
        assertEquals(false, page.initialized);
    }

    @Test
    public void theStartFetchesTheServedConfigAndHomeShowsItsTabs() throws Exception {
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.tv_agree).performClick();
        }
        long end = System.currentTimeMillis() + 5000;
        while (MainPageConfigManager.getConfig().showHp_faxian != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        MainPageFragment page = openHomeTab();

        List<String> keys = new ArrayList<>();
        for (MainPageTab tab : page.adapter.tabs) {
            keys.add(tab.getKey());
        }
        assertEquals("[showHp_changyong, showHp_guanzhu, showHp_weidushu, showHp_zhishipin]",
                keys.toString());
    }
}
