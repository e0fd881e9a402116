/*
 * Downloads one URL into saveDir through the shared DownloadManager. saveDir is split into parent
 * path and name for the DownloadTask.
 */
package app.bridge;

import app.swipeback.AppContext;
import app.window.controller.listener.FileUploadHelper;
import app.download.storage.DownloadListener;
import app.download.storage.DownloadManager;

import java.io.File;

public class DownloadBridge implements FileUploadHelper {

    @Override
    public void downloadFile(String url, String saveName, File saveDir, DownloadListener downloadListener) {
        // A null saveDir returns without notifying downloadListener.
        if (saveDir == null) return;
        com.elnoren.mobile.downloadcenter.download.DownloadTask task = new com.elnoren.mobile.downloadcenter.download.DownloadTask(url, saveName, saveDir.getParent(), saveDir.getName(), null, null, 0);
        // The listener is added before start, so it is registered when the task begins.
        DownloadManager.getInstance(AppContext.getContext()).add(task, downloadListener);
        DownloadManager.getInstance(AppContext.getContext()).start(task);
    }
}
