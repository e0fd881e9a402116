/*
 * Queues and runs download tasks, keeping their state in two static collections shared by every
 * DownloadManager: activeTasks for running tasks and waitingTasks as a FIFO queue. enqueue rejects
 * work once MAX_TASKS are tracked. Otherwise it builds a task whose listeners sit inside a
 * DownloadManagerListener, records file info through DownloadDbHelper, and passes the task to
 * scheduleTask. scheduleTask starts it only while fewer than MAX_ACTIVE are running. When a
 * running task completes, fails or pauses, the wrapper removes it from activeTasks and calls
 * startNext, so the queue drains without outside help. Tasks are looked up by comparing getId()
 * with the task string.
 */
package app.reader.download;

import android.content.Context;
import android.widget.Toast;

import com.elnoren.download.MyAsyncTask;
import com.elnoren.download.entity.DownloadFileInfo;

import app.reader.download.db.DownloadDbHelper;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class DownloadManager {

    /**
     * enqueue compares totalCount(), waiting plus active, against this; at 100 it shows a toast
     * and drops the request.
     */
    public static final int MAX_TASKS = 100; //最大任务数
    /**
     * scheduleTask starts a task right away only while activeCount() is below 5; otherwise the
     * task stays queued and onQueued fires.
     */
    public static final int MAX_ACTIVE = 5; //最大并行下载数
    /**
     * Static, so every manager instance and all the static helpers read and change the same list.
     */
    public static List<DownloadTask> activeTasks = new ArrayList<>();
    /**
     * Used as a FIFO queue: offer adds at the tail and startNext polls the head, so the oldest
     * waiting task starts first.
     */
    public static Queue<DownloadTask> waitingTasks = new LinkedList<>();

    public Context context;

    public DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Takes an untyped Collection and passes it to searchTask, whose loop treats every element as
     * a DownloadTask.
     */
    public static DownloadTask findTask(Collection list, String task) {
        return searchTask(list, task);
    }

    /**
     * Linear scan returning the first task whose getId() equals task, or null when none matches.
     */
    public static DownloadTask searchTask(Collection<DownloadTask> list, String task) {
        for (DownloadTask downloadTask : list) {
            if (downloadTask.getId().equals(task)) {
                return downloadTask;
            }
        }
        return null;
    }

    /**
     * Active tasks are searched before waiting ones.
     */
    public static DownloadTask getTask(String task){
        DownloadTask downloadTask = searchTask(activeTasks,task);
        if (downloadTask != null){
            return downloadTask;
        }
        return searchTask(waitingTasks,task);
    }

    public static List getActiveTasks() {
        return activeTasks;
    }

    /**
     * 获取下载文件信息
     *
     * @param context
     * @param task
     * @return
     */
    public static DownloadFileInfo getFileInfo(Context context, String task) {
        // Reads the record that enqueue saved for this task id.
        return DownloadDbHelper.getInstance(context.getApplicationContext()).getFileInfo(task);
    }

    public static synchronized boolean containsTask(Collection<DownloadTask> list, String task) {
        return searchTask(list, task) != null;
    }

    /**
     * Shorthand for enqueue with no custom HttpClient and no extra headers.
     */
    public void enqueueWithListeners(String task, String tempPath, String savePath, DownloadListener... listeners) {
        enqueue(task, tempPath, savePath, null, null, listeners);
    }

    public void enqueue(String task, String tempPath, String savePath, HttpClient httpClient, Header[] headers, DownloadListener... listeners) {
        // At 100 or more tracked tasks the request ends here with a short toast; nothing is stored
        // or scheduled.
        if (totalCount() >= MAX_TASKS) {
            Toast.makeText(context, "任务列表已满", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            synchronized (DownloadManager.class) {
                // The task object is built before the duplicate check. If the id turns out to be
                // tracked already, this object is simply discarded.
                DownloadTask downloadTask = createTask(task, tempPath, savePath, listeners);
                if (httpClient != null) {
                    downloadTask.setHttpClient(httpClient);
                }
                if (headers != null) {
                    downloadTask.setHeaders(headers);
                }
                // An id already waiting or active is ignored: there is no database write, no
                // scheduling and no callback to the given listeners.
                if (isTracked(task)) {
                    return;
                }
                DownloadDbHelper dbHelper = DownloadDbHelper.getInstance(context.getApplicationContext());
                DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
                downloadFileInfo.setId(task);
                downloadFileInfo.setUrl(tempPath);
                dbHelper.saveFileInfo(downloadFileInfo);
                // The file info is saved before scheduling, so the record exists by the time the
                // task can start.
                scheduleTask(downloadTask);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public DownloadTask createTask(String task, String tempPath, String savePath, DownloadListener... listeners) throws MalformedURLException {
        DownloadTask downloadTask = new DownloadTask(context, task, tempPath, savePath);
        // Every task gets a fresh DownloadManagerListener, and the caller's listeners are added
        // into it. Queue bookkeeping therefore runs on each callback before the event reaches
        // them.
        CompositeDownloadListener listener = new DownloadManagerListener();
        if (listeners != null) {
            for (DownloadListener downloadListener : listeners) {
                listener.addListener(downloadListener);
            }
        }
        //多个监听器转为一个监听器
        downloadTask.setListener(listener);
        return downloadTask;
    }

    private void scheduleTask(DownloadTask downloadTask) {
        // The task joins the tail even when it will start now. startNext takes the head, which is
        // this task only when nothing older is waiting.
        waitingTasks.offer(downloadTask);
        if (activeCount() < MAX_ACTIVE) {
            startNext();
            return;
        }
        // onQueued is sent only when all slots are busy; a task started at once never receives it.
        downloadTask.getListener().onQueued(downloadTask.getId());
    }

    public synchronized void startNext() {
        // With an empty queue this does nothing. Otherwise the task is added to activeTasks before
        // executeOnExecutor runs, so it already counts as active when it starts.
        MyAsyncTask poll = waitingTasks.poll();
        if (poll != null) {
            getActiveTasks().add(poll);
            poll.executeOnExecutor(new Void[0]);
        }
    }

    /**
     * Wraps each task's listeners. On completion, error and pause it frees the task's active slot
     * and starts the next waiting task, and only then passes the event on to the wrapped listeners
     * through the superclass.
     */
    public class DownloadManagerListener extends CompositeDownloadListener {

        /**
         * Exposes the enclosing manager so the static setTaskListener can build a new wrapper
         * bound to the same manager.
         */
        private DownloadManager owner() {
            return DownloadManager.this;
        }

        @Override
        public void onError3(String task, Throwable e) {
            synchronized (DownloadManager.class) {
                // If the task is no longer active, byId is null and remove(null) changes nothing,
                // but startNext still runs.
                DownloadTask byId = findTask(DownloadManager.getActiveTasks(), task);
                DownloadManager.getActiveTasks().remove(byId);
                DownloadManager.this.startNext();
            }
            super.onError3(task, e);
        }

        @Override
        public void onComplete(String task) {
            synchronized (DownloadManager.class) {
                DownloadTask findTask = findTask(DownloadManager.getActiveTasks(), task);
                DownloadManager.getActiveTasks().remove(findTask);
                DownloadManager.this.startNext();
            }
            super.onComplete(task);
        }

        @Override
        public void onPause2(String task) {
            synchronized (DownloadManager.class) {
                // Unlike completion and error, a pause starts the next task only when the paused
                // one was still active; pausing a waiting task leaves the queue alone.
                DownloadTask byId = findTask(DownloadManager.getActiveTasks(), task);
                if (byId != null) {
                    DownloadManager.getActiveTasks().remove(byId);
                    DownloadManager.this.startNext();
                }
            }
            super.onPause2(task);
        }
    }

    public static synchronized int activeCount() {
        return activeTasks.size();
    }

    public static synchronized int waitingCount() {
        return waitingTasks.size();
    }

    /**
     * Does nothing when no active or waiting task has this id.
     */
    public static synchronized void addTaskListener(String task, DownloadListener listener) {
        DownloadTask byId = searchTask(activeTasks, task);
        if (byId == null) {
            byId = searchTask(waitingTasks, task);
        }
        if (byId == null) {
            return;
        }
        byId.addListener(listener);
    }

    public static synchronized void setTaskListener(String task, DownloadListener listener) {
        DownloadTask byId = searchTask(activeTasks, task);
        if (byId == null) {
            byId = searchTask(waitingTasks, task);
        }
        if (byId == null) {
            return;
        }
        // When the current listener is the manager's wrapper, the new listener goes inside a fresh
        // wrapper for the same manager, so slot release keeps working. All previously attached
        // listeners are dropped. A null listener yields a wrapper with no inner listeners.
        DownloadListener old = byId.getListener();
        if (old instanceof DownloadManagerListener) {
            DownloadManagerListener wrapper = ((DownloadManagerListener) old).owner().new DownloadManagerListener();
            if (listener != null) {
                wrapper.addListener(listener);
            }
            listener = wrapper;
        }
        // If the old listener was not a wrapper, the given listener, even null, replaces it as is.
        byId.setListener(listener);
    }

    public static synchronized void removeTask(String task) {
        DownloadTask byId = searchTask(activeTasks, task);
        // 正在下载的任务可以中止
        if (byId != null) {
            byId.stop();
            // When the listener is a DownloadManagerListener, this callback runs while the task is
            // still in activeTasks. The wrapper finds it there, removes it and starts the next
            // waiting task, so the remove below then finds nothing.
            byId.getListener().onPause2(task);
            byId.cleanUp();
            activeTasks.remove(byId);
        } else {
            // 未开始的任务可以取消
            DownloadTask waitTask = searchTask(waitingTasks, task);
            if (waitTask != null) {
                waitTask.stop();
                // A waiting task is not in activeTasks, so the wrapper's onPause2 starts nothing;
                // the task is then dropped from the queue.
                waitTask.getListener().onPause2(task);
                waitTask.cleanUp();
                waitingTasks.remove(waitTask);
            }
        }
    }

    /**
     * Performs the same steps as removeTask, using an early return instead of an else branch.
     */
    public static synchronized void cancelTask(String task) {
        DownloadTask byId = searchTask(activeTasks, task);
        if (byId != null) {
            byId.stop();
            byId.getListener().onPause2(task);
            byId.cleanUp();
            activeTasks.remove(byId);
            return;
        }
        DownloadTask waitTask = searchTask(waitingTasks, task);
        if (waitTask != null) {
            waitTask.stop();
            waitTask.getListener().onPause2(task);
            waitTask.cleanUp();
            waitingTasks.remove(waitTask);
        }
    }

    public static int totalCount() {
        return waitingCount()+activeCount();
    }

    public static synchronized boolean isWaiting(String task) {
        return containsTask(waitingTasks, task);
    }

    public static synchronized boolean isActive(String task) {
        return containsTask(activeTasks, task);
    }

    /**
     * True when the id is in either collection; enqueue uses this to reject duplicates.
     */
    public static boolean isTracked(String task) {
        return containsTask(waitingTasks, task) || containsTask(activeTasks, task);
    }

    public static synchronized void cancelAll() {
        if (!(waitingTasks.isEmpty() && activeTasks.isEmpty())) {
            for (DownloadTask downloadTask : waitingTasks) {
                if (downloadTask != null) {
                    // Waiting tasks get onPause2 before the queue is cleared. Since they are not
                    // active, the wrapper starts nothing for them.
                    downloadTask.getListener().onPause2(downloadTask.getId());
                }
            }
            waitingTasks.clear();
            if (!activeTasks.isEmpty()) {
                for (DownloadTask downloadTask : activeTasks) {
                    if (downloadTask != null) {
                        // Active tasks are only stopped: no listener callback is sent here, and
                        // the list is cleared right after.
                        downloadTask.stop();
                    }
                }
            }
            activeTasks.clear();
        }
    }

}
