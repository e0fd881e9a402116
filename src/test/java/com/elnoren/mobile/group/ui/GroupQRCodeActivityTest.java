package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import app.api.SdkInitializer;
import app.net.ApiClient;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

/**
 * A group's QR code screen, opened the way the group info page opens it: its RoboGuice fragment is injected
 * from the screen and shows the group's name and code.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupQRCodeActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[{\"id\":\"42\",\"name\":\"Physics\"}]}}"));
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
    public void showsTheGroupsNameAndCode() throws Exception {
        Group group = new Group();
        group.setId("42");
        group.setName("Physics");
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupQRCodeActivity.class).putExtra("args", bundle);

        GroupQRCodeActivity activity = Robolectric.buildActivity(GroupQRCodeActivity.class, intent).setup().get();
        ImageView code = activity.findViewById(R.id.ivQRCode);
        // The group is fetched again from the server before its code is drawn.
        for (int i = 0; i < 100 && code.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, server.getRequestCount());
        assertEquals("Physics", ((TextView) activity.findViewById(R.id.tvGroupName)).getText().toString());
        assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());
    }

    @Test
    public void aTurnedScreenShowsOneCode() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"list\":[{\"id\":\"42\",\"name\":\"Physics\"}]}}"));
        Group group = new Group();
        group.setId("42");
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupQRCodeActivity.class).putExtra("args", bundle);
        ActivityController<GroupQRCodeActivity> controller = Robolectric.buildActivity(GroupQRCodeActivity.class, intent).setup();

        controller.recreate();
        int shown = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_container) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }
}
