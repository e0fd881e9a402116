package com.elnoren.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.login.personalInfo.UnitItem;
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
import org.robolectric.android.controller.ActivityController;

import app.api.SdkInitializer;
import app.net.ApiClient;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The units screen: a reload whose answer holds no unit list empties the list on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitListActivityTest {

    private MockWebServer server;
    private ActivityController<UnitListActivity> controller;

    @Before
    public void setUp() throws Exception {
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void reloadWithoutUnitsTellsTheListItIsEmpty() throws Exception {
        ArrayList<UnitItem> units = new ArrayList<>();
        for (String fid : new String[]{"11", "12"}) {
            UnitItem unit = new UnitItem();
            unit.setFid(fid);
            unit.setUnitname("Unit " + fid);
            units.add(unit);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitListActivity.class)
                .putParcelableArrayListExtra("unitList", units);
        controller = Robolectric.buildActivity(UnitListActivity.class, intent).setup();
        UnitListActivity activity = controller.get();
        final boolean[] notified = {false};
        activity.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0] = true;
            }
        });

        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{}}"));
        Bundle message = new Bundle();
        message.putString("value", "{\"typeflag\":\"CX_BINDUNIT\"}");
        activity.onReceiveMessage(14720, message);
        long end = System.currentTimeMillis() + 10000;
        while (activity.unboundTipsView.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.unboundTipsView.getVisibility());
        assertTrue(notified[0]);
    }
}
