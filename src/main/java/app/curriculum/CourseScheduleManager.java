/*
 * Keeps a locally installed copy of the course schedule HTML page up to date and chooses which
 * copy to show. checkUpdate sends the installed version to the server. When the installed page is
 * missing or its version differs, it downloads a zip, unpacks it into a temporary directory and
 * checks every file against md5.txt. It then swaps the result into scheduleDir, stores the new
 * version in preferences and checks again. getHtmlUrl picks between an external-storage copy, the
 * downloaded copy and the bundled asset page, guided by the stored version and the stored status
 * preference.
 */
package app.curriculum;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;

import app.net.ApiClient;
import app.net.Resource2;
import app.util2.Md5Utils;
import app.cache.store.Logger2;
import app.datalist.BaseManager;
import app.download.storage.DownloadListener;
import app.file.util.StorageDirs;
import app.image3.PreferenceUtils;
import app.device.ZipUtils;
import app.util.UserSessionHolder;
import app.file.util.FileUtils2;
import app.window.controller.ServiceHub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class CourseScheduleManager extends BaseManager {
    public static final String TAG = "CourseScheduleManager";
    /**
     * Preference key for the installed plugin version; it is written only after a verified install
     * succeeds and is read both for the server request and for the skip check.
     */
    public static final String SCHEDULE_VERSION_KEY = "SP_COURSE_SCHEDULE_VERSION";
    /**
     * Bound to the main looper, so delayed checks run on the main thread, where
     * LiveData.observeForever must be called.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by getScheduleFile: 2 clears the external schedule copy, 0 defers to the stored status
     * preference, and any other value records status 1 in that preference.
     */
    public int downloadStatus = 0;
    public static final int DEFAULT_VERSION = 0;
    /**
     * Internal-storage directory (files/schedule) that receives each verified download; getHtmlUrl
     * can serve schedule.html from here.
     */
    public File scheduleDir;
    public static CourseScheduleManager instance;

    public CourseScheduleManager(Context context) {
        super(context);
        this.scheduleDir = new File(context.getFilesDir(), "schedule");
    }

    public static CourseScheduleManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold an Activity alive.
            instance = new CourseScheduleManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 简单的实现,复制到这个地址
     */
    public static void copyAssetDir(Context context, String assetDir, String dir) {
        // Mirrors an asset directory tree onto disk: dotted names are copied as files, others are
        // created as directories and walked recursively, e.g. asset "schedule/css" becomes dir +
        // "/css" and its "main.css" is copied into it.
        File file;

        String[] files;
        try {
            files = context.getAssets().list(assetDir);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        for (String fileName : files) {
            if (hasExtension(fileName)) {
                // 如果是文件名的形式(带结尾), 执行copy 任务
                extractAsset(context, assetDir + "/" + fileName, dir + "/" + fileName);
            } else {
                //递归
                String fromFileName = assetDir + "/" + fileName;
                String toFileName = dir + "/" + fileName;

                // make dir
                file = new File(toFileName);
                // The target directory must exist before extractAsset writes files into it during
                // the recursive call.
                file.mkdirs();

                copyAssetDir(context, fromFileName, toFileName);
            }
        }
    }

    public static boolean hasExtension(String fileName) {
        // Classifies by name alone: any name containing a dot, such as "schedule.html", is handled
        // as a file, and the entry itself is never inspected.
        return fileName.contains(".");
    }

    public void checkUpdateDelayed(long time) {
        // Guest accounts never schedule an update check.
        if (AccountManager.getInstance().isGuest())
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, time);
    }

    public void checkUpdate() {
        Logger2.getLogger().getPrinter().i(TAG, "checkUpdate..");
        // pluginVersion is the stored version clamped to zero and sent as text, e.g. a stored 3
        // sends "3"; puid comes from the current account.
        LiveData<Resource2<Data<EditorUpdateResponse>>> liveData = ApiClient.forBaseUrl(CurriculumApi.KB_BASE_URL)
                .create(CurriculumApi.class)
                .getSchedulePlugin(AccountManager.getInstance().getAccount().getPuid(), "" + getVersionOrZero());
        liveData.observeForever(new Observer<Resource2<Data<EditorUpdateResponse>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<EditorUpdateResponse>> dataResource2) {
                // Only a successful result with a non-null response whose version is not zero
                // leads anywhere; failures are ignored and no retry is scheduled here.
                if (dataResource2.isSuccess()) {
                    final EditorUpdateResponse response = dataResource2.data.getData();
                    if (response != null && response.getVersion() != 0) {
                        // The download is skipped only when schedule.html already exists in
                        // scheduleDir and the stored version equals the server version: stored 3
                        // with server 5 downloads, while stored 5 with server 5 and the file
                        // present returns.
                        boolean needDownload = !new File(getScheduleDir(CourseScheduleManager.this), "/schedule.html").isFile();
                        int curVersion = getCurrentVersion(CourseScheduleManager.this);
                        Logger2.getLogger().getPrinter().i(TAG, "" + needDownload + " = checkUpdate.getCurrentVersion. = " + curVersion);
                        if (!needDownload
                                && curVersion == response.getVersion()) {
                            return;
                        }
                        download(response);
                    }
                }
            }
        });
    }

    private int getVersionOrZero() {
        int curVersion = getStoredVersion();
        // Negative stored values are sent as 0, e.g. -1 becomes "0".
        return curVersion < 0 ? 0 : curVersion;
    }

    private int getStoredVersion() {
        // Falls back to DEFAULT_VERSION (0) when no version has been stored yet.
        return PreferenceUtils.getInt(context, SCHEDULE_VERSION_KEY, DEFAULT_VERSION);
    }

    /**
     * 下载课程表
     *
     * @param res
     */
    public void download(final EditorUpdateResponse res) {
        Logger2.getLogger().getPrinter().i(TAG, "downLoad..");
        String url = res.getDownloadUrl();
        // A fresh random id per call lets onFinished ignore completion events that belong to other
        // downloader tasks.
        String taskId = UUID.randomUUID().toString();
        // Every download targets the same temp zip path; the file passed on is the name the
        // downloader reports in onFinished.
        File destFile = new File(context.getFilesDir(), "temp/tempSchedule.zip");
        ServiceHub.getDownloader().download(taskId, url, destFile, new DownloadListener() {
            @Override
            public void onStart(String taskId) {
            }

            @Override
            public void onFinished(String fileName, String finishedTaskId) {
                // finishedTaskId is compared against the captured local taskId; in the other
                // callbacks the parameter named taskId hides that local.
                if (TextUtils.equals(finishedTaskId, taskId)) {
                    onDownloaded(CourseScheduleManager.this, new File(fileName), res);
                }
            }

            @Override
            public void onProgress(long fileSize, long downloadedSize, int percent, String taskId) {
            }

            @Override
            public void onPause(String taskId) {
            }

            @Override
            public void onCancel(String taskId) {
            }

            @Override
            public void onError(String taskId) {
            }

        });
    }

    private void onDownloadFinished(File zipFile, EditorUpdateResponse res) {
        Logger2.getLogger().getPrinter().i(TAG, "onDownLoadFinished..");
        if (zipFile != null && zipFile.isFile()) {
            try {
                //下载完成,先解压到一个临时文件夹, 然后再删除掉原来的,再进行文件的copy
                File tempFile = new File(context.getFilesDir(), "temp_" + scheduleDir.getName());
                FileUtils2.deleteFileOrDir(tempFile);
                tempFile.mkdirs();
                String newFileName = tempFile.getPath();
                ZipUtils.unzip(zipFile, newFileName.endsWith(File.separator) ? newFileName : newFileName + File.separator);

                //检查文件
                boolean fileCheck = !verifyMd5File(tempFile);
                // On a failed check the method returns with scheduleDir and the stored version
                // unchanged.
                if (fileCheck) {
                    Logger2.getLogger().getPrinter().i(TAG, "downLoad.finish.!verifyMd5File");
                    return;
                }
                //文件是精确的,转移文件
                FileUtils2.deleteFileOrDir(scheduleDir);
                boolean rename = tempFile.renameTo(scheduleDir);
                Logger2.getLogger().getPrinter().i(TAG, "onDownLoadFinished rename = " + rename);
                // The version is stored only after the rename succeeds; if it fails, schedule.html
                // is absent from scheduleDir, so the next checkUpdate downloads again.
                if (rename) {
                    updateCurrentVersion(res.getVersion());
                    // Checking again stops once the server reports the version just stored and
                    // schedule.html exists.
                    checkUpdate();
                }
            } catch (Exception e) {
                // Exceptions from unzipping, checking or moving files are logged and swallowed.
                e.printStackTrace();
                Logger2.getLogger().getPrinter().i(TAG, "onDownLoadFinished e = " + e);
            }
        }
    }

    /**
     * The parameter is the directory being checked (the temp directory here) and hides the field
     * of the same name. md5.txt holds a JSON object mapping paths relative to that directory to
     * expected MD5 strings; every listed file must exist and match exactly. A missing md5.txt or
     * bad JSON gives false, while an empty object {} gives true.
     */
    private boolean verifyMd5File(File scheduleDir) {
        File md5File = new File(scheduleDir, "md5.txt");
        if (!md5File.isFile()) {
            return false;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(md5File));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without newlines before parsing.
                content.append(line);
            }
            JSONObject json = new JSONObject(content.toString());
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = json.getString(key);
                File targetFile = new File(scheduleDir, key);
                if (!targetFile.isFile()) {
                    return false;
                }
                String fileMd5 = Md5Utils.fileMd5(targetFile);
                // Case-sensitive comparison against the Md5Utils.fileMd5 result.
                if (!TextUtils.equals(value, fileMd5)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //安装完,更新版本号
    private void updateCurrentVersion(int version) {
        Logger2.getLogger().getPrinter().i(TAG, "updateCurrentVersion = " + version);
        PreferenceUtils.putInt(context, SCHEDULE_VERSION_KEY, version);
    }

    /**
     * @param fileName schedule.html
     * @return 文件
     */
    private File getScheduleFile(String fileName) {
        // Logged-out users get null, so getHtmlUrl falls through to the other copies.
        if (!UserSessionHolder.isLogin()) {
            return null;
        }
        if (downloadStatus == 2) {
            File dir = StorageDirs.externalFilesSubdirectory(context, "schedule").getDirectory();
            FileUtils2.deleteFileOrDir(dir);
            PreferenceUtils.putInt(context, "sp_course_schedule_status", 0);
            return null;
        }
        if (downloadStatus == 0) {
            // With downloadStatus 0 the stored status decides: 0 or 2 returns null, and any other
            // value continues.
            int status = PreferenceUtils.getInt(context, "sp_course_schedule_status", DEFAULT_VERSION);
            if (status == 0 || status == 2) {
                return null;
            }
        } else {
            PreferenceUtils.putInt(context, "sp_course_schedule_status", 1);
        }
        File dir = StorageDirs.externalFilesSubdirectory(context, "schedule").getDirectory();
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        String[] files = dir.list();
        // An empty or unlistable external directory is seeded from the bundled "schedule" assets,
        // so the requested file can exist before any download.
        if (files == null || files.length == 0) {
            copyAssetDir(context, "schedule", dir.getPath());
        }
        File file = new File(dir, fileName);
        // Returned without an existence check; getHtmlUrl calls isFile itself.
        return file;
    }

    /**
     * Static bridge the download listener uses to reach the private onDownloadFinished.
     */
    public static void onDownloaded(CourseScheduleManager manager, File zipFile, EditorUpdateResponse res) {
        manager.onDownloadFinished(zipFile, res);
    }

    public String getHtmlUrl() {
        Logger2.getLogger().getPrinter().i(TAG, "getHtmlUrl..");
        // Preference order: the external copy, then, for non-VIP users with a stored version above
        // 0, the downloaded copy in scheduleDir, and finally the bundled asset page.
        final File file = getScheduleFile("schedule.html");
        if (file != null && file.isFile()) {
            Logger2.getLogger().getPrinter().i(TAG, "getHtmlUrl..testFile = ");
            return Uri.fromFile(file).toString();
        }
        if (!UserSessionHolder.isVip() && getStoredVersion() > 0) {
            //本地已有schedule文件夹
            if (scheduleDir != null && scheduleDir.exists()) {
                File _file = new File(scheduleDir, "/schedule.html");
                if (_file.isFile()) {
                    Logger2.getLogger().getPrinter().i(TAG, "getHtmlUrl..testFile file.getPath = ");
                    return Uri.fromFile(_file).toString();
                }
            }
        }
        return "file:///android_asset/schedule/schedule.html";
    }

    /**
     * Static accessor used by the anonymous observer in checkUpdate.
     */
    public static int getCurrentVersion(CourseScheduleManager courseScheduleManager) {
        return courseScheduleManager.getStoredVersion();
    }

    public static File getScheduleDir(CourseScheduleManager courseScheduleManager) {
        return courseScheduleManager.scheduleDir;
    }

    public static void extractAsset(Context context, String fromFile, String toFile) {
        try {
            // Copy failures, including a missing asset, are printed and swallowed, so the caller
            // is not told.
            FileUtils2.writeStream(toFile, context.getAssets().open(fromFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
