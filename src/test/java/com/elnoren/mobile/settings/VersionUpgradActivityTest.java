package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiClient;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * About page: tapping the upgrade row asks the server for the latest version and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpgradActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("upgrade-check")) {
                    return new MockResponse().setBody("{\"result\":1,\"versionCode\":99999,\"versionName\":\"9.9.9\"}");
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
        server.shutdown();
    }

    @Test
    public void tappingTheUpgradeRowChecksAndShowsTheLatestVersion() throws Exception {
        // As AppSettingActivity opens it: an args bundle, empty without an invite code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionUpgradActivity.class);
        intent.putExtra("args", new Bundle());
        VersionUpgradActivity activity = Robolectric.buildActivity(VersionUpgradActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView latestVersionText = (TextView) activity.findViewById(R.id.tvLatestVersion);

        activity.findViewById(R.id.rlUpgrade).performClick();
        RecordedRequest request = null;
        for (int i = 0; i < 10 && request == null; i++) {
            RecordedRequest next = server.takeRequest(5, TimeUnit.SECONDS);
            if (next != null && next.getPath().contains("upgrade-check")) {
                request = next;
            }
        }
        assertNotNull(request);
        assertTrue(request.getPath().contains("packageName=com.elnoren.mobile"));

        for (int i = 0; i < 50 && !"9.9.9".equals(latestVersionText.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("9.9.9", latestVersionText.getText().toString());
    }
}
