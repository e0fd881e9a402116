package com.elnoren.mobile.downloadspecial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elnoren.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.api.ApiUrls;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Opens the chapter download screen of a special: the chapters of the special named in the
 * argument's key are asked from the server and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadActivityTest {

    private MockWebServer server;
    private String oldBaseUrl;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        oldBaseUrl = ApiUrls.baseUrl;
        ApiUrls.baseUrl = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        ApiUrls.baseUrl = oldBaseUrl;
        server.shutdown();
    }

    @Test
    public void listsTheChaptersOfTheSpecialInTheKey() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"type\":\"1\",\"data\":["
                + "{\"id\":1,\"name\":\"第一章\",\"layer\":1,\"downUrl\":\"" + server.url("/1.zip") + "\",\"packSize\":100},"
                + "{\"id\":2,\"name\":\"第二章\",\"layer\":1,\"downUrl\":\"" + server.url("/2.zip") + "\",\"packSize\":200}]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterDownloadActivity.class);
        intent.putExtra("value", "{\"key\":\"special_42\"}");

        ChapterDownloadActivity activity = Robolectric.buildActivity(ChapterDownloadActivity.class, intent).setup().get();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        RecyclerView list = activity.findViewById(R.id.listView);
        // The answer is read on a worker thread and handed to the main thread.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(request.getPath(), request.getPath().contains("specialId=42"));
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
