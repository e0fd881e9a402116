package com.elnoren.study.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import account.AccountPrefs;
import app.api.SdkInitializer;
import app.json.GsonFactory;
import app.net.ApiClient;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The privacy screen's recommended-content switch: turning it off is sent to the server and kept
 * in the account; a refused change puts the switch back.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The account manager is a process-wide singleton; a previous test's one would hold that
        // test's application.
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("11");
        account.setPuid("22");
        AccountPrefs.saveAccountJson(app, GsonFactory.toJson(account));
        AccountPrefs.savePuid(app, "22");
        AccountManager.getInstance().reloadAccount();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void turningRecommendOffIsSavedOnTheServerAndInTheAccount() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":\"\"}"));
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // No stored config counts as on.
        assertTrue(activity.switchRecommend.isChecked());

        activity.switchRecommend.setChecked(false);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().endsWith("apis/user/setUserRecommendConfig"));
        assertEquals("config={\"all\":0}", URLDecoder.decode(request.getBody().readUtf8(), "UTF-8"));
        waitFor(() -> AccountManager.getInstance().getCurrentAccount().getUserConfig() != null);
        assertEquals(0, AccountPrefs.getAccount(app).getUserConfig().getRecommend().getAll());
        assertFalse(activity.switchRecommend.isChecked());
    }

    @Test
    public void aRefusedChangePutsTheSwitchBack() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":0,\"msg\":\"no\"}"));
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();

        activity.switchRecommend.setChecked(false);

        waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.switchRecommend.isChecked());
        assertEquals(null, AccountManager.getInstance().getCurrentAccount().getUserConfig());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
