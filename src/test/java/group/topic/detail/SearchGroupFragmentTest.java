package group.topic.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.app.FragmentContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.lifecycle.ActivityLauncher;
import app.database2.DbManager;
import app.group.cache.GroupSearchHistoryTable;
import app.group.cache.SearchHistoryCache;

/**
 * The group search history lists the saved keywords newest first, at most ten, and the delete
 * button clears them from the screen and from the store.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGroupFragmentTest {

    @Before
    public void setUp() {
        DbManager.instance = null;
        SearchHistoryCache.instance = null;
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DbManager.instance = null;
        SearchHistoryCache.instance = null;
    }

    private static void saveSearch(SearchHistoryCache cache, String keyword, long time) {
        ContentValues values = new ContentValues();
        values.put(GroupSearchHistoryTable.COLUMN_KEYWORD, keyword);
        values.put(GroupSearchHistoryTable.COLUMN_COUNT, 1);
        values.put(GroupSearchHistoryTable.COLUMN_SEARCH_TIME, time);
        cache.dbManager.getWritableDatabase().insert(GroupSearchHistoryTable.TABLE_NAME, null, values);
    }

    @Test
    public void savedSearchesAreListedNewestFirstAndCanBeCleared() {
        Context app = RuntimeEnvironment.getApplication();
        SearchHistoryCache cache = SearchHistoryCache.getInstance(app);
        for (int i = 1; i <= 12; i++) {
            saveSearch(cache, "k" + i, 1000L * i);
        }

        // Opened the way the app opens a fragment as a screen of its own.
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityLauncher.createIntent(app, SearchGroupFragment.class, null, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchGroupFragment fragment = (SearchGroupFragment) activity.fragment;

        // The ten most recent, newest first.
        assertEquals(10, fragment.keywordWrapView.getChildCount());
        assertEquals("k12", ((TextView) fragment.keywordWrapView.getChildAt(0)).getText().toString());
        assertEquals("k3", ((TextView) fragment.keywordWrapView.getChildAt(9)).getText().toString());

        fragment.deleteView.performClick();
        assertEquals(0, fragment.keywordWrapView.getChildCount());
        assertTrue(cache.getAll().isEmpty());
    }
}
