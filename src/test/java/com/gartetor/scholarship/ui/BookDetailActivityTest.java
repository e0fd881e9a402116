package com.gartetor.scholarship.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The book detail shows the found book's title and ISBN; only the links the book has get a
 * button, and the read button opens its link in the web viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Test
    public void showsTheBookAndOpensItsReadingLink() {
        Context app = RuntimeEnvironment.getApplication();
        BookDetailUrlInfo urls = new BookDetailUrlInfo();
        urls.setEpuburl("https://book.example/read/1");
        SearchResultInfo found = new SearchResultInfo();
        found.setTitle("Dream of the Red Chamber");
        found.setIsbn("9787020002207");
        // The extras the WeChat link loader puts on the intent.
        Intent intent = new Intent(app, BookDetailActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("bookDetailUrlInfo", urls);
        intent.putExtra("searchResultInfo", found);
        intent.putExtra("detailUrl", "https://book.example/detail?dxNumber=1");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Dream of the Red Chamber", ((TextView) activity.findViewById(R.id.tvBookName)).getText().toString());
        assertEquals("ISBN 9787020002207", ((TextView) activity.findViewById(R.id.tvIsbn)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRead).getVisibility());
        // No download link: no download button.
        assertEquals(View.GONE, activity.findViewById(R.id.btnDownload).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDetailPage).getVisibility());

        activity.findViewById(R.id.btnRead).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), next.getComponent().getClassName());
        WebViewerParams params = next.getParcelableExtra("webViewerParams");
        assertEquals("https://book.example/read/1", params.getUrl());
        assertEquals("Dream of the Red Chamber", params.getTitle());
    }
}
