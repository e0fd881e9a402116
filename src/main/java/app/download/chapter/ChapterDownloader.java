/*
 * Opens downloaded course chapters as offline web pages and tidies their files on disk along the
 * way. A finished task opens straight from its extracted folder. If only its archive exists, the
 * archive is extracted under a blocking dialog, flat image entries are moved into an images
 * folder, and then the chapter page is launched. A task with neither folder nor archive is removed
 * from the download manager. Just before launch, a chapter whose index.html is gone has its folder
 * and archive deleted instead. A failed extraction offers a retry that runs the whole extraction
 * again.
 */
package app.download.chapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.download.storage.CacheDirs;
import app.download.storage.DownloadKeys.ZipFileNames;
import app.download.storage.DownloadManager;
import app.image3.FolderUnzipper;
import app.image3.VideoUploadHelper;
import app.mobile.feature.tools.bridge.state.FeatureFlags;
import app.util2.ToastUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChapterDownloader {

    /**
     * Created eagerly and shared; the class holds no per-instance fields, so every caller works
     * through this one object.
     */
    public static ChapterDownloader INSTANCE = new ChapterDownloader();

    public static ChapterDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Prefix for the online course address; the chapter id is appended and the result is passed to
     * the viewer as its extra URL.
     */
    public static final String COURSE_URL = "https://special.coursehost.example/mobile/mooc/tocourse/";


    public void openChapter(Activity activity, DownloadTask task) {
        // A negative request code makes startActivityForResult behave like a plain start, with no
        // result delivered back.
        openChapterForResult(activity, task, -1);
    }

    public void openChapterForResult(Activity activity, DownloadTask task, int requestCode) {
        if (task == null) {
            return;
        }

        // Checked before any parameters are built, so a chapter whose entry page vanished is
        // cleaned up and never launched.
        if (removeMissingChapter(task.getId(), activity)) {
            // 章节已经被删除
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setTitle(task.getTitle());
        File chapters = CacheDirs.getChaptersDir(activity).createDirectory(task.getId()).getDirectory();
        String url = "file://" + new File(chapters, "index.html").getAbsolutePath();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setIsOffline(1);
        params.setExtraUrl(COURSE_URL + task.getId());

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        // This is a shared static flag, so the change outlives this call and is seen by any later
        // reader.
        FeatureFlags.isOnlineEnabled = false;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true when the chapter has no index.html, after showing a toast and deleting both the
     * chapter folder and the <id>.zip archive in the downloads directory; returns false when the
     * page exists.
     */
    private boolean removeMissingChapter(String chapterId, Activity activity) {
        String filePath = new File(CacheDirs.getChaptersDir(activity).createDirectory(chapterId).getDirectory(), "index.html").getAbsolutePath();
        String folderPath = new File(CacheDirs.getChaptersDir(activity).getDirectory(), chapterId).getAbsolutePath();
        String zipPath = new File(CacheDirs.getDownloadsDir(activity).getDirectory(), chapterId + ZipFileNames.ZIP_SUFFIX).getAbsolutePath();
        if (!new File(filePath).exists()) {
            ToastUtils2.show(activity, activity.getString(R.string.downloadres_localfilenotexists));
            File dstFolder = new File(folderPath);
            File dstZip = new File(zipPath);
            // Each delete is guarded, so a folder or archive that is already missing is simply
            // skipped.
            if (dstFolder.exists()) {
                VideoUploadHelper.deleteRecursively(dstFolder);
            }
            if (dstZip.exists()) {
                VideoUploadHelper.deleteRecursively(dstZip);
            }
            return true;
        }
        return false;
    }

    public void openDownloadedChapter(Activity activity, DownloadTask task, DownloadManager downloadManager) {
        if (task == null) {
            return;
        }
        // Any state other than FINISHED only shows the still-downloading toast.
        if (task.getDownloadState() == DownloadState.FINISHED) {
            File folderStoragePath = new File(CacheDirs.getChaptersDir(activity).getDirectory(), task.getId());
            File zipStoragePath = new File(CacheDirs.getDownloadsDir(activity).getDirectory(), task.getFileName());
            // An extracted folder takes priority; the archive is only extracted when no folder
            // exists yet.
            if (folderStoragePath.exists()) {
                openChapter(activity, task);
            } else if (zipStoragePath.exists()) {
                unzipChapter(task, activity);
            } else {
                ToastUtils2.show(activity, activity.getString(R.string.downloadres_chapterDownload_localnofile));
                // With neither folder nor archive on disk, the task record is dropped from the
                // manager so it stops listing a chapter that cannot be opened.
                downloadManager.deleteTask(task);
            }
        } else {
            ToastUtils2.show(activity, activity.getString(R.string.downloadres_chapterDownload_isdownload));
        }
    }

    private void unzipChapter(DownloadTask task, Activity activity) {
        if (task == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The application context is captured for the image pass in onComplete, which does not
        // need the activity.
        final Context appContext = activity.getApplicationContext();

        FolderUnzipper unzipper = new FolderUnzipper();

        final CustomerDialog dialog = new CustomerDialog(activity);

        // The archive path is rebuilt from the task's file path and id rather than from the file
        // name the caller checked; extraction only starts when this file exists, otherwise nothing
        // happens and no dialog appears.
        String zipStoragePath = task.getFilePath()
                + File.separator + task.getId() + ZipFileNames.ZIP_SUFFIX;
        dialog.setTitle("提示");
        dialog.setMessage("专题包正在解压，请耐心等待");
        // Not cancellable, so the user cannot leave the dialog while extraction runs; it is shown
        // in onStart and dismissed in both onError and onComplete.
        dialog.setCancelable(false);

        unzipper.setListener(new FolderUnzipper.ExtractListener() {

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError() {
                showUnzipFailure(task, activity);
                dialog.dismiss();
            }

            @Override
            public void onComplete(File[] rst) {
                // Images are moved into place before the viewer opens, so the page finds them
                // under images/.
                extractImages(appContext, task.getId());
                openChapter(activity, task);
                dialog.dismiss();
            }

            @Override
            public void onStart() {
                dialog.show();
            }

        });

        File srcFile = new File(zipStoragePath);
        if (srcFile.exists()) {
            // Extracts into the chapters root; extractImages and openChapter then expect the
            // content under a subfolder named by the task id.
            unzipper.unzip(srcFile,
                    CacheDirs.getChaptersDir(activity).getDirectory().getAbsolutePath(),
                    "<zip-password>",
                    true);
        }
    }

    /**
     * Offers a retry: OK calls unzipChapter again with the same task, while Cancel has no
     * listener.
     */
    private void showUnzipFailure(DownloadTask task, Activity activity) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage("专题解压失败，请重新点击进行解压！");
        dialog.setOkButton(activity.getString(com.gartetor.R.string.comment_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unzipChapter(task, activity);
                    }
                })
                .setCancelButton(activity.getString(R.string.comment_cancle), null)
                .show();
    }

    /**
     * Looks for an entry whose name contains the "images\" prefix, which happens when a zip stores
     * backslash paths as flat names; every such entry is handled.
     */
    private void extractImages(Context context, String id) {
        // Only the top-level files of chapters/<id> are scanned; a missing folder or a null
        // listing ends the pass with nothing moved.
        File mFolder = new File(CacheDirs.getChaptersDir(context).getDirectory(), id);
        if (mFolder.exists()) {
            File[] files = mFolder.listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                String path = f.getName();
                if (path.contains("images\\")) {
                    // 去掉 "images\" 前缀得到图片文件名
                    copyImage(context, path.substring(7), path, id);
                    continue;
                }
            }
        }
    }

    /**
     * Copies chapters/<id>/<srcPath> to chapters/<id>/images/<srcName> in 1 KB chunks; a missing
     * source does nothing.
     */
    private void copyImage(Context context, String srcName, String srcPath, String id) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            File file = new File(CacheDirs.getChaptersDir(context)
                    .createDirectory(id)
                    .getDirectory(), srcPath);
            if (file.exists()) {
                inputStream = new BufferedInputStream(new FileInputStream(file));
                outputStream = new BufferedOutputStream(new FileOutputStream(new File(CacheDirs.getChaptersDir(context)
                        .createDirectory(id)
                        .createDirectory("images")
                        .getDirectory(), srcName)));
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    outputStream.flush();
                }
                // Reached only when every read and write succeeded, so a failed copy leaves the
                // flat entry in place.
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip closing
            // the other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isNotDownloaded(DownloadTask task, DownloadManager downloadManager) {
        // True when the manager holds no task with this id; task must be non-null because its id
        // is read directly.
        return downloadManager.getTask(task.getId()) == null;
    }
}
