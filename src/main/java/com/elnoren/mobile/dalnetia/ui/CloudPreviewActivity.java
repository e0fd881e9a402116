/*
 * Shows a cloud-drive file in an embedded web viewer and can download it to a per-object folder
 * and open it locally. onCreate reads the file and optional analysis from the intent, finishes
 * when the file is missing, and builds the viewer with a timestamped preview URL. The toolbar's
 * right action either opens a menu or calls openOrDownload, which opens an existing local copy or
 * shows the progress panel and configures the downloader. localFile is shared by hasLocalFile,
 * startDownload, openFile and onComplete, so it must be set before a download completes.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.menu.OptionMenu;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import core.app.download.task.FileDownloader;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.CloudFolders;
import app.cloud.audio.FileSizeFormatter;
import app.resource.sync.RecentRecordManager;
import app.util2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 云盘文件预览
 */
@NBSInstrumented
public class CloudPreviewActivity extends BaseActivity {

    /**
     * Built in onCreate from a task supplied by the routed service, before the null check on
     * cloudFile, and cancelled in onDestroy.
     */
    public FileDownloader downloader;
    /**
     * Parcelable from the "cloudFile" intent extra; when it is null the activity finishes before
     * initViews, so every other method may assume it is set.
     */
    public DalneTiaFile1 cloudFile;
    public CToolbar toolbar;
    /**
     * Target on disk, assigned by hasLocalFile, startDownload and openFile; onComplete reads it,
     * not the file passed to the callback.
     */
    public File localFile;
    public TextView progressText;
    public ProgressBar progressBar;
    public TextView pauseButton;
    public TextView deleteButton;
    public View progressView;
    /**
     * From the "cloud_analysis" extra and may be null; openFile creates one on demand, while
     * initViews only posts its ext when the intent supplied it.
     */
    public YunPanAnalysis analysis;
    public WebAppViewerFragment viewerFragment;
    public NBSTraceUnit _nbs_trace;

    /**
     * True after the pause button stopped the download; the next press clears it and configures
     * the download again.
     */
    public boolean paused = false;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v,this);
            if (v.getId() == R.id.tv_delete) {
                // Delete cancels the task and detaches the listener, then hides the whole progress
                // panel.
                downloader.cancel();
                downloader.setListener((FileDownloader.DownloadListener) null);
                progressView.setVisibility(View.GONE);
            } else if (v.getId() == R.id.tv_pause) {
                if (paused) {
                    paused = false;
                    pauseButton.setText("暂停");
                    startDownload();
                } else {
                    pauseButton.setText("开始");
                    // The listener is detached before cancelling, so the progress views stop
                    // receiving updates from this task while paused.
                    downloader.setListener((FileDownloader.DownloadListener) null);
                    paused = true;
                    downloader.cancel();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // The clicked view is matched by identity against the toolbar's own right and left
            // action views.
            if (view == CloudPreviewActivity.this.toolbar.getRightAction()) {
                // With extra actions available, the menu is shown; otherwise the right action goes
                // straight to opening or downloading.
                if (DalneTiaFileHelper.hasMoreActions(cloudFile)) {
                    showMoreMenu();
                } else {
                    openOrDownload();
                }
            } else if (view == CloudPreviewActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * Offers two labels from string resources; menuListener matches the chosen text against the
     * same resources, so the two strings must stay distinct.
     */
    private void showMoreMenu() {
        String openWithOtherApp = getString(R.string.personal_cloud_open_other_app);
        String addToRecent = getString(R.string.personal_cloud_add_recent);
        List<String> menu = new ArrayList<>();
        menu.add(openWithOtherApp);
        menu.add(addToRecent);
        toolbar.showMenu(toolbar.getRightAction(), menu, menuListener);
    }

    public OptionMenu.OptionSelectListener menuListener = new OptionMenu.OptionSelectListener() {
        @Override
        public void onSelected(String value) {
            // Objects.equals tolerates a null selection, which then matches neither entry and does
            // nothing.
            if (Objects.equals(getString(R.string.personal_cloud_open_other_app), value)) {
                openOrDownload();
            } else if (Objects.equals(getString(R.string.personal_cloud_add_recent), value)) {
                addToRecent();
            }
        }
    };

    private void addToRecent() {
        Resource recentResource = DalneTiaFileHelper.toResource(cloudFile);
        Context context = getApplicationContext();
        LiveData<Integer> status = RecentRecordManager.getInstance().addRecent(context, recentResource);
        // The observer is bound to this activity's lifecycle; 1 means newly added, 2 means already
        // present, and null or any other value shows nothing.
        status.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer == null) {
                    return;
                }
                if (integer == 1) {
                    ToastUtils2.show(context, "添加成功");
                } else if (integer == 2) {
                    ToastUtils2.show(context, "已经加为常用了");
                }
            }
        });
    }

    public FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {
        @Override
        public void onStart() {
            // With neither mobile data nor WiFi connected, the progress text is cleared and a
            // connection warning is shown; with either connected, the progress text and bar become
            // visible.
            if (!StringUtils2.isMobileConnected(CloudPreviewActivity.this) && !StringUtils2.isWifiConnected(CloudPreviewActivity.this)) {
                if (!StringUtils2.isWifiConnected(CloudPreviewActivity.this) || !StringUtils2.isMobileConnected(CloudPreviewActivity.this)) {
                    if (!StringUtils2.isWifiConnected(CloudPreviewActivity.this)) {
                        progressText.setText("");
                        ToastUtils2.showWarning(CloudPreviewActivity.this, "WiFi连接失败");
                    } else if (!StringUtils2.isMobileConnected(CloudPreviewActivity.this)) {
                        progressText.setText("");
                        ToastUtils2.showWarning(CloudPreviewActivity.this, "移动数据无法连接");
                    } else {
                        progressText.setText("");
                        ToastUtils2.showWarning(CloudPreviewActivity.this, "网络连接异常");
                    }
                }
            } else {
                progressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress(long current, long total) {
            // Updates are skipped when current exceeds total or total is not positive. Example:
            // current 512 and total 2048 give "512/2048" in formatted sizes and 25 percent.
            if (current <= total && total > 0) {
                String totalFS = FileSizeFormatter.format(total);
                String currentFS = FileSizeFormatter.format(current);
                progressText.setText(currentFS + "/" + totalFS);
                // The product is computed in long, so large sizes do not overflow, and integer
                // division truncates: current 1023 of total 2048 gives 102300 / 2048 = 49 percent.
                int percent = (int) ((current * 100) / total);
                progressBar.setProgress(percent);
            }
        }

        @Override
        public void onComplete(File file) {
            progressView.setVisibility(View.GONE);
            // Opens the path chosen before the download started, as stored in localFile.
            openFile(localFile.getAbsolutePath());
        }

        @Override
        public void onError(String errorMsg) {
            // Only the progress text is hidden; the panel with its pause and delete buttons stays
            // visible. An empty message falls back to the default text.
            progressText.setVisibility(View.GONE);
            ToastUtils2.show(CloudPreviewActivity.this, StringUtils2.isEmpty(errorMsg) ? "下载失败" : errorMsg);
        }
    };

    private void openFile(String path) {
        localFile = new File(path);
        // Uses the file's own suffix, else the text after the last dot of the local name:
        // "report.pdf" gives "pdf", and a name without a dot yields the whole name since
        // lastIndexOf returns -1.
        String ext = cloudFile.getSuffix();
        if (StringUtils3.isEmpty(ext)) {
            String name = localFile.getName();
            ext = name.substring(name.lastIndexOf(".") + 1);
        }
        // Records the local path on the file object and gives the analysis its object id before
        // handing off to the helper that opens the file.
        cloudFile.setLocal_path(path);
        if (analysis == null) {
            analysis = new YunPanAnalysis();
        }
        analysis.setObjectId(cloudFile.getObjectId());
        DalneTiaFileHelper.openFileWithAnalysis(CloudPreviewActivity.this,
                localFile.getAbsolutePath(), ext, analysis);
    }

    private boolean hasLocalFile() {
        // The folder is derived from the object id, so each cloud object gets its own directory.
        File dir = CloudFolders.getNestedDirectory(CloudPreviewActivity.this,cloudFile.getObjectId()).getDirectory();
        // A missing folder is created and the method reports no local copy; localFile is still
        // pointed at the expected name when that name is not blank.
        if (!dir.exists()) {
            dir.mkdirs();
            if (!StringUtils3.isBlank(cloudFile.getName())) {
                localFile = new File(dir, cloudFile.getName());
                return false;
            }
        } else {
            if (!StringUtils3.isBlank(cloudFile.getName())) {
                localFile = new File(dir, cloudFile.getName());
                // True only when the folder already existed, the name is not blank and that file
                // is present; a blank name leaves localFile unchanged.
                if (localFile != null && localFile.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openOrDownload() {
        if (hasLocalFile()){
            openFile(localFile.getAbsolutePath());
        } else {
            // The progress panel is shown before configuring the download so callbacks have
            // visible views to update.
            progressView.setVisibility(View.VISIBLE);
            startDownload();
        }
    }

    private void startDownload() {
        if (StringUtils3.isEmpty(cloudFile.getObjectId())) {
            cloudFile.getResid();
        }
        String downloadUrl = cloudFile.getDownUrl();
        // Stops with a message when there is no download URL, leaving the downloader unconfigured.
        if (StringUtils2.isBlank(downloadUrl)) {
            ToastUtils2.show(CloudPreviewActivity.this, "文件下载地址不存在!!!");
            return;
        }
        File dir = CloudFolders.getNestedDirectory(CloudPreviewActivity.this,cloudFile.getObjectId()).getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
            // localFile is reassigned here only when the folder had to be created.
            localFile = new File(dir, cloudFile.getName());
        }
        // Sets URL, target folder, file name and listener; resuming after pause runs this same
        // configuration again.
        downloader.setUrl(cloudFile.getDownUrl());
        downloader.setDirectory(dir.getAbsolutePath());
        downloader.setFileName(cloudFile.getName());
        downloader.setListener(downloadListener);
    }

    private String buildPreviewUrl() {
        String url = cloudFile.getPreview();
        StringBuilder resultUrl = new StringBuilder();
        // The "?" check comes first, so a URL holding both "?" and "#INNER" takes this branch.
        if (url.contains("?")) {
            String params;
            int index = url.indexOf("?");
            params = url.substring(index + 1);
            url = url.substring(0, index);
            resultUrl.append(url);
            resultUrl.append("?t=" + System.currentTimeMillis());
            resultUrl.append("&" + params);
        } else if (url.contains("#INNER")) {
            String inner;
            int index = url.indexOf("#");
            inner = url.substring(index);
            url = url.substring(0, index);
            resultUrl.append(url);
            resultUrl.append("&t=" + System.currentTimeMillis());
            resultUrl.append(inner);
        } else {
            resultUrl.append(url);
            resultUrl.append("?t=" + System.currentTimeMillis());
        }
        return resultUrl.toString();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(cloudFile.getName());
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        pauseButton = findViewById(R.id.tv_pause);
        pauseButton.setOnClickListener(clickListener);
        deleteButton = findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(clickListener);
        final WebViewerParams params = new WebViewerParams();
        String url = buildPreviewUrl();
        // Adds a timestamp when the URL has no "t=" yet, joining with "?" or "&" depending on
        // whether a query is already present.
        if (!url.contains("t=")) {
            if (!url.contains("?")) {
                url += ("?t=" + System.currentTimeMillis());
            } else {
                url += ("&t=" + System.currentTimeMillis());
            }
        }
        params.setUrl(url);
        if (analysis != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ext", analysis.getExt());
            params.setPostFields(map);
        }
        // The viewer is added with commitAllowingStateLoss, so the transaction is committed even
        // after state was saved, at the risk of being lost on restore.
        params.setUseClientTool(0);
        viewerFragment = WebAppViewerFragment.create2(params);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container,
                viewerFragment).commitAllowingStateLoss();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Instrumentation start and end calls bracket creation, and the end call is made on both
        // the early-finish path and the normal path.
        NBSTraceEngine.startTracing(CloudPreviewActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_preview);
        downloader = new FileDownloader(com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class).createDownloadTask());
        cloudFile = getIntent().getParcelableExtra("cloudFile");
        analysis = getIntent().getParcelableExtra("cloud_analysis");
        if (cloudFile == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any download still running so it outlives neither the activity nor its views.
        if (downloader != null) downloader.cancel();
    }

    @Override
    public boolean onKeyDown(
            int keyCode, KeyEvent event) {
        // Delegates every key to the base activity unchanged.
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onRestart() {
        // Lifecycle callbacks below only wrap the superclass call with instrumentation begin and
        // end or state-monitor notifications.
        NBSAppInstrumentation.activityRestartBeginIns(CloudPreviewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CloudPreviewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CloudPreviewActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop to the state monitor before the superclass handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(CloudPreviewActivity.class.getName());
        super.onStop();
    }
}
