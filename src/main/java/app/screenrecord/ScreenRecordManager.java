/*
 * Runs a screen-recording session for a web page. It checks support and permission, asks the
 * helper to record, shows a floating control window and reports status to the attached web client;
 * after an error it offers to save the file to a cloud folder or locally. startRecording comes
 * first, and its capture prompt returns through onActivityResult with request code 2001, which
 * opens the float window and binds the service. Helper events arrive through recordCallback, and
 * both the stop path and the error path end in release, which tears down the window, the helper
 * and this singleton.
 */
package app.screenrecord;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.course.screenRecorder.ScreenCaptureFloatWindow;
import com.elnoren.mobile.course.suke.FunConfig;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.base.lifecycle.ActivityCallbackAdapter;
import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.ConfirmDialog;
import app.util2.ToastUtils2;
import app.lib.base.util.PermissionHelper;
import app.base2.util.StringUtils2;
import app.cloud.audio.DalneTiaSaver;
import app.cloud.audio.CloudFolderChooser;
import app.json.GsonFactory;
import app.popup2.FunManager;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.voicerecord.AudioUploadManager;

import java.io.File;

import org.json.JSONObject;

@NBSInstrumented
public class ScreenRecordManager {

    public static ScreenRecordManager instance;

    /**
     * Visibility mode for the float window: 0 hides it and any other value shows it. It starts at
     * 1 and changes through setFloatWindowMode.
     */
    public int recordStatus = 1;
    public Context context;
    public ScreenCaptureFloatWindow floatWindow;
    public String pendingFileName;
    public FunConfig config;
    public WebClient webClient;
    /**
     * Re-applies recordStatus each time an activity starts or stops, so the window follows the
     * mode across screens; it is added in startFloatWindow and removed in release.
     */
    public ActivityStateListener activityCallback = new ActivityCallbackAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (floatWindow != null) {
                updateFloatWindowState();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (floatWindow != null) {
                updateFloatWindowState();
            }
        }
    };
    public final ScreenRecordHelper.ScreenRecordCallback recordCallback = new ScreenRecordHelper.ScreenRecordCallback() {
        @Override
        public void onStarted() {
            // The pending file name goes to FunManager first. The page then gets the config as
            // JSON, or an empty string without one, then the recording log entry, and finally
            // status 1.
            FunManager.getInstance().setFileName(pendingFileName);
            FunManager.getInstance().sendToWeb(AppLifecycleManager.getInstance().getApplication(),
                    FunManager.buildJsonParam(config != null ? GsonFactory.toJson(config) : ""));
            FunManager.getInstance().sendToWeb(
                    AppLifecycleManager.getInstance().getApplication(),
                    buildRecordingJson());
            sendStatus(1);
        }

        @Override
        public void onError(String error) {
            // release runs before the dialog, so the window is gone and the singleton is reset
            // while the user chooses. The error string is carried through the dialogs as the
            // recording file's path.
            sendStatus(2);
            release();
            showSaveDialog(error);
        }

        @Override
        public void onStopped(String path) {
            // The saved path is shown as a toast, status 3 reports a normal stop, and the shared
            // file name is cleared before teardown.
            ToastUtils2.show(context, path);
            sendStatus(3);
            FunManager.getInstance().setFileName("");
            release();
        }

        @Override
        public void onProgress(String progress) {
            floatWindow.setProgressText(progress);
        }
    };

    public static ScreenRecordManager getInstance() {
        if (instance == null) {
            synchronized (ScreenRecordManager.class) {
                if (instance == null) {
                    instance = new ScreenRecordManager();
                }
            }
        }
        return instance;
    }

    private void updateFloatWindowState() {
        if (floatWindow != null) {
            if (recordStatus == 0) {
                floatWindow.hide();
            } else {
                floatWindow.show();
            }
        }
    }

    /**
     * Builds {"type":4,"data":"..."}, where data is a JSON string, not a nested object, holding
     * logType 1 and the helper's current video name, which is empty with no service bound.
     */
    private String buildRecordingJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 4);
            JSONObject data = new JSONObject();
            data.put("logType", 1);
            data.put("videoName", ScreenRecordHelper.getInstance().getVideoName());
            json.put("data", NBSJSONObjectInstrumentation.toString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(json);
    }

    private void startFloatWindow() {
        AppLifecycleManager.getInstance().addActivityListener(activityCallback);
        if (floatWindow == null) {
            floatWindow = new ScreenCaptureFloatWindow(context);
            floatWindow.setup(true);
        }
        // Only the stop button acts, and it goes through toggleRecording so a running recording
        // asks for confirmation.
        floatWindow.setOnClickListener(new ScreenCaptureFloatWindow.OnWindowClickListener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onStop() {
                toggleRecording();
            }
        });
        updateFloatWindowState();
    }

    /**
     * Does nothing without an active service. A running recording gets a confirmation dialog; an
     * active service that is not recording only detaches the web client, so later status messages
     * go nowhere.
     */
    public void toggleRecording() {
        if (ScreenRecordHelper.getInstance().isActive()) {
            if (ScreenRecordHelper.getInstance().isRecording()) {
                showStopDialog();
            } else {
                detachWebClient();
            }
        }
    }

    private void showStopDialog() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        // Needs a live current activity; with none, the request is dropped without a message.
        if (activity != null && !CommonUtils2.isActivityDestroyed(activity)) {
            new ConfirmDialog(activity)
                    .setMessage("结束录制?")
                    .setPositiveButton("结束", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (floatWindow != null) {
                                floatWindow.hide();
                            }
                            ScreenRecordHelper.getInstance().stopRecording();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void showSaveDialog(String error) {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null && !CommonUtils2.isActivityDestroyed(activity)) {
            new ConfirmDialog(activity)
                    .setMessage("是否保存速课至云盘?")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            pickCloudFile(activity, error);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining saves locally under the audio upload manager's file name
                            // and clears FunManager's name, the same as cancelling the folder
                            // chooser.
                            FunManager.getInstance().saveLocally(activity, AudioUploadManager.getInstance().getFileName());
                            FunManager.getInstance().setFileName("");
                        }
                    })
                    .show();
        }
    }

    private void pickCloudFile(final Activity activity, final String error) {
            // 119 is the chooser's request code; onChosen uploads the recording under the pending
            // file name into the chosen folder.
            CloudFolderChooser.openChooserFrom(activity, 119, new CloudFolderChooser.FolderChooseListener() {
                @Override
                public void onCancel() {
                    FunManager.getInstance().saveLocally(activity, AudioUploadManager.getInstance().getFileName());
                    FunManager.getInstance().setFileName("");
                }

                @Override
                public void onChosen(DalneTiaFile1 parentDir, DalneTiaFile1 resource) {
                    saveToCloud(activity, pendingFileName, parentDir, resource, error);
                }
            });
    }

    public void saveToCloud(final Activity activity, final String fileName, DalneTiaFile1 parentDir, DalneTiaFile1 resource, String path) {
        // An empty path, or a path that is not a regular file, ends in a toast and no upload.
        if (StringUtils3.isEmpty(path)) {
            ToastUtils2.show(activity, "录屏文件不存在");
            return;
        }
        final File recordFile = new File(path);
        if (recordFile.isFile()) {
            DalneTiaSaver.getInstance(activity).saveUri(activity, Uri.fromFile(recordFile), parentDir, resource, new DalneTiaSaver.FileResultListener() {
                @Override
                public void onResult(int code, String msg) {
                    // Code 1 counts as success and leads to finishSave; any other code shows the
                    // returned message.
                    if (code == 1) {
                        finishSave(activity, fileName, recordFile, parentDir, resource);
                    } else {
                        ToastUtils2.show(activity, msg);
                    }
                }

                @Override
                public void onFileResult(int code, DalneTiaFile1 file) {
                    // Once the cloud returns the stored file, the local recording is deleted,
                    // since deleteSelf has no effect on a plain file, and the page gets the file's
                    // objectId.
                    FileUtils2.deleteRecursive(recordFile, false);
                    FunManager.getInstance().sendToWeb(activity, buildCloudFileJson(file));
                }
            });
        } else {
            ToastUtils2.show(activity, "录音文件不存在");
        }
    }

    private void finishSave(Activity activity, String fileName, File recordFile, DalneTiaFile1 parentDir, DalneTiaFile1 resource) {
        FunManager.getInstance().sendToWeb(activity, FunManager.buildEmptyJson());
        FunManager.getInstance().saveToCloud(activity, fileName, parentDir);
    }

    /**
     * Uses the same envelope as buildRecordingJson, but with logType 0, fileType 1 and the cloud
     * file's objectId in the data string.
     */
    private String buildCloudFileJson(DalneTiaFile1 file) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 4);
            JSONObject data = new JSONObject();
            data.put("logType", 0);
            data.put("fileType", 1);
            data.put("objectId", file.getObjectId());
            json.put("data", NBSJSONObjectInstrumentation.toString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(json);
    }

    public void attachWebClient(WebClient client) {
        webClient = client;
    }

    public void detachWebClient() {
        webClient = null;
    }

    public void setPendingFileName(String name) {
        pendingFileName = name;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001 matches the request code that startRecording passes to the helper; other codes and
        // results that are not OK are ignored.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Without the permission, it is requested and this capture result is dropped, so
                // the user has to start again.
                if (!PermissionHelper.hasPermission(context)) {
                    PermissionHelper.requestPermission(context);
                    return;
                }
                // The window is set up before binding, so it already exists when progress
                // callbacks arrive.
                startFloatWindow();
                ScreenRecordHelper.getInstance().startServiceWithPermission(resultCode, data);
            } else {
                // A granted result with no data counts as failure: status 2 and a toast.
                sendStatus(2);
                ToastUtils2.show(AppLifecycleManager.getInstance().getApplication(), "请允许屏幕录制");
            }
        }
    }

    public void release() {
        if (floatWindow != null) {
            floatWindow.dismiss();
            floatWindow = null;
            AppLifecycleManager.getInstance().removeActivityListener(activityCallback);
        }
        if (recordCallback != null) {
            ScreenRecordHelper.getInstance().removeCallback(recordCallback);
        }
        ScreenRecordHelper.getInstance().release();
        // Clearing the singleton makes the next getInstance build a fresh manager, without the old
        // config, pending file name or web client.
        instance = null;
    }

    public void setFloatWindowMode(int status) {
        recordStatus = status;
        updateFloatWindowState();
    }

    public void loadConfig(String json) {
        if (StringUtils2.isNotEmpty(json)) {
            // An empty string keeps any earlier config; the parsed config supplies the video name
            // and is sent to the page when recording starts.
            config = GsonFactory.fromJson(json, FunConfig.class);
        }
    }

    /**
     * Sends {"status":n} under CLIENT_SCREEN_RECORDER_STATUS, where 1 means started, 2 failed and
     * 3 stopped. JSON errors are printed and swallowed.
     */
    private void sendStatus(int status) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            if (webClient != null) {
                webClient.sendMessage("CLIENT_SCREEN_RECORDER_STATUS", NBSJSONObjectInstrumentation.toString(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRecording(final FragmentActivity activity) {
        // The application context is kept rather than the activity, and it is what the permission
        // checks and the float window use.
        context = activity.getApplicationContext();
        if (!ScreenRecordHelper.isSupported()) {
            sendStatus(2);
            ToastUtils2.show(AppLifecycleManager.getInstance().getApplication(), "系统版本太低,暂不支持");
            return;
        }
        // A missing permission only triggers the request and returns, so startRecording has to be
        // called again once it is granted.
        if (!PermissionHelper.hasPermission(context)) {
            PermissionHelper.requestPermission(context);
            return;
        }
        DisplayUtils.initScreenMetrics(activity);
        // The config's getPptName value becomes the video name, or an empty name without config;
        // 2001 is the code onActivityResult expects.
        ScreenRecordHelper.getInstance().requestRecording(activity, config == null ? "" : config.getPptName(), 2001);
        // addCallback ignores a callback already in the list, so repeated starts do not deliver
        // events twice.
        ScreenRecordHelper.getInstance().addCallback(recordCallback);
    }
}
