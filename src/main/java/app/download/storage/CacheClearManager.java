/*
 * Builds the list of cached downloads shown for cache clearing. Every task known to the download
 * manager with a nonzero total size becomes an item carrying its id, title, category and the
 * current size of its folder on disk. The single instance is created lazily under a class lock.
 */
package app.download.storage;

import android.content.Context;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.main.Model.ClearCacheItem;

import app.image3.VideoUploadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheClearManager {
    public static CacheClearManager INSTANCE;


    /**
     * Double-checked creation: the second null check inside the lock stops two threads that both
     * saw null from building two instances.
     */
    public static CacheClearManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CacheClearManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CacheClearManager();
                }
            }
        }
        return INSTANCE;
    }

    public List<ClearCacheItem> getClearCacheItems(Context context) {
        DownloadManager downloadManager = DownloadManager.getInstance(context.getApplicationContext());
        List<DownloadTask> downloadTasks = downloadManager.getAllTasks();
        return buildClearCacheItems(downloadTasks);
    }

    private List<ClearCacheItem> buildClearCacheItems(List<DownloadTask> downloadTasks) {
        List<ClearCacheItem> clearCacheItems = new ArrayList<>();
        // Null or empty input yields an empty, non-null list.
        if (downloadTasks == null || downloadTasks.isEmpty()) {
            return clearCacheItems;
        }

        for (DownloadTask task : downloadTasks) {
            long totalSize = task.getTotalSize();
            // Tasks reporting a zero total size are left out of the list entirely.
            if (totalSize == 0) {
                continue;
            }
            ClearCacheItem clearCacheItem = new ClearCacheItem();
            clearCacheItem.setItemId(task.getId());
            clearCacheItem.setItemName(task.getTitle());
            // The task's category id is used as the item type.
            clearCacheItem.setItemType(task.getCateId());
            String filePath = task.getFilePath();

            File fileFolder = new File(filePath);
            long folderSize = VideoUploadHelper.computeFileSize(fileFolder);
            // The reported size is the size on disk under filePath.
            clearCacheItem.setItemSize(folderSize);
            clearCacheItems.add(clearCacheItem);
        }

        return clearCacheItems;
    }
}
