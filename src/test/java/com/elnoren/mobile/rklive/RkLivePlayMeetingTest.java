package com.elnoren.mobile.rklive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvodor.sdkbase.ZalveTo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.api.SdkInitializer;
import app.net.ApiClient;

/**
 * Joining the live's voice meeting after the teacher agreed (the page's meeting message): the meeting module asks
 * the server for the room and dials through the engine; the mic button follows what the engine reports.
 */
@RunWith(RobolectricTestRunner.class)
public class RkLivePlayMeetingTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        ZalveTo.unInit();
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void dialAsksForTheRoomAndIsNotConnectedWithoutTheEngine() throws Exception {
        // The live screen asks for its own pages too; the meeting's room request gets the room.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/3.0/getRoom.do")) {
                    return new MockResponse().setBody(
                            "{\"code\":0,\"rs\":\"rs.voice-room.example\",\"prefix\":\"10251\",\"room\":\"12\",\"tcp\":3046}");
                }
                return new MockResponse().setBody("{}");
            }
        });
        LiveParams params = new LiveParams();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RkLivePlayActivity.class)
                .putExtra("live_params", params).putExtra("title", "Physics");
        RkLivePlayActivity activity = Robolectric.buildActivity(RkLivePlayActivity.class, intent).setup().get();
        View mic = activity.findViewById(R.id.microphone);

        activity.onAgreeMeeting("{\"roomid\":\"12\",\"uid\":\"u1\"}");
        RecordedRequest getRoom = takeRequest("/3.0/getRoom.do");
        assertTrue(getRoom.getBody().readUtf8().contains("room=12"));

        // The engine never registers, so the dial times out (15 s) and is reported hung up, never connected.
        for (int i = 0; i < 600 && !Integer.valueOf(RkLivePlayActivity.CallState2.STATE_IDLE).equals(mic.getTag()); i++) {
            assertNotEquals(RkLivePlayActivity.CallState2.STATE_CONNECTING, mic.getTag());
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RkLivePlayActivity.CallState2.STATE_IDLE, mic.getTag());
        assertEquals(false, ZalveTo.isSDKInitSuccess());
    }

    private RecordedRequest takeRequest(String path) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (request != null && request.getPath().startsWith(path)) {
                return request;
            }
        }
        throw new AssertionError("no request to " + path);
    }
}
