/*
 * Copies download-center tasks into the shelf database as books on a background thread, then
 * stores the app version name under a preference key. The run reverses the task list, folds tasks
 * with cateId 1 that share an enclosure into one entry, parses each task's JSON content into a
 * Book, and inserts it unless a book with that ssid already exists. A separate static method
 * pauses tasks that are downloading or initializing.
 */
package app.download.shelf;

import android.content.Context;

import app.device.SystemInfoUtils;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import app.notes.ShelfDao;
import app.download.storage.DownloadManager;
import app.image3.PreferenceUtils;
import app.storage.DocumentUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadShelfMigrator {

    /**
     * Preference key that gets the version name once a run ends without an exception; the early
     * return on an empty task list writes nothing under it.
     */
    public static final String MOVE_DOWNLOAD_FLAG = "moveDownloadToBookShelf";


    public static DownloadShelfMigrator newInstance() {
        return new DownloadShelfMigrator();
    }

    public boolean hasMovedToShelf(Context context) {
        String movedTag = PreferenceUtils.getString(context, MOVE_DOWNLOAD_FLAG, "");
        return StringUtils3.isEmpty(movedTag);
    }

    public void moveDownloadsToShelf(final Context context) {

        // The database work runs on a new thread and this method returns at once, so callers get
        // no signal of when, or whether, the copy finished.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final Context homeContext = context.getApplicationContext();
                    ShelfDao dao = new SqliteShelfDao(homeContext);

                    // 遍历所有下载文档加入书架数据库
                    List<DownloadTask> tasks = DownloadManager.getInstance(homeContext).getAllTasks();
                    if (tasks == null || tasks.isEmpty()) {
                        return;
                    }

                    // Reversal decides which duplicate survives: removeDuplicateTasks keeps the
                    // first task it meets per enclosure, so the task that came last from
                    // getAllTasks is kept and the others are merged into it.
                    Collections.reverse(tasks);
                    List<DownloadTask> filteredTasks = removeDuplicateTasks(tasks);
                    if (filteredTasks.isEmpty()) {
                        return;
                    }

                    for (DownloadTask task : filteredTasks) {
                        String postJson = task.getContent();
                        if (StringUtils3.isEmpty(postJson)) {
                            continue;
                        }

                        Book document = DocumentUtils.parseBookJson(postJson);
                        if (document == null) {
                            continue;
                        }

                        // cateId 0 gives book_source 12 and any other cateId gives 13; for cateId
                        // 0 only FINISHED tasks go on, while other categories are added whatever
                        // their download state.
                        document.book_source = task.getCateId() == 0 ? 12 : 13;

                        if (task.getCateId() == 0) {
                            if (task.getDownloadState() != DownloadState.FINISHED)
                                continue;
                        }

                        document.completed = 1;

                        // The ssid check keeps a repeated run from inserting the same book twice.
                        if (dao.isExist(document.ssid) == false) {
                            dao.insert(document);
                        }
                    }

                    // 记录已经迁移了的标志
                    String appVersionName = SystemInfoUtils.getVersionName(homeContext);
                    PreferenceUtils.putString(homeContext, MOVE_DOWNLOAD_FLAG, appVersionName);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    // 合并附件相同的任务：累计数量、完成数与大小，并从原列表中移除重复项
    private List<DownloadTask> removeDuplicateTasks(List<DownloadTask> tasks) {
        // tasksList holds one task per enclosure and serves only for lookup; the method returns
        // the original list with later duplicates removed in place, and tasks whose cateId is not
        // 1 pass through untouched.
        List<DownloadTask> tasksList = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task.getCateId() == 1) {
                boolean isself = false;
                for (DownloadTask temp : tasksList) {
                    if (temp.getEnclosure().equals(task.getEnclosure())) {
                        isself = true;
                    }
                }
                if (isself) {
                    for (DownloadTask temp : tasksList) {
                        if (task.getEnclosure().equals(temp.getEnclosure())) {
                            temp.setSum(temp.getSum() + 1);
                            if (task.getDownloadState() == DownloadState.FINISHED) {
                                temp.setCount(temp.getCount() + 1);
                            }
                            temp.setTotalSize(temp.getTotalSize() + task.getFinishedSize());
                            tasks.remove(task);
                            // Removing the current element shifts the rest left, so i steps back
                            // to visit the element now at this index. Example: enclosures [A, B,
                            // A, C]; the second A adds 1 to the first A's sum (now 2), adds its
                            // finished size to that task's total size, and is removed, so C is
                            // visited next.
                            i--;
                            break;
                        }
                    }
                } else {
                    task.setSum(1);
                    if (task.getDownloadState() == DownloadState.FINISHED) {
                        task.setCount(1);
                    }
                    tasksList.add(task);
                }
            }
        }
        return tasks;
    }

    public static void pauseActiveDownloads(final Context context) {
        DownloadManager downloadManager = DownloadManager.getInstance(context);

        List<DownloadTask> tasks = downloadManager.getAllTasks();
        for (DownloadTask task : tasks) {
            // Runs on the caller's thread; each DOWNLOADING or INITIALIZE task is set to PAUSE and
            // written back through updateTask, and tasks in other states are left alone.
            if (task.getDownloadState() == DownloadState.DOWNLOADING || task.getDownloadState() == DownloadState.INITIALIZE) {
                DownloadTask downloadTask = task;
                downloadTask.setDownloadState(DownloadState.PAUSE);
                downloadManager.updateTask(downloadTask);
            }
        }
    }
}
