package com.elnoren.bookshelf.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Importing local books as the bookshelf's menu starts it: the scan finds book files on the
 * storage, the result screen lists them, and the chosen files (a PDF among them) are imported into the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportLocalBooksTest {

    @Test
    public void aScannedBookIsImportedIntoTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "MyBooks");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "story.txt"))) {
            out.write("Once upon a time".getBytes("UTF-8"));
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "guide.pdf"))) {
            out.write("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\n"
                    .getBytes("UTF-8"));
        }

        SqliteShelfDao shelf = new SqliteShelfDao(app);
        int before = shelf.getAllshelfbooks().size();

        ImportLocalBooksActivity scan = Robolectric.buildActivity(ImportLocalBooksActivity.class,
                new Intent(app, ImportLocalBooksActivity.class)).setup().get();
        Intent resultIntent = null;
        long end = System.currentTimeMillis() + 10000;
        while (resultIntent == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            resultIntent = shadowOf(scan).getNextStartedActivity();
        }
        assertNotNull(resultIntent);
        assertEquals(ScanBookResultActivity.class.getName(), resultIntent.getComponent().getClassName());

        ScanBookResultActivity result = Robolectric.buildActivity(ScanBookResultActivity.class, resultIntent)
                .setup().get();
        ViewGroup groups = result.findViewById(R.id.viewContainer);
        assertEquals(1, groups.getChildCount());
        ViewGroup rows = groups.findViewById(R.id.groupContianer);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        result.findViewById(R.id.btnImport).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Imported 2 books", ShadowToast.getTextOfLatestToast());

        // The shelf keeps its books for the later tests of this run: the imported ones are taken off again.
        List<Book> books = shelf.getAllshelfbooks();
        shelf.delete(books.get(0).getSsid());
        shelf.delete(books.get(1).getSsid());
        assertEquals(before + 2, books.size());
        assertEquals(new HashSet<>(Arrays.asList("story.txt", "guide.pdf")),
                new HashSet<>(Arrays.asList(books.get(0).getTitle(), books.get(1).getTitle())));
        // The rows now tell that their files are in the shelf.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tvState).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.tvState).getVisibility());
    }
}
