package com.gartetor.bookstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.OpdsLibraryInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.api.SdkInitializer;
import app.net.ApiClient;

/**
 * A search in an OPDS library, started the way the reader's bridge opens the search screen (channel 8 with the
 * library): the library's search feed is fetched and its books are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchOpdsResultActivityTest {

    private static final String FEED = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Search</title>"
            + "<entry><title>The Three-Body Problem</title><id>urn:book:1</id><author><name>Liu Cixin</name></author>"
            + "<link rel=\"http://opds-spec.org/image\" href=\"/covers/1.jpg\" type=\"image/jpeg\"/>"
            + "<link rel=\"http://opds-spec.org/acquisition\" href=\"/books/1.epub\" type=\"application/epub+zip\"/></entry>"
            + "<entry><title>The Dark Forest</title><id>urn:book:2</id><author><name>Liu Cixin</name></author></entry>"
            + "</feed>";

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(FEED).setHeader("Content-Type", "application/atom+xml"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        server.shutdown();
    }

    @Test
    public void searchListsTheServedBooks() throws Exception {
        OpdsLibraryInfo lib = new OpdsLibraryInfo();
        lib.title = "City Library";
        lib.url = "https://opds.library.example/catalog";
        lib.searchUrl = "https://opds.library.example/search?q=%s";
        lib.searchChannels.add("title");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentSearchActivity.class)
                .putExtra("lib", lib).putExtra("channel", 8);
        ContentSearchActivity search = Robolectric.buildActivity(ContentSearchActivity.class, intent).setup().get();
        search.keywordEdit.setText("three body");
        search.keywordEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchOpdsResultActivity.class.getName(), started.getComponent().getClassName());
        SearchOpdsResultActivity result = Robolectric.buildActivity(SearchOpdsResultActivity.class, started).setup().get();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/search?q=three+body", request.getPath());
        ListView list = result.findViewById(R.id.lvBooks);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("City Library", ((TextView) result.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        BookInfo first = (BookInfo) list.getAdapter().getItem(0);
        assertEquals("The Three-Body Problem", first.getTitle());
        assertEquals("Liu Cixin", first.getAuthor());
        assertTrue(first.getDetailUrl().endsWith("/books/1.epub"));
        assertEquals("The Dark Forest", ((BookInfo) list.getAdapter().getItem(1)).getTitle());
    }
}
