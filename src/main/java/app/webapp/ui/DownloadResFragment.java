/*
 * Web viewer page for a downloaded topic that lets the user delete it. exitPage shows a confirm
 * dialog whose OK button runs buildTitleScript. That method derives the local folder from the
 * page's file URL and deletes the folder and its cached zip. It then drops the download task and
 * its record, notifies the resource and download center lists, and finishes the activity.
 * taskController must be set in onPrepareViews before any delete runs.
 */
package app.webapp.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.download.storage.DownloadManager;
import app.image3.VideoUploadHelper;
import app.webapp.config.FeatureFlags;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.io.File;

public class DownloadResFragment extends WebAppViewerFragment {

    public DownloadManager taskController;

    private void buildTitleScript() {
        String url = params.getUrl();
        if (url != null) {
            int pos;
            // The chosen marker decides where the folder path ends; if the marker is absent, the
            // method returns without deleting or finishing.
            if (FeatureFlags.useCourseDetail) {
                pos = url.indexOf("/course_detail.html");
            } else if (url.contains("index")) {
                pos = url.indexOf("/index.html");
            } else {
                pos = url.indexOf("/chapters");
            }
            if (pos == -1) {
                return;
            }
            url = url.substring("file://".length(), pos);

            File file = new File(url);
            String name = file.getName();

            //删除包缓存
            String zipPath = file.getParent() + File.separator + "temp" + File.separator + name + ".zip";
            File rootDir = file;
            // The cleanup, the task removal and the OK result carrying taskId happen only when the
            // folder exists; the activity is finished either way.
            if (rootDir.exists()) {
                VideoUploadHelper.deleteRecursively(rootDir);
                rootDir = new File(zipPath);
                if (rootDir.exists()) {
                    VideoUploadHelper.deleteRecursively(rootDir);
                }

                // A task carrying only the folder name is passed to both removal calls.
                DownloadTask task = new DownloadTask(name, null, null, null, null, null, 0);
                taskController.deleteTask(task);
                taskController.removeRecord(task);

                MyAndFriendsSubDataFragment.notifyRefresh(activity2);
                DownloadCenterFragment.sendRefreshBroadcast(activity2);
                Intent data = new Intent();
                data.putExtra("taskId", name);
                // Hands the removed task id back to whatever started this activity.
                activity2.setResult(Activity.RESULT_OK, data);
            }
            activity2.finish();
        }
    }

    @Override
    public int getLayoutRes() {
        return com.elnoren.mobile.R.layout.layout_webapp_downloadres;
    }

    @Override
    public void onPrepareViews(View view) {
        taskController = DownloadManager.getInstance(activity2);
    }

    public static DownloadResFragment create2(WebViewerParams params) {
        DownloadResFragment downloadResFragment = new DownloadResFragment();
        WebAppViewerFragment.attachParams(downloadResFragment, params);
        return downloadResFragment;
    }

    public void exitPage() {
        CustomerDialog dialog = new CustomerDialog(activity2);
        dialog.setTitle("提示");
        dialog.setMessage("真的要删除已下载的专题吗?");
        // Only OK deletes; the cancel button has no listener and just closes the dialog.
        dialog.setOkButton(getString(com.gartetor.R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRemoveConfirmed(DownloadResFragment.this);
            }
        }).setCancelButton(getString(com.elnoren.mobile.R.string.comment_cancle), null).show();
    }

    public static void onRemoveConfirmed(DownloadResFragment fragment) {
        fragment.buildTitleScript();
    }


    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        setCloseButtonVisible(hasMoreHistory());
        return true;
    }
}
