package app.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TMsgList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.main.net.callback.RequestCallback;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The phone-contacts screen asks the server which phones have accounts through ApiRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private MockWebServer server;
    private Object answer;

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
    public void postsThePhonesAndParsesTheMatchedPersons() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"result\":1,\"msg\":[{\"uid\":\"7\",\"name\":\"Li Lei\",\"phone\":\"13800000000\"}]}"));
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phones", "[13800000000]"));

        send(params);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/apis/user/status", request.getPath());
        assertEquals("phones=%5B13800000000%5D", request.getBody().readUtf8());
        TMsgList<ContactPersonInfo> result = (TMsgList<ContactPersonInfo>) answer;
        assertEquals(1, result.getResult());
        assertEquals("13800000000", result.getMsg().get(0).getPhone());
        assertEquals("Li Lei", result.getMsg().get(0).getName());
    }

    @Test
    public void aBodyThatIsNotJsonGivesAnError() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>"));

        send(new ArrayList<NameValuePair>());

        assertTrue(answer instanceof Throwable);
    }

    private void send(List<NameValuePair> params) throws InterruptedException {
        answer = null;
        new ApiRequest<>(RuntimeEnvironment.getApplication(), "https://api.example/apis/user/status",
                params, ContactPersonInfo.class, null).execute(new RequestCallback() {
            @Override
            public void onComplete(Object result) {
                answer = result;
            }

            @Override
            public void onError(Throwable throwable) {
                answer = throwable;
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (answer == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(answer);
    }
}
