package com.elnoren.mobile.office;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.widget.PunchOperationPanel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.api.SdkInitializer;
import app.net.ApiClient;
import app.punch.quick.WifiUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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
        // Taps are timed against the last one on a clock that starts again with every test, so the
        // taps of other tests are forgotten.
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    private WiFiPunchMainActivity openPunchPage() {
        WifiUtils.openPunchPage(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WiFiPunchMainActivity.class, intent).setup().get();
    }

    @Test
    public void punchFragmentIsShownInTheContentFrame() throws Exception {
        WiFiPunchMainActivity activity = openPunchPage();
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

    @Test
    public void theRetryTapLetsTheClosedPageGoFromTheEventBus() throws Exception {
        WifiUtils.openPunchPage(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WiFiPunchMainActivity> controller = Robolectric.buildActivity(WiFiPunchMainActivity.class, intent).setup();
        WiFiPunchMainActivity activity = controller.get();
        View retry = new View(activity);
        retry.setId(R.id.textTv);
        activity.restartClickListener.onClick(retry);
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void locationOnAndGrantedGivesFullLocationAccess() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(WifiUtils.hasFullLocationAccess(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aTapOnThePunchButtonSendsThePunch() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WiFiPunchMainActivity activity = openPunchPage();
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith("/api/apps/punch/user/list"));
        assertNotNull("the punch records were not asked for", request);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ((PunchOperationPanel) activity.findViewById(R.id.punchOperationPanel)).getPunchLayout().performClick();
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith("/api/apps/punch/user/add"));
        assertNotNull("no punch was sent", request);
    }
}
