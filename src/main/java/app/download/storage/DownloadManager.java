package app.download.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import app.download.task.DownloadTask2;
import app.downloader.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download center's tasks: their records are kept in a database, and the tasks being
 * downloaded run one {@link DownloadTask2} each. Listeners are kept per task id and hear every
 * event of that task (see {@link DownloadListener}). Lists and lookups return copies read from the
 * database, so callers may change them freely; a change is stored only through updateTask.
 */
public class DownloadManager {

    private static final long PROGRESS_SAVE_INTERVAL = 500;

    private static DownloadManager instance;

    private final TaskDatabase database;
    private final Map<String, Downloader> runningDownloads = new HashMap<>();
    private final Map<String, DownloadTask> runningTasks = new HashMap<>();
    private final Map<String, List<DownloadListener>> listeners = new HashMap<>();

    private DownloadManager(Context context) {
        database = new TaskDatabase(context.getApplicationContext());
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * Every task, oldest first.
     */
    public List<DownloadTask> getAllTasks() {
        return database.query(null, null);
    }

    /**
     * The chapter tasks of one special package, oldest first.
     */
    public List<DownloadTask> getTasksByEnclosure(String enclosure) {
        return database.query(TaskDatabase.COLUMN_ENCLOSURE + " = ?", new String[]{enclosure});
    }

    /**
     * The task with this id, or null.
     */
    public DownloadTask getTask(String id) {
        if (id == null) {
            return null;
        }
        List<DownloadTask> list = database.query(TaskDatabase.COLUMN_ID + " = ?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public DownloadTask findTask(String id) {
        return getTask(id);
    }

    /**
     * Keeps a record of the task without starting it; a task already recorded is left as it is.
     */
    public void add(DownloadTask task) {
        if (getTask(task.getId()) == null) {
            database.save(task);
            notifyWait(task.getId());
        }
    }

    public void add(DownloadTask task, DownloadListener listener) {
        add(task);
        addListener(task, listener);
    }

    public synchronized void addListener(DownloadTask task, DownloadListener listener) {
        if (listener == null) {
            return;
        }
        List<DownloadListener> list = listeners.get(task.getId());
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(task.getId(), list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(DownloadTask task, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(task.getId());
        if (list != null) {
            list.remove(listener);
        }
    }

    public boolean isRunning(DownloadTask task) {
        return runningDownloads.containsKey(task.getId());
    }

    /**
     * Records the task and starts downloading its url into filePath/fileName. A task that is
     * running already is not started twice.
     */
    public void startTask(final DownloadTask task) {
        if (runningDownloads.containsKey(task.getId())) {
            return;
        }
        task.setDownloadState(DownloadState.INITIALIZE);
        database.save(task);
        notifyWait(task.getId());

        Downloader downloader = new DownloadTask2();
        downloader.setUrl(task.getUrl());
        downloader.setDirectory(task.getFilePath());
        downloader.setFileName(task.getFileName());
        runningDownloads.put(task.getId(), downloader);
        runningTasks.put(task.getId(), task);
        downloader.start(new TaskCallback(task));
    }

    public void start(DownloadTask task) {
        startTask(task);
    }

    /**
     * Stops the download and keeps the record, with the bytes downloaded so far.
     */
    public void pauseTask(DownloadTask task) {
        DownloadTask running = stopDownload(task);
        DownloadTask target = running != null ? running : task;
        if (target.getDownloadState() != DownloadState.FINISHED) {
            target.setDownloadState(DownloadState.PAUSE);
            task.setDownloadState(DownloadState.PAUSE);
            database.save(target);
            for (DownloadListener listener : listenersOf(task.getId())) {
                listener.onPause(task.getId());
                listener.onTaskPaused(task.getId());
            }
        }
    }

    public void pause(DownloadTask task) {
        pauseTask(task);
    }

    /**
     * Stops the download and forgets the task's listeners. The record stays.
     */
    public void cancelTask(DownloadTask task) {
        DownloadTask running = stopDownload(task);
        if (running != null) {
            running.setDownloadState(DownloadState.PAUSE);
            database.save(running);
            for (DownloadListener listener : listenersOf(task.getId())) {
                listener.onCancel(task.getId());
                listener.onTaskStopped(task.getId());
            }
        }
        synchronized (this) {
            listeners.remove(task.getId());
        }
    }

    public void remove(DownloadTask task) {
        cancelTask(task);
    }

    /**
     * Stops the download, deletes the downloaded file (and its partial .temp file) and the record.
     */
    public void deleteTask(DownloadTask task) {
        cancelTask(task);
        DownloadTask stored = getTask(task.getId());
        DownloadTask target = stored != null ? stored : task;
        if (target.getFilePath() != null && target.getFileName() != null) {
            new File(target.getFilePath(), target.getFileName()).delete();
            new File(target.getFilePath(), target.getFileName() + ".temp").delete();
        }
        database.delete(task.getId());
    }

    /**
     * Deletes the record only; the files stay.
     */
    public void removeRecord(DownloadTask task) {
        database.delete(task.getId());
    }

    /**
     * Stores the task's current fields.
     */
    public void updateTask(DownloadTask task) {
        database.save(task);
    }

    private DownloadTask stopDownload(DownloadTask task) {
        Downloader downloader = runningDownloads.remove(task.getId());
        DownloadTask running = runningTasks.remove(task.getId());
        if (downloader != null) {
            downloader.cancel();
        }
        return running;
    }

    private synchronized List<DownloadListener> listenersOf(String id) {
        List<DownloadListener> list = listeners.get(id);
        return list != null ? new ArrayList<>(list) : new ArrayList<DownloadListener>();
    }

    private void notifyWait(String id) {
        for (DownloadListener listener : listenersOf(id)) {
            listener.onWait(id);
            listener.onTaskInitialized(id);
        }
    }

    /**
     * Turns one download's events into task state, records and listener calls.
     */
    private class TaskCallback implements Downloader.Callback {
        private final DownloadTask task;
        private long lastSaved;

        TaskCallback(DownloadTask task) {
            this.task = task;
        }

        private boolean isCurrent() {
            // Events of a download that was paused or cancelled meanwhile are dropped.
            return runningTasks.get(task.getId()) == task;
        }

        @Override
        public void onStart() {
            if (!isCurrent()) {
                return;
            }
            task.setDownloadState(DownloadState.DOWNLOADING);
            database.save(task);
            for (DownloadListener listener : listenersOf(task.getId())) {
                listener.onStart(task.getId());
            }
        }

        @Override
        public void onProgress(long currentOffset, long totalLength) {
            if (!isCurrent()) {
                return;
            }
            task.setDownloadState(DownloadState.DOWNLOADING);
            task.setFinishedSize(currentOffset);
            if (totalLength > 0) {
                task.setTotalSize(totalLength);
            }
            long now = SystemClock.elapsedRealtime();
            if (now - lastSaved >= PROGRESS_SAVE_INTERVAL) {
                lastSaved = now;
                database.save(task);
            }
            int percent = totalLength > 0 ? (int) (currentOffset * 100 / totalLength) : 0;
            for (DownloadListener listener : listenersOf(task.getId())) {
                listener.onProgress(currentOffset, totalLength, percent, task.getId());
                listener.onTaskProgress(currentOffset, totalLength, percent, task.getId());
            }
        }

        @Override
        public void onComplete(File file) {
            if (!isCurrent()) {
                return;
            }
            runningDownloads.remove(task.getId());
            runningTasks.remove(task.getId());
            task.setDownloadState(DownloadState.FINISHED);
            task.setTotalSize(file.length());
            task.setFinishedSize(file.length());
            database.save(task);
            String path = file.getAbsolutePath();
            for (DownloadListener listener : listenersOf(task.getId())) {
                listener.onComplete(path, task.getId());
                listener.onFinished(path, task.getId());
                listener.onSuccess(path, task.getId());
                listener.onTaskFinished(path, task.getId());
            }
        }

        @Override
        public void onError(String message) {
            if (!isCurrent()) {
                return;
            }
            runningDownloads.remove(task.getId());
            runningTasks.remove(task.getId());
            task.setDownloadState(DownloadState.FAILED);
            database.save(task);
            for (DownloadListener listener : listenersOf(task.getId())) {
                listener.onError(task.getId());
                listener.onFailure(task.getId());
                listener.onTaskFailed(task.getId());
            }
        }
    }

    /**
     * The task records.
     */
    static class TaskDatabase extends SQLiteOpenHelper {
        static final String DATABASE_NAME = "download_center.db";
        static final String TABLE = "download_task";
        static final String COLUMN_ID = "id";
        static final String COLUMN_ENCLOSURE = "enclosure";

        TaskDatabase(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "id TEXT PRIMARY KEY, url TEXT, file_path TEXT, file_name TEXT, title TEXT, "
                    + "icon_path TEXT, enclosure TEXT, app_name TEXT, cate_id INTEGER, content TEXT, "
                    + "state TEXT, total_size INTEGER, finished_size INTEGER, allow_no_wifi INTEGER, "
                    + "create_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        synchronized void save(DownloadTask task) {
            ContentValues values = new ContentValues();
            values.put("id", task.getId());
            values.put("url", task.getUrl());
            values.put("file_path", task.getFilePath());
            values.put("file_name", task.getFileName());
            values.put("title", task.getTitle());
            values.put("icon_path", task.getIconPath());
            values.put("enclosure", task.getEnclosure());
            values.put("app_name", task.getAppName());
            values.put("cate_id", task.getCateId());
            values.put("content", task.getContent());
            values.put("state", task.getDownloadState() != null ? task.getDownloadState().name() : null);
            values.put("total_size", task.getTotalSize());
            values.put("finished_size", task.getFinishedSize());
            values.put("allow_no_wifi", task.isAllowDownOnNoWifi() ? 1 : 0);
            values.put("create_time", task.getCreateTime());
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        synchronized void delete(String id) {
            getWritableDatabase().delete(TABLE, COLUMN_ID + " = ?", new String[]{id});
        }

        synchronized List<DownloadTask> query(String selection, String[] args) {
            List<DownloadTask> tasks = new ArrayList<>();
            Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null,
                    "create_time ASC");
            try {
                while (cursor.moveToNext()) {
                    DownloadTask task = new DownloadTask(
                            cursor.getString(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("url")),
                            cursor.getString(cursor.getColumnIndex("file_path")),
                            cursor.getString(cursor.getColumnIndex("file_name")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("icon_path")),
                            cursor.getString(cursor.getColumnIndex("enclosure")),
                            cursor.getString(cursor.getColumnIndex("app_name")),
                            cursor.getInt(cursor.getColumnIndex("cate_id")));
                    task.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    String state = cursor.getString(cursor.getColumnIndex("state"));
                    task.setDownloadState(state != null ? DownloadState.valueOf(state) : null);
                    task.setTotalSize(cursor.getLong(cursor.getColumnIndex("total_size")));
                    task.setFinishedSize(cursor.getLong(cursor.getColumnIndex("finished_size")));
                    task.setAllowDownOnNoWifi(cursor.getInt(cursor.getColumnIndex("allow_no_wifi")) != 0);
                    task.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                    tasks.add(task);
                }
            } finally {
                cursor.close();
            }
            return tasks;
        }
    }
}
