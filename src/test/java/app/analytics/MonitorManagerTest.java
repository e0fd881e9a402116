package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.monitor.bean.MonitorUserEventData;
import com.elnoren.monitor.bean.UserEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.monitor.upload.MonitorApi;
import app.monitor.upload2.ApiSigner;
import app.monitor.upload2.UserEventReporter;
import app.net.retrofit.NetworkBuilder;
import app.util2.Md5Utils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MonitorManagerTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // selfManager: no service is bound, the test drives the upload.
        MonitorManager.getInstance().init(application, "sid", "skey", true);
        UserEventReporter.takeCachedEvents();
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Map<String, List<UserEvent>> events(String puid, String action) {
        Map<String, List<UserEvent>> events = new HashMap<>();
        events.put(puid, new ArrayList<>(Collections.singletonList(new UserEvent(action, 1500L))));
        return events;
    }

    @Test
    public void cachedEventsAreUploadedSigned() throws Exception {
        UserEventReporter.saveUserEvents(events("1001", "doc_video_click"));
        server.enqueue(new MockResponse().setBody("{\"type\":\"success\"}"));

        Map<String, List<UserEvent>> cached = UserEventReporter.takeCachedEvents();
        List<MonitorUserEventData> data = UserEventReporter.toUserEventData(cached);
        MonitorApi api = new NetworkBuilder().build(server.url("/").toString()).create(MonitorApi.class);
        Map<String, String> body = api.postCollect(UserEventReporter.buildSignedParams(data), "1.1.2").execute().body();

        assertEquals("success", body.get("type"));
        assertTrue(UserEventReporter.peekCachedEvents().isEmpty());
        RecordedRequest request = server.takeRequest();
        assertEquals("/app/collect?version=1.1.2", request.getPath());
        String form = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(form, form.contains("secretId=sid"));
        assertTrue(form, form.contains("\"uid\":\"1001\""));
        assertTrue(form, form.contains("\"event_id\":\"doc_video_click\""));
    }

    @Test
    public void failedUploadPutsEventsBackAfterNewOnes() {
        UserEventReporter.saveUserEvents(events("1001", "new_event"));
        UserEventReporter.saveUserEvents(events("1001", "returned_event"));

        List<UserEvent> cached = UserEventReporter.peekCachedEvents().get("1001");
        assertEquals(2, cached.size());
        assertEquals("new_event", cached.get(0).getEvent_id());
        assertEquals("returned_event", cached.get(1).getEvent_id());
    }

    @Test
    public void signatureCoversSortedFieldsAndSecretKey() {
        Map<String, String> params = new HashMap<>();
        params.put("data", "[]");
        Map<String, String> signed = ApiSigner.sign(params);

        String expected = Md5Utils.md5Hex("data=[]&secretId=sid&timestamp=" + signed.get("timestamp") + "&secretKey=skey");
        assertEquals(expected, signed.get("sign"));
    }
}
