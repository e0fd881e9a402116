/*
 * Shows the result of a file scan as titled groups of file rows and lets the user pick files to
 * import into the bookshelf. onCreate reads a map from the launching intent, takes its "data" list
 * of groups, and builds one group view per entry with one row per child file. Each row's views are
 * kept in a holder that is both the row's tag and a member of itemHolders. Taps on rows add or
 * remove files in selectedFiles, and the import button hands that set to a BookImportTask, whose
 * ImportTask callback updates counts, row states and the overlay animations as files finish.
 * scanType decides whether rows can be selected or are only passed to onFileTapped.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.upload.entity.UploadFileInfo;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.bookimport.BookImportTask;
import app.swipeback.BaseActivity;
import app.swipeback.ResourceUtils;
import app.notes.BookDao;
import app.notes.ShelfDao;
import app.util2.ToastUtils2;
import app.async.TaskCallback;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the click listener for the back button, the import button and every file row, and
 * onClick tells them apart by view id.
 */
@NBSInstrumented
public class ScanBookResultActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public Button importButton;
    public LinearLayout container;
    public View blackLayer;
    public View importProgressView;
    public TextView importingText;
    public   View progressBar;
    public   View emptyFolderView;
    /**
     * 0 is the selectable import mode, where rows get checkboxes and the import button can appear;
     * any other value shows a next arrow on each row instead of a checkbox.
     */
    public int scanType=0;
    public   LayoutInflater inflater;
    /**
     * Top-level groups from the intent; each entry's getChilds() supplies the file rows listed
     * under that group's title.
     */
    public   List<ImportFileInfo> fileInfos;
    /**
     * Files the user has ticked, matched by ImportFileInfo equality; the import task receives this
     * set, and it is emptied when the task finishes.
     */
    public   Set<ImportFileInfo> selectedFiles;
    /**
     * One holder per built row, scanned during import progress to find the rows for a reported
     * file.
     */
    public   Set<FileItemHolder> itemHolders;

    /**
     * Two decimals with thousands grouping, so 1023 bytes shows as 1,023.00 before its unit
     * letter.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

    @Inject
    public BookDao bookDao;
    @Inject
    public ShelfDao shelfDao;
    /**
     * Latest import task; startImport cancels it if it is still live before creating a new one.
     */
    public   BookImportTask importTask;
    /**
     * Passed to the import task as its key.
     */
    @Inject
    @Named("uniqueId")
    public String uniqueId;
    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "add_book_scan_result"));
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The sets are created before the rows are built, so that addFileItem and onClick can use
        // them.
        selectedFiles = new HashSet<ImportFileInfo>();
        itemHolders=new HashSet<FileItemHolder>();
        bindViews();
        // A missing extra defaults to 0, the selectable mode.
        scanType=getIntent().getIntExtra("scanType", 0);
        // The extra is expected to be a HashMap whose "data" entry is a List of ImportFileInfo; a
        // value of any other class fails the HashMap cast.
        Serializable data=getIntent().getSerializableExtra("files");
        if (data!=null) {
            HashMap<String, Object> result=(HashMap<String, Object>) data;
            if (result!=null) {
                fileInfos=(List<ImportFileInfo>) result.get("data");
            }
            // A null or empty list shows the empty-folder view instead of groups.
            if (fileInfos!=null&&fileInfos.size()>0) {
                showScanGroups();
            }
            else {
                emptyFolderView.setVisibility(View.VISIBLE);
            }
            // The wait spinner is hidden only when the "files" extra was present; without it the
            // spinner stays up and nothing else is drawn.
            progressBar.setVisibility(View.GONE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }


    public void showScanGroups() {
        // Clearing first lets this be called again without duplicating groups.
        container.removeAllViews();
        for (ImportFileInfo info:fileInfos) {
            addGroup(info);
        }
    }

    private void bindViews() {
        importButton=(Button) view(ResourceUtils.getResId(this, "id", "btnImport"));
        backButton=(ImageView) view(ResourceUtils.getResId(this, "id", "btnBack"));
        container=(LinearLayout) view(ResourceUtils.getResId(this, "id","viewContainer"));
        blackLayer=view(ResourceUtils.getResId(this, "id", "vBlackLayer"));
        importProgressView=view(ResourceUtils.getResId(this, "id", "vImportPorgress"));
        importingText=(TextView) view( ResourceUtils.getResId(this, "id", "tvImporting"));
        importButton=(Button) view(ResourceUtils.getResId(this, "id", "btnImport"));
        progressBar=view(ResourceUtils.getResId(this, "id", "pbWait"));
        emptyFolderView=view(ResourceUtils.getResId(this, "id", "vEmptyFolder"));
        // Rows get their listener in addFileItem, because they are built later.
        backButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
    }

    private void addGroup(ImportFileInfo info) {
        // Inflating against container with attachToRoot false gives the group layout params from
        // the container without adding it; addView below attaches it.
        LinearLayout groupView=(LinearLayout) inflater.inflate(
                ResourceUtils.getResId(this, "layout", "add_book_scan_group"),
                container, false);
        LinearLayout fileGroup = (LinearLayout) view(groupView,
                ResourceUtils.getResId(this, "id", "groupContianer"));
        TextView tv = (TextView) groupView.findViewById(ResourceUtils.getResId(this, "id", "tvGroupTitle"));
        tv.setText(info.getName());
        container.addView(groupView);
        // Rows go into the inner group container, not the outer one, so the divider check in
        // addFileItem counts only this group's rows.
        for (final ImportFileInfo fileInfo : info.getChilds()) {
            addFileItem(fileGroup, fileInfo);
        }
    }

    private void addFileItem(ViewGroup group, ImportFileInfo fileInfo) {
        FileItemHolder holder = new FileItemHolder();
        View fileItem = inflater.inflate(ResourceUtils.getResId(this, "layout", "add_book_scan_item"), null);
        TextView tvFileName = (TextView) view(fileItem,ResourceUtils.getResId(this, "id", "tvFileName"));
        TextView tvFileSize = (TextView) view(fileItem,ResourceUtils.getResId(this, "id", "tvFileSize"));
        CheckBox cbSelector = (CheckBox) view(fileItem,ResourceUtils.getResId(this, "id", "cbSelector"));
        holder.divider = view(fileItem, ResourceUtils.getResId(this, "id", "ivDivider"));
        holder.stateText = (TextView) view(fileItem,ResourceUtils.getResId(this, "id", "tvState"));
        holder.nextArrow = (ImageView) view(fileItem, ResourceUtils.getResId(this, "id", "ivNext"));
        holder.itemView = fileItem;
        holder.fileInfo = fileInfo;
        // The row's tag carries its holder, so onClick can recover the file and checkbox from the
        // tapped view alone.
        fileItem.setOnClickListener(this);
        fileItem.setTag(holder);

        // Example: a 1536-byte file named a.txt is labelled "a.txt  (1.50K)".
        String fileSize = String.format("  (%s)", formatSize(fileInfo.length()));
        tvFileName.setText(fileInfo.getName() + fileSize);
        holder.fileNameText = tvFileName;
        holder.sizeText = tvFileSize;
        holder.checkBox = cbSelector;

        // The first row in a group has its divider made invisible, which still keeps its space;
        // each later row shows its divider.
        if (group.getChildCount() > 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        // In import mode an already imported file shows its state text in place of a checkbox, so
        // it cannot be ticked.
        if (scanType==0) {
            if (fileInfo.isImported()) {
                holder.stateText.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.stateText.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        } else {
            holder.nextArrow.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.stateText.setVisibility(View.INVISIBLE);
        }

        group.addView(fileItem);
        itemHolders.add(holder);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id=v.getId();
        // File rows are recognised by the id vChild, so the row layout's root must carry that id
        // and a FileItemHolder tag.
        if (id==ResourceUtils.getResId(this, "id", "vChild")) {
            FileItemHolder holder = (FileItemHolder) v.getTag();

            // For these two scan types a tap goes to onFileTapped and never touches the selection.
            // Each early return ends the click trace itself, because the shared exit call at the
            // bottom is skipped.
            if (scanType==UploadFileInfo.bookType||scanType==UploadFileInfo.audioType) {
                onFileTapped(holder.fileInfo);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            if (holder.fileInfo.isImported()) { //已经导入的不可再导入
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // A second tap on the same file unticks it and removes it from the set.
            if (selectedFiles.contains(holder.fileInfo)) {
                selectedFiles.remove(holder.fileInfo);
                holder.checkBox.setChecked(false);
            } else {
                selectedFiles.add(holder.fileInfo);
                holder.checkBox.setChecked(true);
            }

            // The button is shown and relabelled with the count only in mode 0, but it is hidden
            // whenever the set becomes empty, whatever the mode.
            if (selectedFiles.size()>0) {
                if (scanType==0) {//普通书籍的导入
                    importButton.setVisibility(View.VISIBLE);
                    importButton.setText(getString(ResourceUtils.getResId(this, "string", "import_to_bookshelf"), selectedFiles.size()));
                }
            } else {
                importButton.setVisibility(View.GONE);
            }

        } else if (id==ResourceUtils.getResId(this, "id", "btnImport")) {
            // Pressing import with nothing selected shows a prompt instead of starting a task.
            if (selectedFiles.size()>0) {
                startImport();
            } else {
                ToastUtils2.showToast(this.getApplicationContext(), ResourceUtils.getResId(this, "string", "import_please_select_file"));
            }
        } else if (id==ResourceUtils.getResId(this, "id", "btnBack")) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Empty in this class; because it is public, a subclass can override it to act on taps in book
     * or audio scans.
     */
    public void onFileTapped(ImportFileInfo fileInfo) {
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit reaches T, so 5,242,880 gives
     * 5.00M and 3 gives 3.00B. Sizes of 1024 T and above stay in T, and a negative size stays in
     * B.
     */
    private String formatSize(long fileSize) {
        final String[] sizeUnits=new String[]{"B", "K", "M", "G", "T"};
        int unitIndex=0;
        float size=fileSize;
        while (unitIndex<sizeUnits.length-1&&size>=1024.0f) {
            size/=1024.0f;
            unitIndex++;
        }
        return decimalFormat.format(size)+sizeUnits[unitIndex];
    }


    /**
     * fromOrTo is an offset in multiples of the view's own height along Y. Showing slides the view
     * from that offset to its place, and hiding slides it from its place to the offset; with 1 it
     * moves one full height below its place. A call that would not change visibility does nothing.
     */
    private void slideView(final View v,boolean show,int fromOrTo) {
        if (show) {
            if (v.getVisibility()!=View.VISIBLE) {
                Animation slide=new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, fromOrTo, Animation.RELATIVE_TO_SELF, 0f);
                slide.setDuration(400);
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The view is made visible when the slide-in starts so that it is drawn;
                        // when hiding, GONE is applied only at the end, so the slide-out is seen.
                        v.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                v.startAnimation(slide);
            }
        } else {
            if (v.getVisibility()==View.VISIBLE) {
                Animation slide=new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromOrTo);
                slide.setDuration(400);
                slide.setAnimationListener(new Animation.AnimationListener() {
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
                v.startAnimation(slide);
            }
        }
    }

    /**
     * Alpha fade over 400 ms, skipped when the view is already in the requested state.
     */
    private void fadeView(final View v, boolean show) {
        if (show) {
            if (v.getVisibility()!=View.VISIBLE) {
                Animation fade=new AlphaAnimation(0.0f, 1.0f);
                fade.setDuration(400);
                fade.setAnimationListener(new Animation.AnimationListener() {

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
                v.startAnimation(fade);
            }
        } else {
            if (v.getVisibility()==View.VISIBLE) {
                Animation fade=new AlphaAnimation(1.0f, 0.0f);
                fade.setDuration(400);
                fade.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Visibility becomes GONE as soon as the fade-out starts, not when it
                        // ends.
                        v.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                v.startAnimation(fade);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }



    private void startImport() {
        // Only a task that is not already cancelled gets a cancel call before it is replaced.
        if (importTask!=null&&!importTask.isCancelled()) {// 标识是否取消
            importTask.cancel(true);
        }
        // Each import gets a new task and a new ImportTask callback, so the imported and failed
        // counts start at zero for every run.
        importTask=new BookImportTask(this);
        importTask.setBookUpdater(bookDao);
        importTask.setBookStore(shelfDao);
        // The task is given selectedFiles itself, the same set the progress callback reads for its
        // totals.
        importTask.setImportFiles(selectedFiles);
        importTask.setCallback(new ImportTask());
        importTask.setKey(uniqueId);
        importTask.execute();
    }

    /**
     * Callback that drives the UI during an import: the overlay comes in before work starts, there
     * is one update per reported file, and at the end the overlay goes out and the selection is
     * reset.
     */
    public class ImportTask extends TaskCallback {

        public int importedCount;
        public int failedCount;

        public ImportTask() {
            super();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Dims the screen and slides the progress panel up from one panel height below its
            // place.
            fadeView(blackLayer, true);
            slideView(importProgressView, true, 1);
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            fadeView(blackLayer, false);
            slideView(importProgressView, false, 1);
            ToastUtils2.showText(getApplicationContext(), getString(ResourceUtils.getResId(ScanBookResultActivity.this, "string", "import_success_import_books"), importedCount));
            selectedFiles.clear();
            // The button label is reset to a count of zero to match the cleared selection.
            importButton.setText(getString(ResourceUtils.getResId(ScanBookResultActivity.this,"string","import_to_bookshelf"),0));
        }

        @Override
        public void onUpdateProgress(Object result) {
            super.onUpdateProgress(result);
            // A null progress value is ignored.
            if (result!=null) {
                ImportFileInfo fileInfo=(ImportFileInfo) result;
                // The file's imported flag after processing decides success; a failure also shows
                // a toast with its name.
                if (fileInfo.isImported()) {
                    importedCount++;
                } else {
                    failedCount++;
                    ToastUtils2.showText(getApplicationContext(),
                            getString(ResourceUtils.getResId(getApplicationContext(), "string", "import_fail"),
                                    fileInfo.getName()));
                }
                importingText.setText(getString(ResourceUtils.getResId(ScanBookResultActivity.this, "string","importing_file_progress"),
                        fileInfo.getName(), importedCount, selectedFiles.size()));
                // The remaining count is the selection size minus the finished files: with 5
                // selected, 2 imported and 1 failed, the button reads 2.
                importButton.setText(getString(ResourceUtils.getResId(ScanBookResultActivity.this,"string","import_to_bookshelf"),
                        selectedFiles.size()-importedCount-failedCount));
                // Every holder whose file equals the reported one is updated: imported rows swap
                // the checkbox for the state text, and failed rows get an unticked checkbox back.
                for (FileItemHolder holder:itemHolders) {
                    if (holder.fileInfo.equals(fileInfo)) {
                        if (holder.fileInfo.isImported()) {
                            holder.stateText.setVisibility(View.VISIBLE);
                            holder.checkBox.setVisibility(View.INVISIBLE);
                        } else {
                            holder.stateText.setVisibility(View.INVISIBLE);
                            holder.checkBox.setVisibility(View.VISIBLE);
                            holder.checkBox.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRestart() {
        // Instrumentation begin and end calls bracket each lifecycle super call.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * References to one row's views and its file, kept so that taps and progress updates can
     * change the row without searching the view tree.
     */
    public class FileItemHolder {
        public TextView fileNameText;

        public TextView sizeText;

        public CheckBox checkBox;

        public View itemView;

        public View divider;

        public TextView stateText;

        public ImageView nextArrow;

        public ImportFileInfo fileInfo;
    }

}
