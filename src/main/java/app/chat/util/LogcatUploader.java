/*
 * Collects diagnostic folders into one zip file and uploads it as a multipart form. uploadLogcat
 * starts zipLogcat and uploads the path it posts. zipLogcat does its work on a TaskExecutor thread
 * and reports the zip path through LiveData, with the static zipping flag refusing a second run
 * while one is in progress. uploadZip sends the file with the app version code and the current
 * account's puid, then deletes it after a success result or a request error.
 */
package app.chat.util;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.android.common.utils.DateUtils;
import com.elnoren.study.account.AccountManager;

import app.cache.store.Logger2;
import app.swipeback.AppContext;
import app.util2.AppConfig;
import app.file.util.FileUtils2;
import app.image3.FolderUnzipper;
import app.meet.api.MeetApi;

import app.base2.task.TaskExecutor;
import app.net.ApiClient;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class LogcatUploader {
    public final static String LOG_TAG = "LogcatUtils";

    /**
     * Set only by zipLogcat and cleared by its background task once the zip step ends, whether or
     * not that step threw.
     */
    public static boolean zipping;

    public static synchronized void uploadLogcat() {
        Logger2.getLogger().getPrinter().i(LOG_TAG, "uploadLogcatAndIM...");
        // If a zip run is already going, the returned LiveData never receives a value, so this
        // call uploads nothing.
        zipLogcat().observeForever(result -> {
            Logger2.getLogger().getPrinter().i(LOG_TAG, "uploadLogcatAndIM. onChanged..");
            uploadZip(result);
        });
    }

    public static synchronized LiveData<String> zipLogcat() {
        MutableLiveData<String> result = new MutableLiveData<>();
        if (zipping) {
            return result;
        }
        zipping = true;
        Logger2.getLogger().getPrinter().i(LOG_TAG, "zipLogcat...");

        TaskExecutor.getDefault().create(() -> {
            File outputDir = new File(AppContext.getContext().getExternalCacheDir(), "log");
            try {
                // The 15 second wait comes before any deleting or zipping, so the path is posted
                // no sooner than that.
                Thread.sleep(15 * 1000);//延迟导出
                // Old feedback zips in the log folder are removed first; if the folder is missing,
                // listFiles returns null and the resulting exception is only logged, so zipping
                // still goes ahead.
                for (File zipCache : outputDir.listFiles()) {
                    if (zipCache != null && zipCache.getName() != null
                            && zipCache.getName().contains("feedback")
                            && zipCache.getName().contains(".zip")) {
                        FileUtils2.deleteFile(zipCache);
                        Logger2.getLogger().getPrinter().d(LOG_TAG, "delete zipCache = "+zipCache.getName());
                    }
                }
            } catch (Exception e) {
                Logger2.getLogger().getPrinter().e(LOG_TAG, "deleteZipCache..e = " + e);
            }

            String time = DateUtils.getNowDataFormat("MMdd-HHmmss");
            // The name combines the account puid with a month-day-hour-minute-second stamp, so two
            // runs within the same second produce the same path.
            String zip = outputDir.getPath() + File.separator
                    + "feedback_"
                    + AccountManager.getInstance().getCurrentAccount().getPuid()
                    + "_" + time + ".zip";
            try {
                String sourceFile = outputDir.getPath();
                //存放logcat日志的文件夹
                String fileLogcat = FolderUnzipper.zipFolder(sourceFile, zip, null);
                Logger2.getLogger().getPrinter().i(LOG_TAG, "cache/log finish");
                //core_log 文件夹
                String fileCoreLog = new File(AppContext.getContext().getExternalCacheDir().getParent(), "cx-dev#cxstudy/core_log").getPath();
                FolderUnzipper.zipFolder(fileCoreLog, zip, null);
                Logger2.getLogger().getPrinter().i(LOG_TAG, "core_log finish");
                File crash = AppContext.getContext().getExternalFilesDir("crash");
                String crashDir = crash.getPath();
                FolderUnzipper.zipFolder(crashDir, zip, null);
                Logger2.getLogger().getPrinter().i(LOG_TAG, "files/crash finish");
                File nativeCrash = AppContext.getContext().getExternalFilesDir("log/crash");
                String nativeCrashDir = nativeCrash.getPath();
                FolderUnzipper.zipFolder(nativeCrashDir, zip, null);
                Logger2.getLogger().getPrinter().i(LOG_TAG, !TextUtils.isEmpty(fileLogcat) + "" + "; zip  fileLogcat");

                File scheduleCache = new File(AppContext.getContext().getFilesDir(), "schedule");
                String scheduleCachePath = scheduleCache.getPath();
                FolderUnzipper.zipFolder(scheduleCachePath, zip, null);
                Logger2.getLogger().getPrinter().i(LOG_TAG, !TextUtils.isEmpty(fileLogcat) + "" + "; zip  schedule");

            } catch (Exception e) {
                Logger2.getLogger().getPrinter().e(LOG_TAG, "zipDump..e = " + e);
            }
            // The flag is cleared and the path posted even when a step above threw, so uploadZip
            // can still be called with that path.
            zipping = false;
            result.postValue(zip);
            return zip;
        }).execute();
        return result;
    }


    public static void uploadZip(String result) {
        Logger2.getLogger().getPrinter().i(LOG_TAG, "uploadLog  = "+(result == null));
        File zip = new File(result);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), zip);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("files", zip.getName(), requestBody)
                .addFormDataPart("productId", String.valueOf(AppConfig.versionCode))
                .addFormDataPart("type", "5")
                .addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        ApiClient.withBaseUrl("https://logs.example/") //
                .create(MeetApi.class)
                .uploadLog(builder.build())
                .observeForever(resource -> {
                    // Only a response with result 1 deletes the zip; any other result keeps the
                    // file and logs the server's message, while a request error deletes it as
                    // well.
                    if (resource.isSuccessful()) {
                        if (resource.data.getResult() == 1) {
                            Logger2.getLogger().getPrinter().i(LOG_TAG, "uploadLog.success..");
                            FileUtils2.deleteFile(zip);
                        } else {
                            Logger2.getLogger().getPrinter().e(LOG_TAG, "uploadLog = " + resource.data.getErrorMsg());
                        }
                    } else if(resource.isError()){
                        Logger2.getLogger().getPrinter().i(LOG_TAG, "uploadLog.isError..");
                        FileUtils2.deleteFile(zip);
                    }

                });
    }
}
