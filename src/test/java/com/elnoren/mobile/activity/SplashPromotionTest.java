package com.elnoren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.mobile.main.ui.MainTabActivity;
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

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A served app config with a current ad: the splash shows the ad, and the main tab opens when it
 * has run its time.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPromotionTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("appConfig")) {
                    long expire = System.currentTimeMillis() + 86400000L;
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"ad\":[{\"adType\":0,\"expire\":"
                            + expire + ",\"duration\":2000,\"imgs\":[\"" + server.url("/ad.png") + "\"]}]}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        MainTabActivity.mainTabActive = false;
        server.shutdown();
    }

    @Test
    public void servedAdIsShownThenTheMainTabOpens() throws Exception {
        // A returning, signed-in user: the first-run dialog was agreed to before.
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("FirstStart", Context.MODE_PRIVATE).edit().putBoolean("First", false).commit();
        Account account = new Account();
        account.setUid("1");
        account.setPuid("10");
        account.setFid("100");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        for (int i = 0; i < 50 && activity.viewModel.rawPromotionData == null; i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals(View.VISIBLE, activity.promotionView.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }
}
