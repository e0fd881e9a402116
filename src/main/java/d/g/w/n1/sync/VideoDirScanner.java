/*
 * Walks a directory tree on a background task and groups the files accepted by a video filter into
 * one entry per parent folder, sorting the entries when the walk ends. A call to scanVideos that
 * arrives during a running walk only queues its callback. The running task answers every queued
 * callback, then clears the queue and the scanning flag. The folder list is a field shared by all
 * walks, and it is returned itself rather than as a copy.
 */
package d.g.w.n1.sync;

import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.bean.VideoFileBean;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.attachment.menu.VideoFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoDirScanner {

    public FileFilter fileFilter = new VideoFileFilter();
    public List<VideoDirBean> videoDirs = new ArrayList<>();
    public List<TaskCallback<List<VideoDirBean>>> callbacks = new ArrayList<>();
    public TaskHandle<List<VideoDirBean>> currentTask;
    public boolean scanning = false;

    public boolean isScanning() {
        return scanning;
    }

    /**
     * The callback is queued before the scanning check, so a call made during a walk is answered
     * with that walk's result.
     */
    public void scanVideos(File dir, TaskCallback<List<VideoDirBean>> callback) {

        callbacks.add(callback);
        if (scanning) {
            return;
        }

        currentTask = TaskExecutor.getInstance().execute(new BackgroundTask<List<VideoDirBean>>() {
            @Override
            public List<VideoDirBean> doInBackground() {
                scanning = true;
                return collectVideoDirs(dir);
            }
        });
        currentTask.setCallback(new TaskCallback<List<VideoDirBean>>() {
            @Override
            public void onComplete(List<VideoDirBean> result) {
                // Both outcomes fan out to every queued callback, then clear the queue and reset
                // scanning so the next call starts a new task.
                for (TaskCallback<List<VideoDirBean>> callback : callbacks) {
                    callback.onComplete(result);
                }
                callbacks.clear();
                scanning = false;
            }

            @Override
            public void onError(Throwable t) {
                for (TaskCallback<List<VideoDirBean>> callback : callbacks) {
                    callback.onError(t);
                }
                callbacks.clear();
                scanning = false;
            }
        });
    }

    /**
     * Only the first argument is scanned.
     */
    public List<VideoDirBean> collectVideoDirs(File... sdcards) {
        File file = sdcards[0];
        scanDirectory(file);
        Collections.sort(videoDirs);
        return videoDirs;
    }

    private void scanDirectory(File dir) {
        // listFiles returns null for a non-directory or on an I/O error, which ends this branch.
        File[] filesInFolder = dir.listFiles(fileFilter);
        if (filesInFolder == null) {
            return;
        }
        for (File file : filesInFolder) {
            // A cancelled task stops this level's loop, and each recursive caller checks the same
            // flag before its next entry.
            if (currentTask != null && currentTask.isCanceled()) {
                break;
            }
            if (file.isDirectory()) {
                scanDirectory(file);
            } else {
                addVideoFile(file);
            }
        }
    }

    private void addVideoFile(File videoFile) {
        File parentFile = videoFile.getParentFile();
        VideoDirBean videoDir = null;

        // Linear search for the entry matching the file's parent; /a/x.mp4 and /a/y.mp4 end up as
        // two paths under one entry for /a.
        for (VideoDirBean folder : videoDirs) {
            if (folder.getDir().equals(parentFile)) {
                videoDir = folder;
                break;
            }
        }

        if (videoDir == null) {
            videoDir = new VideoDirBean(parentFile);
            videoDirs.add(videoDir);
        }
        videoDir.getVideoList().add(new VideoFileBean(videoFile.getAbsolutePath()));
    }
}
