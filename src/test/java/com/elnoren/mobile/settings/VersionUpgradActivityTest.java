package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The about screen: its rows are readable from the start with no loading cover, and a tap on the
 * upgrade row asks the server for the latest version and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpgradActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void upgradeRowChecksAndShowsTheLatestVersion() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("upgrade-check")) {
                    return new MockResponse().setBody("{\"result\":1,\"versionCode\":999,\"versionName\":\"9.9.9\"}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        VersionUpgradActivity activity = Robolectric.buildActivity(VersionUpgradActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.vWaiting).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlUpgrade).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlPc).getVisibility());

        activity.findViewById(R.id.rlUpgrade).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vWaiting).getVisibility());
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().contains("upgrade-check"));
        assertTrue("no version check", request != null);
        TextView latest = activity.findViewById(R.id.tvLatestVersion);
        for (int i = 0; i < 100 && latest.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("9.9.9", latest.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.vWaiting).getVisibility());
    }
}
