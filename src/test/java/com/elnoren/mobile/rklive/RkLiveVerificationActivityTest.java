package com.elnoren.mobile.rklive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.rklive.viewmodel.RkLiveVerificationViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.api.SdkInitializer;
import app.net.ApiClient;

/**
 * The live password screen: the live named by the screen's params is checked on the server, and a
 * right password opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class RkLiveVerificationActivityTest {

    private MockWebServer server;
    private ActivityController<RkLiveVerificationActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    private static RkLiveVerificationActivity.Params params() {
        LiveParams liveParams = new LiveParams();
        liveParams.setLiveId("88");
        liveParams.setUserName("Teacher");
        RkLiveVerificationActivity.Params params = new RkLiveVerificationActivity.Params();
        params.setLiveParams(liveParams);
        params.setTitle("Physics");
        return params;
    }

    @Test
    public void needsPasswordCheckNamesTheLive() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":1}"));
        RkLiveVerificationViewModel viewModel = new RkLiveVerificationViewModel(RuntimeEnvironment.getApplication());
        viewModel.setParams(params());
        viewModel.getVerifyResult().observeForever(verification -> { });

        viewModel.verifyPwd("1234");

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(request.getPath(), request.getPath().endsWith("liveId=88"));
    }

    @Test
    public void confirmChecksTheTypedPasswordForTheLiveAndOpensIt() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":1}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RkLiveVerificationActivity.class)
                .putExtra("params", params());
        controller = Robolectric.buildActivity(RkLiveVerificationActivity.class, intent).setup();
        RkLiveVerificationActivity activity = controller.get();

        RkLivePasswordView passwordView = activity.findViewById(R.id.password_view);
        passwordView.passwordInput.setText("1234");
        activity.findViewById(R.id.confirm).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/live/checkPwd", request.getPath());
        assertEquals("liveId=88&pwd=1234", request.getBody().readUtf8());
        assertTrue(activity.isFinishing());
        assertEquals(RkLivePlayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
