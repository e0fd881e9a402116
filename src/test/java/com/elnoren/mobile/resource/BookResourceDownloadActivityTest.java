package com.elnoren.mobile.resource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.document.Book;
import com.elnoren.download.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import app.net.ApiClient;
import app.reader.download.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class BookResourceDownloadActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        DownloadManager.cancelAll();
        server.shutdown();
    }

    @Test
    public void leavingByTheToolbarPausesTheDownload() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        Book book = new Book("1001", "Algebra");
        book.bookType = 2;
        book.pdzUrl = "https://books.example/1001.pdf";
        ActivityController<BookResourceDownloadActivity> controller = Robolectric.buildActivity(BookResourceDownloadActivity.class,
                new Intent(app, BookResourceDownloadActivity.class).putExtra("book", book)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BookResourceDownloadActivity activity = controller.get();
        assertTrue(DownloadManager.isTracked("1001"));

        activity.onActionClick(activity.toolbar, activity.toolbar.getLeftAction());
        controller.pause().stop().destroy();

        assertFalse(DownloadManager.isTracked("1001"));
    }
}
