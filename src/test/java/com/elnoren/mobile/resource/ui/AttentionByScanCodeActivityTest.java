package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.study.mine.PersonalInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.SdkInitializer;
import app.net.ApiClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.util.concurrent.TimeUnit;

/**
 * Following a user by scanning their code: the follow request reaches the server with both ids,
 * and once it answers the scanned user's page opens and the waiting screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AttentionByScanCodeActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("11");
        account.setFid("0");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void scanningAnotherUserFollowsAndOpensTheirPage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":\"ok\"}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttentionByScanCodeActivity.class)
                .putExtra("uid", "2").putExtra("puid", "22");
        AttentionByScanCodeActivity activity = Robolectric.buildActivity(AttentionByScanCodeActivity.class, intent)
                .setup().get();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().contains("myPuid=11"));
        assertTrue(request.getPath(), request.getPath().contains("friendPuid=22"));
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
