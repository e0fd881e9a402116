package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.book.BookshelfFragment;

/**
 * The bookshelf lists the books that the shelf database holds, read through the shelf provider.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfActivityTest {

    @Test
    public void listsTheBooksOnTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SqliteShelfDao(app).insert(new Book("300400", "Shelf book"));
        // The user has let the app use storage, which the shelf asks for first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        BookshelfActivity.openFromContext(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        BookshelfActivity activity = Robolectric.buildActivity(BookshelfActivity.class, intent).setup().get();
        BookshelfFragment fragment = (BookshelfFragment) activity.getSupportFragmentManager().getFragments().get(0);

        long end = System.currentTimeMillis() + 5000;
        while (fragment.adapter.getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, fragment.adapter.getItemCount());
        assertEquals("Shelf book", fragment.adapter.getItem(0).getTitle());
    }
}
