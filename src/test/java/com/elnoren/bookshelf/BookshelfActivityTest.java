package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.book.BookshelfFragment;
import app.book.ShelfSync;
import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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

    @Test
    public void keepsOneShelfWhenTheScreenTurns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        BookshelfActivity.openFromContext(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<BookshelfActivity> controller = Robolectric.buildActivity(BookshelfActivity.class, intent).setup();
        // The user turns the phone: the screen is made again from its saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        int shelves = 0;
        for (Object fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookshelfFragment) {
                shelves++;
            }
        }
        assertEquals(1, shelves);
    }

    @Test
    public void pullsEachPageOfTheUsersShelfOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(app, null).cachedAccount = account;
        ShelfSync.instance = null;
        // The user's cloud shelf holds 21 books: 20 on page 1 and one on page 2.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                boolean second = request.getPath().contains("page=2&");
                StringBuilder msg = new StringBuilder();
                for (int i = second ? 21 : 1; i <= (second ? 21 : 20); i++) {
                    msg.append(msg.length() == 0 ? "" : ",").append("{\"key\":\"11_b").append(i)
                            .append("\",\"content\":\"{\\\"title\\\":\\\"Book ").append(i).append("\\\"}\"}");
                }
                return new MockResponse().setBody("{\"result\":1,\"totalCount\":21,\"msg\":[" + msg + "]}");
            }
        });
        ApiClient.hostOverride = server.url("/").toString();
        SqliteShelfDao shelf = new SqliteShelfDao(app);
        int before = shelf.getAllshelfbooks().size();
        try {
            BookshelfActivity.openFromContext(app, null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            BookshelfActivity activity = Robolectric.buildActivity(BookshelfActivity.class, intent).setup().get();
            BookshelfFragment fragment = (BookshelfFragment) activity.getSupportFragmentManager().getFragments().get(0);

            long end = System.currentTimeMillis() + 5000;
            while (fragment.adapter.getItemCount() < before + 21 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(before + 21, fragment.adapter.getItemCount());
        } finally {
            for (int i = 1; i <= 21; i++) {
                shelf.delete("b" + i);
            }
            ApiClient.hostOverride = null;
            AccountManager.INSTANCE = null;
            ShelfSync.instance = null;
            server.shutdown();
        }
    }
}
