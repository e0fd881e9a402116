package com.elnoren.reader.pdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.document.Book;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.book.util.BookUtils;

/**
 * The pdz reader, opened through CReader.openBook for a downloaded pdf: the engine here cannot
 * open it, so the reader says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PdzActivityTest {

    @Test
    public void bookTheEngineCannotOpenClosesWithAMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "paper.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4 broken".getBytes("UTF-8"));
        }
        Book book = new Book();
        book.title = "Paper";
        book.ssid = "678";
        CBook cBook = BookUtils.createCBook(host, book, file);
        assertTrue(CReader.openBook(host, cBook));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CReader.PDZ_READER, intent.getComponent().getClassName());

        PdzActivity reader = Robolectric.buildActivity(PdzActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && !reader.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(reader.isFinishing());
        assertEquals("打开失败!", ShadowToast.getTextOfLatestToast());
    }
}
