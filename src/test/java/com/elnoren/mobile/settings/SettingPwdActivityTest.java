package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Changing the password the way the account page opens the screen ("modify" = 1): a valid pair is
 * posted to the passport, and the screen closes with RESULT_OK on success.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPwdActivityTest {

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
        account.setName("Li Lei");
        account.setPhone("13800000000");
        AccountPrefs.saveAccountJson(RuntimeEnvironment.getApplication(), GsonFactory.toJson(account));
        AccountPrefs.savePuid(RuntimeEnvironment.getApplication(), "22");
        AccountManager.getInstance().reloadAccount();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    private SettingPwdActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingPwdActivity.class);
        intent.putExtra("modify", 1);
        return Robolectric.buildActivity(SettingPwdActivity.class, intent).setup().get();
    }

    @Test
    public void aValidNewPasswordIsPostedAndTheScreenClosesWithOk() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":true,\"mes\":\"ok\"}"));
        SettingPwdActivity activity = start();

        activity.oldPwd.setText("oldPass1");
        activity.newPwd.setText("newPass12");
        activity.btnSubmit.performClick();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().endsWith("api/modifypwd"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("uname=13800000000"));
        assertTrue(body, body.contains("newpwd=newPass12"));
        assertTrue(body, body.contains("oldpwd=oldPass1"));
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void invalidInputIsRefusedAndAServerRefusalShowsItsMessage() throws Exception {
        SettingPwdActivity activity = start();
        activity.newPwd.setText("newPass12");
        activity.btnSubmit.performClick();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());

        activity.oldPwd.setText("oldPass1");
        activity.newPwd.setText("12345678");
        activity.btnSubmit.performClick();
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("{\"result\":false,\"mes\":\"原密码错误\"}"));
        activity.newPwd.setText("newPass12");
        activity.btnSubmit.performClick();
        long end = System.currentTimeMillis() + 5000;
        while (!"原密码错误".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
