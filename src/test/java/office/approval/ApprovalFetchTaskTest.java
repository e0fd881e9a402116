package office.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.mobile.mobileoa.approval.ApprovalInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The newest approval is fetched from the office server's reminder tip and handed to the callback;
 * an answer without one is reported as an error.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalFetchTaskTest {

    private MockWebServer server;
    private ApprovalInfo loaded;
    private String error;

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

    private RecordedRequest fetch(String answer) throws Exception {
        server.enqueue(new MockResponse().setBody(answer));
        new ApprovalFetchTask(new ApprovalCallback() {
            @Override
            public void onApprovalLoaded(ApprovalInfo info) {
                loaded = info;
            }

            @Override
            public void onApprovalError(String message) {
                error = message;
            }
        }, "u1", "s1", 2).execute();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        for (int i = 0; i < 50 && loaded == null && error == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return request;
    }

    @Test
    public void newestApprovalIsHandedToTheCallback() throws Exception {
        RecordedRequest request = fetch("{\"success\":true,\"data\":\"{\\\"approveNewest\\\":\\\"{\\\\\\\"id\\\\\\\":7}\\\"}\"}");
        assertEquals("/api/approve/remind/tip?userId=u1&sessionKey=s1&approveType=2", request.getPath());
        assertNotNull(loaded);
        assertNull(error);
    }

    @Test
    public void answerWithoutNewestApprovalIsAnError() throws Exception {
        fetch("{\"success\":true,\"data\":\"{}\"}");
        assertNull(loaded);
        assertEquals("内容数据为空", error);
    }
}
