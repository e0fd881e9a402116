package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NotePraiseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.net.ApiClient;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The notice's likers screen, opened with the notice id and like count, lists the users the server
 * returns.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticePraiseUserActivityTest {

    private MockWebServer server;
    private final LinkedBlockingQueue<String> praiseRequests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getPraises_v2")) {
                    praiseRequests.add(request.getPath());
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"allCount\":2,\"lastValue\":\"p2\","
                            + "\"list\":[{\"uid\":\"31\",\"puid\":\"131\",\"name\":\"Ann\"},"
                            + "{\"uid\":\"32\",\"puid\":\"132\",\"name\":\"Bob\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{}}");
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
    public void listsTheNoticesLikers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticePraiseUserActivity.class);
        intent.putExtra("noticeId", 7);
        intent.putExtra("praiseCount", 2);
        NoticePraiseUserActivity activity = Robolectric.buildActivity(NoticePraiseUserActivity.class, intent)
                .setup().get();

        String path = praiseRequests.poll(5, TimeUnit.SECONDS);
        assertNotNull("no likers request", path);
        assertTrue(path, path.contains("relationId=7") && path.contains("pageSize=20") && path.contains("page=1"));

        ListView list = activity.findViewById(R.id.lvPraiseUser);
        long end = System.currentTimeMillis() + 5000;
        while (countUsers(list) < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, countUsers(list));
        assertEquals("p2", activity.lastValue);
        assertEquals("2 liked this", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }

    private static int countUsers(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof NotePraiseUser) {
                n++;
            }
        }
        return n;
    }
}
