package com.elnoren.mobile.downloadspecial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadspecial.ChapterDownloadAdapter;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.net.ApiClient;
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

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        ApiClient.hostOverride = null;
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

    @Test
    public void downloadingAChapterFetchesItsFileAndFinishes() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"type\":\"1\",\"data\":["
                + "{\"id\":1,\"name\":\"One\",\"layer\":2,\"downUrl\":\"" + server.url("/1.zip") + "\",\"packSize\":5},"
                + "{\"id\":2,\"name\":\"Two\",\"layer\":2,\"downUrl\":\"" + server.url("/2.zip") + "\",\"packSize\":5}]}"));
        // OkDownload tries the connection before it fetches, each on a connection of its own.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setHeader("Connection", "close").setBody("PK-zip"));
        }
        // The device has room for the special.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterDownloadActivity.class);
        intent.putExtra("value", "{\"key\":\"special_42\",\"packageSize\":10,\"downUrl\":\"" + server.url("/all.zip")
                + "\",\"content\":{\"logopath\":\"\",\"appname\":\"Special\",\"otherConfig\":{\"author\":\"A\"}}}");
        ChapterDownloadActivity activity = Robolectric.buildActivity(ChapterDownloadActivity.class, intent).setup().get();
        server.takeRequest(5, TimeUnit.SECONDS);
        RecyclerView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // Every chapter starts selected; leaving the first out downloads the second on its own.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llContainer).performClick();
        // Clicks closer than the double-click guard apart count once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.edit_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecordedRequest file = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/2.zip", file.getPath());
        ChildrenBean chapter = ((ChapterDownloadAdapter) list.getAdapter()).items.get(1);
        for (int i = 0; i < 50 && chapter.getTask().getDownloadState() != DownloadState.FINISHED; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DownloadState.FINISHED, chapter.getTask().getDownloadState());
        assertTrue(new File(chapter.getTask().getFilePath(), "2.zip").exists());
    }
}
