package com.elnoren.mobile.group.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.group.bean.CloudCoverBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Confirming a cover from the cloud downloads it and opens the crop screen on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCloudCoverActivityTest {

    private MockWebServer server;
    private ActivityController<SelectCloudCoverActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void confirmedCoverIsDownloadedAndCropped() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("cover");
            }
        });
        server.start();
        CloudCoverBean bean = new CloudCoverBean();
        bean.setData(Arrays.asList(1));
        bean.setFileNameFormat("$index.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCloudCoverActivity.class);
        intent.putExtra("thumbnails", server.url("/cover").toString());
        intent.putExtra("cloudCoverBean", bean);
        controller = Robolectric.buildActivity(SelectCloudCoverActivity.class, intent).setup();
        SelectCloudCoverActivity activity = controller.get();
        // Taps are timed against the last one, which may be another test's.
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();

        activity.toolbarListener.onActionClick(activity.toolbar, activity.toolbar.getRightAction());
        ShadowActivity.IntentForResult crop = null;
        for (int i = 0; i < 250 && crop == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            crop = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(crop);
        assertEquals(203, crop.requestCode);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }
}
