/*
 * Lets the user browse device storage folder by folder, tick files, and return one chosen file to
 * the caller as the activity result. onCreate binds the views. It then gates on an optional
 * real-name check and the storage permission before initFromIntent reads the start path and upload
 * extras and calls navigateTo. navigateTo clears the shown list and starts a BookScanTask whose
 * ScanCallback collects entries, fills fileList and pushes that list on pathStack. goBack pops
 * pathStack to show the parent again without rescanning. Ticked files live in selectedFiles,
 * capped by maxCount, and drive the confirm button and the total-size text.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.AppConfig;
import app.async.TaskCallback;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.account.RealNameAuthHelper;
import app.cloud.audio.FileSizeFormatter;
import app.cloud.audio.ImportFileAdapter;
import app.bookimport.BookScanTask;
import app.bookimport.ScanArgs;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * 导入文件
 */
@NBSInstrumented
public class FileSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * onActivityResult matches this code; a RESULT_OK reply with data for it becomes this
     * activity's own result.
     */
    public static final int REQUEST_CODE_SELECT_FILE = 32920;

    public NBSTraceUnit traceUnit;

    //已选择的文件
    public Set<ImportFileInfo> selectedFiles = new HashSet<>();
    /**
     * Cap on selectedFiles. It defaults to 1 and is replaced by the "maxCount" extra;
     * onSelectionChanged refuses additions once the set size reaches it.
     */
    public int maxCount = 1;
    /**
     * Ordinal of a CloudFragment.CLOUD_TYPE value, defaulting to the personal cloud and replaced
     * by the "yunPanType" extra.
     */
    public int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();

    private String parentPath(String path) {
        if (path.equals("/")) {
            return "";
        }
        return path.substring(0, path.lastIndexOf("/") - 1);
    }

    public Animation fadeIn;
    public Animation fadeOut;
    public View topView;

    /**
     * Both listeners act at animation start, so topView becomes visible as the fade-in begins and
     * GONE as soon as the fade-out begins, not after it plays.
     */
    private void initAnimations() {
        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cx_fade_in_short);//慢慢显示
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cx_fade_out_short);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Cancelling a running scan and replacing activeScan means an older callback that still
     * reaches onPostExecute sees it is no longer current and drops its results.
     */
    private void startScan(String path) {
        if (scanTask != null && !scanTask.isCancelled()) {
            scanTask.cancel(true);
        }
        scanTask = new BookScanTask(this);
        activeScan = new ScanCallback();
        scanTask.setCallback(activeScan);
        // A fresh ScanArgs only supplies the book store handed to the task.
        ScanArgs args = new ScanArgs();
        scanTask.setBookStore(args.getBookStore());
        scanTask.execute(new String[]{path});
    }

    /**
     * When granted, initFromIntent builds the list and opens the first folder; when denied, a
     * toast is shown and the activity finishes, so nothing is ever listed without the permission.
     */
    private void requestStoragePermission() {
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((Consumer<Boolean>) granted -> {
                    if (granted) {
                        initFromIntent();
                    } else {
                        ToastUtils2.show(FileSelectActivity.this, R.string.fz_permission_write_external_storage);
                        finish();
                    }
                });
    }

    /**
     * Must run after initViews, because it attaches the adapter to listView and navigateTo writes
     * to pathText.
     */
    private void initFromIntent() {
        initAnimations();
        // fileList is the list the adapter displays, so later clear/addAll calls followed by
        // notifyDataSetChanged change what is shown.
        fileList = new ArrayList<>();
        pathStack = new Stack<>();

        adapter = new ImportFileAdapter(this, fileList);
        adapter.setListener(selectionListener);
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        // With no intent no folder is opened and the list stays empty.
        if (intent != null) {
            // 打开的路径
            String path = intent.getStringExtra("path");
            destination = intent.getStringExtra("destination");
            uploadConfig = intent.getStringExtra("uploadConfig");
            uploadParams = intent.getStringExtra("uploadParams");
            // 当前展现的mode
            mode = intent.getIntExtra("mode", 0);
            folderId = intent.getStringExtra("folderId");
            shareId = intent.getStringExtra("shareId");
            fid = intent.getStringExtra("fid");

            maxCount = intent.getIntExtra("maxCount", 1);
            yunPanType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            fid = intent.getStringExtra("fid");

            // The external storage root is also where goBack stops walking up and lets normal back
            // handling close the screen.
            if (path == null) {
                // 默认打开SD卡根目录
                path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
            }
            File dir = new File(path);
            navigateTo(dir);
        }
    }

    /**
     * The adapter asks isSelected to draw each row and reports check changes through
     * onSelectionChanged.
     */
    public ImportFileAdapter.SelectionListener selectionListener = new ImportFileAdapter.SelectionListener() {
        @Override
        public boolean isSelected(ImportFileInfo info) {
            return selectedFiles.contains(info);
        }

        @Override
        public void onSelectionChanged(boolean isSelected, ImportFileInfo info) {
            if (isSelected) {
                // At the cap the add is refused and the list is redrawn, so the just-ticked row
                // reads isSelected as false again. Example: maxCount 1 with one file chosen,
                // ticking a second file shows the toast and that row unchecks.
                if (selectedFiles.size() >= maxCount) {
                    ToastUtils2.show(FileSelectActivity.this, "最多只能选择" + maxCount + "个文件哦");
                    //刷细列表
                    adapter.notifyDataSetChanged();
                } else {
                    selectedFiles.add(info);
                }
            } else {
                // Removing a file that is not in the set leaves it unchanged.
                selectedFiles.remove(info);
            }
            //更新选择数量
            updateSelectionUi();
        }
    };

    /**
     * These values, plus mode (default 0), are copied from the starting intent's extras by
     * initFromIntent.
     */
    public String destination;
    public String uploadConfig;
    public String uploadParams;
    public int mode;
    public String folderId;
    public String shareId;
    public String fid;

    public TextView pathText;
    public View emptyFolderView;
    public ListView listView;
    public View waitView;
    public TextView sizeText;
    /**
     * Entries are ImportFileInfo, which onItemClick uses directly as java.io.File.
     */
    public List<ImportFileInfo> fileList;
    public ImportFileAdapter adapter;

    public BookScanTask scanTask;
    /**
     * Callback of the newest scan. It is null once that scan finished or goBack cancelled it, so
     * goBack reads non-null as "the current folder is still scanning".
     */
    private ScanCallback activeScan;
    /**
     * One list per folder whose scan finished, in the order they were opened; the top is the
     * folder on screen.
     */
    public Stack<List<ImportFileInfo>> pathStack;

    //储存当前路径
    public File currentDir;

    /**
     * Each instance serves exactly one scan and gathers that scan's entries.
     */
    public class ScanCallback extends TaskCallback {

        /**
         * Filled one entry per progress update; on completion this same list is shown and pushed
         * onto pathStack.
         */
        public List<ImportFileInfo> scannedFiles = new ArrayList<>();

        @Override
        public void onPostExecute(Object res) {
            super.onPostExecute(res);
            // Results of a scan that was replaced or cancelled stop here, so they neither change
            // the list nor push onto pathStack.
            if (this != activeScan) return;
            // Clearing marks the scan finished for goBack.
            activeScan = null;
            if (scannedFiles.isEmpty()) {
                emptyFolderView.setVisibility(View.VISIBLE);
            } else {
                emptyFolderView.setVisibility(View.GONE);
                fileList.addAll(scannedFiles);
                adapter.notifyDataSetChanged();
            }
            // Pushed even when empty, so each finished folder has exactly one stack entry for
            // goBack to pop.
            pathStack.push(scannedFiles);
            waitView.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The spinner stays until onPostExecute or goBack hides it.
            waitView.setVisibility(View.VISIBLE);
            emptyFolderView.setVisibility(View.GONE);
        }

        @Override
        public void onUpdateProgress(Object res) {
            super.onUpdateProgress(res);
            // Null progress values are skipped.
            if (res != null) {
                ImportFileInfo finfo = (ImportFileInfo) res;
                scannedFiles.add(finfo);
            }
        }
    }

    public CToolbar toolbar;

    /**
     * The left action closes without a result. The right action returns a selected file.
     */
    public CToolbar.OnActionClickListener actionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == FileSelectActivity.this.toolbar.getLeftAction()) {
                finish();
                return;
            }
            if (action == FileSelectActivity.this.toolbar.getRightAction()) {
                // With nothing selected the tap does nothing; updateSelectionUi also disables the
                // button in that state.
                if (selectedFiles.isEmpty()) return;
                // only the first selected file is returned
                Iterator<ImportFileInfo> iterator = selectedFiles.iterator();
                if (iterator.hasNext()) {
                    Intent data = new Intent();
                    // selectedFiles is a HashSet, so "first" follows hash order, not the order of
                    // ticking; with maxCount 1 it is the only file. The cast lets the entry travel
                    // under the "file" extra.
                    data.putExtra("file", (Serializable) iterator.next());
                    setResult(RESULT_OK, data);
                    finish();
                }
                return;
            }
        }
    };

    /**
     * Must run before initFromIntent and any updateSelectionUi call, since both use toolbar,
     * sizeText and listView.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.getLeftAction().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cl_ic_toolbar_close_left_24dp, 0, 0, 0);
        toolbar.getTitleView().setText("选择要解密的文件");
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setText(getResources().getString(R.string.positive));
        toolbar.setOnActionClickListener(actionListener);

        pathText = findViewById(R.id.tvPath);
        emptyFolderView = findViewById(R.id.vEmptyFolder);
        listView = findViewById(R.id.lvFiles);
        waitView = findViewById(R.id.pbWait);
        sizeText = findViewById(R.id.tvSize);
        topView = findViewById(R.id.lltopView);
        listView.setOnItemClickListener(this);
        // Sets the initial disabled confirm state, because nothing is selected yet.
        updateSelectionUi();
    }

    /**
     * Example: two selected files of 1024 and 2048 bytes give the label "确定(2)" and sizeText set
     * to FileSizeFormatter.format(3072).
     */
    private void updateSelectionUi() {
        if (selectedFiles.isEmpty()) {
            toolbar.getRightAction().setText("确定");
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.gray_b2b2b2));
            toolbar.getRightAction().setEnabled(false);
            sizeText.setText("");
        } else {
            toolbar.getRightAction().setText("确定(" + selectedFiles.size() + ")");
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
            toolbar.getRightAction().setEnabled(true);

            long size = 0;
            long totalSize = 0;
            // If reading a length or formatting throws, the trace is printed and sizeText keeps
            // its previous text.
            try {
                for (ImportFileInfo f : selectedFiles) {
                    size = f.length();
                    totalSize += size;
                }
                String sizeStr = FileSizeFormatter.format(totalSize);
                sizeText.setText(sizeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Back walks up one folder at a time; at the storage root, or before any folder was opened, it
     * falls through to normal back handling.
     */
    private void goBack() {
        if (currentDir == null) {
            super.onBackPressed();
        } else if (currentDir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            super.onBackPressed();
        } else {
            // The current folder is still scanning and has pushed nothing, so the scan is
            // cancelled instead of popping. Clearing activeScan makes its late onPostExecute a
            // no-op.
            if (activeScan != null) {
                scanTask.cancel(true);
                activeScan = null;
                waitView.setVisibility(View.GONE);
            } else if (!pathStack.isEmpty()) {
                pathStack.pop();
            }
            emptyFolderView.setVisibility(View.GONE);
            // The current folder's list, if its scan finished, is popped, and the parent's list, now on top, is shown. If
            // the history is empty, as when browsing began below the root, the parent is scanned
            // instead.
            currentDir = currentDir.getParentFile();
            // From here the parent becomes the shown folder.
            pathText.setText(currentDir.getAbsolutePath());
            if (!pathStack.isEmpty()) {
                fileList.clear();
                fileList.addAll(pathStack.peek());
                adapter.notifyDataSetChanged();
            } else {
                // Rescanning pushes the parent's list when it finishes, restoring the stack for
                // further back steps.
                navigateTo(currentDir);
            }
        }
    }

    /**
     * The result is forwarded only for REQUEST_CODE_SELECT_FILE with RESULT_OK and data; super is
     * called in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_FILE && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the permission flow has been
        // started.
        NBSTraceEngine.startTracing(FileSelectActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Views are bound before either branch below, because both reach initFromIntent, which
        // needs them.
        setContentView(R.layout.activity_file_manager);
        initViews();
        // When AppConfig.realnameForYunpan is set, the user must confirm real-name verification
        // before the permission request; cancelling closes the screen.
        if (AppConfig.realnameForYunpan) {
            RealNameAuthHelper.requireCertifyWithMessage(this, "根据国家相关法律法规，需【实名认证】才能上传文件", new RealNameAuthHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    requestStoragePermission();
                }
            }, new RealNameAuthHelper.CancelListener() {
                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            requestStoragePermission();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Routes the back key through goBack, so it leaves folders before leaving the screen.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * A file row toggles its checkbox view; a directory row opens that folder and starts a new
     * scan.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, pos, this);
        File file = fileList.get(pos);
        if (file.isFile()) {
            CheckBox cb = view.findViewById(R.id.cb_selector);
            cb.setChecked(!cb.isChecked());
        } else {
            navigateTo(file);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * The list is emptied at once so the previous folder's entries are not shown while the new
     * scan runs; results appear in ScanCallback.onPostExecute.
     */
    private void navigateTo(File f) {
        currentDir = f;
        pathText.setText(currentDir.getAbsolutePath());
        fileList.clear();
        adapter.notifyDataSetChanged();
        startScan(f.getAbsolutePath());
    }

    /**
     * pos is a fraction of the view's own height on the Y axis. Sliding out moves from 0 to pos
     * and hides the view at the end; sliding in moves from pos to 0 and shows the view at the
     * start. Nothing runs if the view is already in the target state. Example: pos 1 moves the
     * view one full height down.
     */
    private void slideView(final View v, boolean isSlideIn, int pos) {
        if (!isSlideIn) {
            if (v.getVisibility() == View.VISIBLE) {
                TranslateAnimation anim;
                anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, pos);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v.setVisibility(View.GONE);
                    }
                });
                v.startAnimation(anim);
            }
        } else {
            if (v.getVisibility() != View.VISIBLE) {
                TranslateAnimation anim;
                anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, pos, Animation.RELATIVE_TO_SELF, 0);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        v.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                v.startAnimation(anim);
            }
        }
    }

    /**
     * A 400 ms alpha fade. Visibility is set at animation start, so a fade-out hides the view at
     * once; as in slideView, a view already in the target state is left alone.
     */
    private void fadeView(final View v, boolean isFadeIn) {
        if (!isFadeIn) {
            if (v.getVisibility() == View.VISIBLE) {
                AlphaAnimation anim;
                anim = new AlphaAnimation(1f, 0f);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        v.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                v.startAnimation(anim);
            }
        } else {
            if (v.getVisibility() != View.VISIBLE) {
                AlphaAnimation anim;
                anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        v.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                v.startAnimation(anim);
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass call with tracing-agent
     * begin and end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FileSelectActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FileSelectActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FileSelectActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Stop is reported to the agent's application state monitor before the superclass runs.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FileSelectActivity.class.getName());
        super.onStop();
    }
}
