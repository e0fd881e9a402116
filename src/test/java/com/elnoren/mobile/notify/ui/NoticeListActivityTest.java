package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.notify.NoticeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.attachment.AttachmentOpener;
import app.imaging.GsonProvider;
import app.net.ApiClient;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Opening a shared notice folder lists the folder's notices the server returns.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

    private MockWebServer server;
    private final LinkedBlockingQueue<String> folderRequests = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getFolderNotices")) {
                    folderRequests.add(request.getPath());
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"lastValue\":\"12\",\"list\":["
                            + "{\"id\":11,\"title\":\"Exam week\",\"content\":\"Bring ID\"},"
                            + "{\"id\":12,\"title\":\"Holiday\",\"content\":\"Closed Monday\"}]}}");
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
    public void sharedFolderListsTheServersNotices() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A notice-folder attachment as the server sends it inside a message.
        Attachment attachment = GsonProvider.getGson().fromJson("{\"att_noticefile\":"
                + "{\"fileId\":3,\"name\":\"Term 1\",\"uuid\":\"f-uuid-3\"}}", Attachment.class);
        AttachmentOpener.openNoticeFolder(host, attachment);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NoticeListActivity.class.getName(), intent.getComponent().getClassName());

        NoticeListActivity activity = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get();
        String path = folderRequests.poll(5, TimeUnit.SECONDS);
        assertNotNull("no folder request", path);
        assertTrue(path, path.contains("folderUUID=f-uuid-3") && path.contains("lastGetId=0")
                && path.contains("pageSize=20"));

        ListView list = activity.findViewById(R.id.listView);
        long end = System.currentTimeMillis() + 5000;
        while (countNotices(list) < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, countNotices(list));
    }

    private static int countNotices(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NoticeInfo) {
                n++;
            }
        }
        return n;
    }
}
