package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.upload.UploadListener;
import app.net.ApiClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * A client bound to the upload service uploads form fields and a file; a failed request is sent
 * again while retries are left, and the listener gets the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private MockWebServer server;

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
    public void uploadIsRetriedAndItsAnswerReported() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"result\":1}"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("cover bytes".getBytes("UTF-8"));
        }
        final List<String> events = new ArrayList<>();
        UploadListener listener = new UploadListener() {
            public void onStart(String flag) { events.add("start " + flag); }
            public void onProgress(String flag, long written, long total) { }
            public void onSuccess(String flag, String response) { events.add("success " + response); }
            public void onFailure(String flag, Throwable e) { events.add("failure"); }
            public void onStop(String flag) { events.add("stop"); }
        };
        UploadService service = Robolectric.setupService(UploadService.class);
        UploadService.UploadBinder binder = (UploadService.UploadBinder) service.onBind(new Intent());
        Map<String, String> params = new HashMap<>();
        params.put("title", "My cover");
        Map<String, File> files = new HashMap<>();
        files.put("file", file);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t1");
        binder.upload("cover", "https://upload.example/api/upload", params, files, headers, 1, listener);

        for (int i = 0; i < 250 && events.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[start cover, success {\"result\":1}]", events.toString());
        assertEquals(2, server.getRequestCount());
        server.takeRequest();
        RecordedRequest retried = server.takeRequest();
        assertEquals("/api/upload", retried.getPath());
        assertEquals("t1", retried.getHeader("X-Token"));
        String body = retried.getBody().readUtf8();
        assertTrue(body.contains("My cover"));
        assertTrue(body.contains("cover bytes"));
        assertFalse(binder.hasUpload("cover"));
    }

    @Test
    public void uploadCutOffWhileItsAnswerIsReadIsReportedAsFailed() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        final List<String> events = new ArrayList<>();
        UploadListener listener = new UploadListener() {
            public void onStart(String flag) { }
            public void onProgress(String flag, long written, long total) { }
            public void onSuccess(String flag, String response) { events.add("success"); }
            public void onFailure(String flag, Throwable e) { events.add("failure"); }
            public void onStop(String flag) { }
        };
        UploadService service = Robolectric.setupService(UploadService.class);
        UploadService.UploadBinder binder = (UploadService.UploadBinder) service.onBind(new Intent());
        Map<String, String> params = new HashMap<>();
        params.put("title", "My cover");
        binder.upload("cut", "https://upload.example/api/upload", params, null, null, 0, listener);

        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[failure]", events.toString());
        assertFalse(binder.hasUpload("cut"));
    }
}
