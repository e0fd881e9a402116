package com.elnoren.mobile.downloadcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.download.storage.DownloadManager;

/**
 * Opens the download center over tasks the manager has recorded: single resources get a row each,
 * the chapters of one special package are folded into one row.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterActivityTest {

    @org.junit.Before
    public void resetSingletons() throws Exception {
        resetSingleton(DownloadManager.class);
    }

    /** The singletons keep the database of the previous test's application; each test starts anew. */
    private static void resetSingleton(Class<?> type) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static DownloadTask task(String id, String title, String enclosure, int cateId, long size, DownloadState state) {
        DownloadTask task = new DownloadTask(id, "https://res.example/" + id + ".zip", "/tmp", id + ".zip",
                title, null, enclosure, null, cateId);
        task.setTotalSize(size);
        task.setFinishedSize(state == DownloadState.FINISHED ? size : 0);
        task.setDownloadState(state);
        return task;
    }

    @Test
    public void listsResourcesAndFoldsChaptersOfOneSpecial() {
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.updateTask(task("r1", "资源一", null, 0, 2048, DownloadState.FINISHED));
        manager.updateTask(task("c1", "第一章", "special9", 1, 100, DownloadState.FINISHED));
        manager.updateTask(task("c2", "第二章", "special9", 1, 100, DownloadState.PAUSE));

        DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("下载中心", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = activity.findViewById(R.id.listview);
        // One resource row and one row for the special; header and footer are not tasks.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.GONE, activity.findViewById(R.id.showEmpty).getVisibility());
        DownloadTask special = (DownloadTask) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("special9", special.getEnclosure());
        assertEquals(2, special.getSum());
        assertEquals(1, special.getCount());
    }

    @Test
    public void theListEmptiesWhenItsLastTaskIsGone() {
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        DownloadTask resource = task("r1", "资源一", null, 0, 2048, DownloadState.FINISHED);
        manager.updateTask(resource);
        DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        manager.deleteTask(resource);
        activity.fragment.refreshReceiver.onReceive(activity, new Intent(DownloadCenterFragment.ACTION_REFRESH_DATA));
        shadowOf(Looper.getMainLooper()).idle();

        // The list view itself, not only its adapter, has no task row left.
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showEmpty).getVisibility());
    }

    @Test
    public void showsTheEmptyViewWithoutTasks() {
        DownloadCenterActivity activity = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.showEmpty).getVisibility());
    }

    @Test
    public void theEditorOpensWithoutTasks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadCenterEditorActivity.class);
        intent.putParcelableArrayListExtra("lists", new ArrayList<DownloadTask>());
        DownloadCenterEditorActivity editor = Robolectric.buildActivity(DownloadCenterEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, editor.findViewById(R.id.emptyView).getVisibility());
    }
}
