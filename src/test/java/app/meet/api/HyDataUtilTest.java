package app.meet.api;

import static org.junit.Assert.assertEquals;

import com.gartetor.to.TDataListNew;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiClient;
import app.net.Resource2;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The watermark of a meeting is asked for with the user's puid and the meeting's uuid each in its
 * own query parameter.
 */
@RunWith(RobolectricTestRunner.class)
public class HyDataUtilTest {

    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void watermarkIsAskedForWithPuidAndMeetingUuid() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":[\"Ann 1234\"]}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();

        final Object[] answer = new Object[1];
        HyDataUtil.getWatermarkInfo("42", "meet-7", "Ann", "100", "North School", "1234", "Annie",
                (Resource2<TDataListNew<String>> value) -> {
                    if (value != null && !value.isLoading()) {
                        answer[0] = value;
                    }
                });
        long end = System.currentTimeMillis() + 5000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        RecordedRequest request = server.takeRequest();
        assertEquals("/apis/meet/getWatermarkInfo", request.getRequestUrl().encodedPath());
        assertEquals("meet-7", request.getRequestUrl().queryParameter("uuid"));
        assertEquals("42", request.getRequestUrl().queryParameter("puid"));
        Resource2<TDataListNew<String>> result = (Resource2<TDataListNew<String>>) answer[0];
        assertEquals("Ann 1234", result.data.getData().get(0));
    }
}
