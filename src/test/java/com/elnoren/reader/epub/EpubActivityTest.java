package com.elnoren.reader.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elnoren.document.Book;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.book.util.BookUtils;

/**
 * The epub reader, opened through CReader.openBook as the web page's read-book message opens a
 * downloaded book. The native engine here fails every step, so the reader must end on its
 * "can't open this book" message without crashing.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubActivityTest {

    @Test
    public void bookTheEngineCannotOpenShowsTheFailureMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "novel.epub");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PK not really an epub".getBytes("UTF-8"));
        }
        Book book = new Book();
        book.title = "Novel";
        book.ssid = "12345";
        CBook cBook = BookUtils.createCBook(host, book, file);
        assertTrue(CReader.openBook(host, cBook));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CReader.EPUB_READER, intent.getComponent().getClassName());

        EpubActivity reader = Robolectric.buildActivity(EpubActivity.class, intent).setup().get();
        // Preference, reading record and book load each run off the main thread.
        for (int i = 0; i < 500 && !reader.viewModel.getReaderState().isBookLoaded(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(reader.viewModel.getReaderState().isLoadFailed());
        assertEquals(View.VISIBLE, reader.messageView.getVisibility());
        assertEquals("无法打开此书", reader.messageView.getText().toString());
        assertEquals(View.GONE, reader.loadingView.getVisibility());
        assertFalse(reader.isFinishing());
    }
}
