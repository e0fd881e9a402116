package app.download.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download center's records: lookups return stored copies, chapters are found by their
 * special, and deleting removes the downloaded file with the record.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @org.junit.Before
    public void resetSingletons() throws Exception {
        resetSingleton(DownloadManager.class);
        context = RuntimeEnvironment.getApplication();
    }

    /** The singletons keep the database of the previous test's application; each test starts anew. */
    private static void resetSingleton(Class<?> type) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private Context context;

    private DownloadTask task(String id, String enclosure, File dir) {
        return new DownloadTask(id, "https://res.example/" + id, dir.getAbsolutePath(), id + ".zip", "t" + id,
                null, enclosure, null, enclosure == null ? 0 : 1);
    }

    @Test
    public void findsChaptersBySpecialAndReturnsCopies() {
        DownloadManager manager = DownloadManager.getInstance(context);
        File dir = CacheDirs.getZipDir(context).getDirectory();
        manager.add(task("a", "s1", dir));
        manager.add(task("b", "s1", dir));
        manager.add(task("c", null, dir));

        List<String> ids = new ArrayList<>();
        for (DownloadTask t : manager.getTasksByEnclosure("s1")) {
            ids.add(t.getId());
        }
        assertEquals(2, ids.size());
        assertTrue(ids.contains("a") && ids.contains("b"));

        DownloadTask copy = manager.getTask("c");
        copy.setTotalSize(99);
        assertEquals(0, manager.getTask("c").getTotalSize());
        manager.updateTask(copy);
        assertEquals(99, manager.findTask("c").getTotalSize());
    }

    @Test
    public void addKeepsAnExistingRecord() {
        DownloadManager manager = DownloadManager.getInstance(context);
        DownloadTask done = task("d", null, context.getFilesDir());
        done.setDownloadState(DownloadState.FINISHED);
        manager.updateTask(done);

        manager.add(task("d", null, context.getFilesDir()));

        assertEquals(DownloadState.FINISHED, manager.getTask("d").getDownloadState());
    }

    @Test
    public void deleteRemovesTheFileAndTheRecordButRemoveRecordKeepsTheFile() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(context);
        File dir = CacheDirs.getZipDir(context).getDirectory();
        File first = new File(dir, "e.zip");
        File second = new File(dir, "f.zip");
        assertTrue(first.createNewFile());
        assertTrue(second.createNewFile());
        manager.add(task("e", null, dir));
        manager.add(task("f", null, dir));

        manager.deleteTask(manager.getTask("e"));
        manager.removeRecord(manager.getTask("f"));

        assertNull(manager.getTask("e"));
        assertFalse(first.exists());
        assertNull(manager.getTask("f"));
        assertTrue(second.exists());
    }

    @Test
    public void pausingATaskThatNeverStartedStoresItPaused() {
        DownloadManager manager = DownloadManager.getInstance(context);
        DownloadTask task = task("g", null, context.getFilesDir());
        manager.add(task);
        final List<String> events = new ArrayList<>();
        manager.addListener(task, new DownloadListener() {
            @Override
            public void onPause(String taskId) {
                events.add("pause " + taskId);
            }

            @Override
            public void onTaskPaused(String taskId) {
                events.add("paused " + taskId);
            }
        });

        manager.pauseTask(task);

        assertEquals(DownloadState.PAUSE, manager.getTask("g").getDownloadState());
        assertEquals(2, events.size());
        assertEquals("pause g", events.get(0));
    }

    @Test
    public void chapterDirectoriesShareTheChaptersFolder() {
        assertEquals(CacheDirs.getUnzipDir(context).getDirectory(), CacheDirs.getChaptersDir(context).getDirectory());
        assertEquals(new File(CacheDirs.getDefault(context).getDirectory(), "chapters"),
                CacheDirs.forChapters(context).getDirectory());
        assertEquals(CacheDirs.getZipDir(context).getDirectory(), CacheDirs.getDownloadsDir(context).getDirectory());
    }
}
