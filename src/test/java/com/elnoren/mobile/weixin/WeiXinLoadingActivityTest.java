package com.elnoren.mobile.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A WeChat book link opened by its book number: the detail service is asked for the book, and
 * the book detail screen opens with what it answered.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiXinLoadingActivityTest {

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
    public void opensTheDetailOfTheBookTheServiceFound() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"epuburl\":\"https://book.example/read/7\","
                + "\"title\":\"Walden\",\"isbn\":\"9780000000007\"}"));
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WeiXinLoadingActivity.class);
        intent.putExtra(WeiXinLoadingActivity.loadTypeExtraKey, WeiXinLoadingActivity.typeDxNumber);
        intent.putExtra(BookDetailActivity.EXTRA_DX_NUMBER, "7");
        intent.putExtra(BookDetailActivity.EXTRA_D, "c0de");
        WeiXinLoadingActivity activity = Robolectric.buildActivity(WeiXinLoadingActivity.class, intent).setup().get();

        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no detail screen", next);
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath(), request.getPath().endsWith("?dxNumber=7&d=c0de"));
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("type", 0));
        BookDetailUrlInfo urls = next.getParcelableExtra("bookDetailUrlInfo");
        assertEquals("https://book.example/read/7", urls.getEpuburl());
        assertEquals("Walden", ((SearchResultInfo) next.getSerializableExtra("searchResultInfo")).getTitle());
        assertTrue(activity.isFinishing());
    }
}
