package com.elnoren.mobile.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The upload history pages in as the list is scrolled to its end: 12 records come as a page of
 * 10 and a page of 2.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                int page = Integer.parseInt(request.getRequestUrl().queryParameter("page"));
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < (page == 1 ? 10 : page == 2 ? 2 : 0); i++) {
                    list.append(i == 0 ? "" : ",").append("{\"id\":\"").append(page).append('-').append(i).append("\",\"title\":\"Book\"}");
                }
                return new MockResponse().setBody("{\"result\":1,\"page\":" + page + ",\"allCount\":12,\"list\":[" + list + "]}");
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

    private void waitForRows(ListView list, int rows) throws Exception {
        for (int i = 0; i < 250 && list.getAdapter().getCount() - 1 < rows; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, list.getAdapter().getCount() - 1);
    }

    @Test
    public void scrollingToTheEndAfterTheLastPageAsksForNoFurtherPage() throws Exception {
        FileUploadActivity activity = Robolectric.buildActivity(FileUploadActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvUploadRecords);
        waitForRows(list, 10);
        activity.onScroll(list, 0, 11, 11);
        waitForRows(list, 12);
        activity.onScroll(list, 0, 13, 13);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.getRequestCount());
    }
}
