package com.elnoren.mobile.office;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.SdkInitializer;
import app.net.ApiClient;
import app.punch.quick.WifiUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The WiFi punch page as the office entry opens it: once the attendance rules are answered, the
 * punch fragment is shown in the page's content frame.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiPunchMainActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        for (int i = 0; i < 20; i++) {
            server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"currentTime\":"
                    + System.currentTimeMillis() + "}}"));
        }
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setName("Ann");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void punchFragmentIsShownInTheContentFrame() throws Exception {
        WifiUtils.openPunchPage(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WiFiPunchMainActivity activity = Robolectric.buildActivity(WiFiPunchMainActivity.class, intent).setup().get();
        Fragment shown = null;
        for (int i = 0; i < 150 && shown == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        }
        assertTrue("no punch fragment", shown != null);
        assertTrue(shown.getView().getParent() == activity.findViewById(R.id.frame_content));
        assertTrue(server.getRequestCount() > 0);
    }
}
