package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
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

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import app.api.SdkInitializer;
import app.net.ApiClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The new group's member screen, opened from its manifest entry with the group: a typed phone
 * number is sent to the server as a member to add, and the screen closes with RESULT_OK once
 * the server agrees.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupSuccessActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":\"added\"}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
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
    public void typedPhoneIsAddedToTheGroup() throws Exception {
        Group group = new Group();
        group.setId("g1");
        group.setBbsid("bbs1");
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("from", CreateGroupSuccessActivity.CHOICE_MULTI);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupSuccessActivity.class);
        intent.putExtra("args", args);
        intent.putExtra("name", "Study group");
        CreateGroupSuccessActivity activity = Robolectric.buildActivity(CreateGroupSuccessActivity.class, intent).setup().get();
        assertEquals("Study group", ((TextView) activity.memberListView.findViewById(R.id.groupName)).getText().toString());

        ((EditText) activity.memberListView.findViewById(R.id.phone_or_email)).setText("13800138000");
        activity.memberListView.findViewById(R.id.tv_add).performClick();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        String body = URLDecoder.decode(request.getPath() + request.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("add-cmems") && body.contains("bbsid=bbs1") && body.contains("13800138000"));
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
