package com.elnoren.study.settings.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.GeneralSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.SdkInitializer;
import app.net.ApiClient;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import app.cache.ui.CacheFragment;
import app.cache.ui.CacheItemAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Cleaning the cache from general settings' storage row: the list shows the system and download
 * caches, and clearing the checked system cache deletes its files and resets the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheActivityTest {

    @Before
    public void setUp() {
        // The account manager is a process-wide singleton; a previous test's one would hold that
        // test's application.
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
    }

    @Test
    public void clearingTheCheckedSystemCacheDeletesItsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getExternalCacheDir(), "page.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // The service runs in the app's own process; the fragment binds to it.
        IBinder binder = Robolectric.buildService(CacheService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CacheService.class), binder);

        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_storage_settings).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CacheActivity.class.getName(), next.getComponent().getClassName());
        CacheActivity activity = Robolectric.buildActivity(CacheActivity.class, next).setup().get();
        CacheFragment fragment = (CacheFragment) activity.getSupportFragmentManager().getFragments().get(0);

        waitFor(() -> fragment.adapter.getItemCount() == 2 && fragment.adapter.getItem(0).getSize() > 0);
        CacheItem system = fragment.adapter.getItem(0);
        assertEquals(CacheService.SYSTEM_KEY, system.getKey());
        assertEquals(CacheService.DOWNLOAD_KEY, fragment.adapter.getItem(1).getKey());

        RecyclerView list = fragment.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        ((CacheItemAdapter.CacheItemHolder) list.findViewHolderForAdapterPosition(0)).checkBox.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        String clean = activity.getString(R.string.clean_btn);
        assertEquals(clean + "(1)", fragment.toolbar.getRightAction().getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        fragment.toolbar.getRightAction().performClick();
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        dialog.okButton.performClick();

        waitFor(() -> !cached.exists() && fragment.viewModel.getItems().getValue().isEmpty());
        assertFalse(cached.exists());
        assertTrue(app.getExternalCacheDir().exists());
        assertEquals(clean, fragment.toolbar.getRightAction().getText().toString());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void clearingTheDownloadsRemovesTheShelfBooksAndSyncsTheRemoval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        try {
            File bookFile = new File(app.getExternalFilesDir(null), "b.pdz");
            try (FileOutputStream out = new FileOutputStream(bookFile)) {
                out.write(new byte[4096]);
            }
            Book book = new Book("100200", "Downloaded book");
            book.bookPath = bookFile.getAbsolutePath();
            SqliteShelfDao shelf = new SqliteShelfDao(app);
            shelf.insert(book);
            IBinder binder = Robolectric.buildService(CacheService.class).create().get().onBind(null);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CacheService.class), binder);

            CacheActivity activity = Robolectric.buildActivity(CacheActivity.class).setup().get();
            CacheFragment fragment = (CacheFragment) activity.getSupportFragmentManager().getFragments().get(0);
            // The shelf provider answers the download item with the book on the shelf.
            waitFor(() -> fragment.adapter.getItemCount() == 2 && fragment.adapter.getItem(1).getSize() > 0);
            assertEquals("Downloaded book", fragment.adapter.getItem(1).getFileList().get(0).getName());

            RecyclerView list = fragment.recyclerView;
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            ((CacheItemAdapter.CacheItemHolder) list.findViewHolderForAdapterPosition(1)).checkBox.setChecked(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            fragment.toolbar.getRightAction().performClick();
            ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();

            waitFor(() -> !bookFile.exists() && !shelf.isExist("100200"));
            // The shelf sync, injected through the bookshelf module, reports the removal.
            RecordedRequest sync = server.takeRequest(5, TimeUnit.SECONDS);
            assertTrue(sync.getPath(), sync.getPath().contains("recordUserBooks"));
            assertTrue(sync.getBody().readUtf8().contains("100200"));
        } finally {
            ApiClient.hostOverride = null;
            server.shutdown();
        }
    }
}
