package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabChangeManager;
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

import app.net.ApiClient;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The mine tab shows the signed-in user's name, fetches the profile and hands its invite code to
 * the settings screen; a guest sees the "not logged in" name and no settings screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MineParentFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("apis/user/getUser")) {
                    return new MockResponse().setBody(
                            "{\"result\":1,\"msg\":{\"puid\":\"22\",\"inviteCode\":\"INV42\"}}");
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
        AccountManager.INSTANCE = null;
        // The main screen remembers the last tab; the next test starts on home again.
        MainTabChangeManager.instance = null;
        MainTabActivity.mainTabActive = false;
        server.shutdown();
    }

    private static MainTabActivity openMineTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(MainTabActivity.EXTRA_SWITCH_TO_MINE_TAB, true);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signedInUserSeesNameAndSettingsGetsInviteCode() throws Exception {
        Account account = new Account();
        account.setUid("11");
        account.setPuid("22");
        account.setName("Wang Li");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;

        MainTabActivity activity = openMineTab();
        MineParentFragment mine = (MineParentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_MINE);
        View view = mine.mineFragment.getView();
        assertEquals("Wang Li", ((TextView) view.findViewById(R.id.tv_name)).getText().toString());

        RecordedRequest request = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
        while (request != null && !request.getPath().contains("apis/user/getUser")) {
            request = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertNotNull(request);
        assertEquals("22", request.getRequestUrl().queryParameter("myPuid"));
        assertEquals("22", request.getRequestUrl().queryParameter("puid"));
        assertEquals("11", request.getRequestUrl().queryParameter("uid"));

        // The settings card carries the invite code once the profile has arrived.
        Intent started = null;
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            view.findViewById(R.id.cv_settings).performClick();
            started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getBundleExtra("args").getString("myInviteCode") != null) {
                break;
            }
        }
        assertEquals(AppSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("INV42", started.getBundleExtra("args").getString("myInviteCode"));
    }

    @Test
    public void guestSeesNotLoggedInAndSettingsDoesNotOpen() {
        MainTabActivity activity = openMineTab();
        MineParentFragment mine = (MineParentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_MINE);
        View view = mine.mineFragment.getView();
        assertEquals(activity.getString(R.string.unlogin),
                ((TextView) view.findViewById(R.id.tv_name)).getText().toString());

        view.findViewById(R.id.cv_settings).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(false, started != null
                && AppSettingActivity.class.getName().equals(started.getComponent().getClassName()));
    }
}
