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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Importing local books as the bookshelf's menu starts it: the scan finds a book file on the
 * storage, the result screen lists it, and the chosen file is imported into the shelf.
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
        View row = groups.findViewById(R.id.vChild);
        row.performClick();
        result.findViewById(R.id.btnImport).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The shelf keeps its books for the later tests of this run: the imported one is taken off again.
        List<Book> books = shelf.getAllshelfbooks();
        shelf.delete(books.get(0).getSsid());
        assertEquals(before + 1, books.size());
        assertEquals("story.txt", books.get(0).getTitle());
        // The row now tells that its file is in the shelf.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvState).getVisibility());
    }
}
