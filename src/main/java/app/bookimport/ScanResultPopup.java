/*
 * Shows a bottom popup that runs a recursive file scan from a starting path and counts the matches
 * by format as they arrive. The constructor builds the views and then starts a BookScanTask whose
 * filter depends on scanType. Each file the task reports goes to ScanCallback2.onUpdateProgress,
 * which classifies it, bumps a counter, groups it under its parent directory in foundFiles and
 * refreshes the labels. When the task finishes without being cancelled, the grouped list is sent
 * to the result activity after a half-second pause; the cancel button instead stops the task and
 * closes the popup.
 */
package app.bookimport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.bookshelf.imports.ScanBookResultActivity;
import com.elnoren.upload.entity.UploadFileInfo;
import com.google.inject.Injector;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.notes.BookDao;
import app.notes.ShelfDao;
import app.swipeback.ResourceUtils;
import app.async.TaskCallback;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.RoboGuice;

public class ScanResultPopup extends PopupWindow {
    /**
     * Scan type for every supported format; the other types compared against scanType are
     * UploadFileInfo.bookType and UploadFileInfo.audioType.
     */
    public static final int TYPE_ALL = 0;


    public BookScanTask scanTask;
    public Context context;
    public final int scanType;
    /**
     * The %d placeholders must stay in the same order as the arguments updateLabels passes for
     * each scan type.
     */
    public String allFormat = "PDZ(%d)  PDZX(%d)  EPUB(%d)\nPDF(%d)  TXT(%d)";
    public String bookFormat = "PDZX(%d)  EPUB(%d) PDF(%d) TXT(%d)";
    public String audioFormat = "MP3(%d)";

    public TextView titleView;
    public TextView foundBooksView;
    public Button cancelButton;
    public List<ImportFileInfo> foundFiles;

    /**
     * Running counts, increased only in onUpdateProgress and shown by updateLabels.
     */
    public int pdzCount = 0;
    public int pdzxCount = 0;
    public int pdfCount = 0;
    public int epubCount = 0;
    public int txtCount = 0;
    public int pendingCount = 0;
    public int mp3Count = 0;
    /**
     * 已扫描文件数量
     */
    public int scannedCount = 0;

    public ScanResultPopup(Context context, String path, int scanType) {
        super(context);

        this.scanType = scanType;
        this.context = context;


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) inflater.inflate(ResourceUtils.getResourceId(context,"layout","add_book_scan"), null);
        setContentView(menuView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, a non-null transparent background and outside touchability together let a tap
        // outside the popup dismiss it.
        setFocusable(true); // 设置PopupWindow可获得焦点
        setBackgroundDrawable(new ColorDrawable(0x00000000)); // 设置背景透明

        setOutsideTouchable(true);// 设置非PopupWindow区域可触摸

        // 设置PopupWindow的动画
        setAnimationStyle(ResourceUtils.getResourceId(context, "style", "popupwindow_bottom_anmation"));

        titleView = (TextView) menuView.findViewById(ResourceUtils.getResourceId(context, "id", "tvTitle"));
        foundBooksView = (TextView) menuView.findViewById(ResourceUtils.getResourceId(context, "id", "tvFoundBooks"));
        cancelButton = (Button) menuView.findViewById(ResourceUtils.getResourceId(context, "id", "btnCancel"));
        cancelButton.setOnClickListener(cancelListener);

        // Needs titleView and foundBooksView assigned above; at this point every count is zero.
        updateLabels(context);
        // Created before startScan because progress callbacks append to this list.
        foundFiles = new ArrayList<ImportFileInfo>();

        startScan(path);
    }


    public class ScanCallback2 extends TaskCallback {
        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // After cancelScan the popup is already dismissed, so no result screen is opened.
            if (!scanTask.isCancelled()) {
                final Intent intent = createResultIntent();

                // The list travels inside a HashMap under key "data", placed in the "files" extra
                // alongside scanType.
                HashMap<String, List> files = new HashMap<String, List>();
                files.put("data", foundFiles);
                intent.putExtra("files", files);
                intent.putExtra("scanType", scanType);

                // The 500 ms delay leaves the final counts on screen before the popup closes and
                // the result activity starts.
                getContentView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        startActivitySafely(context, intent);
                    }
                }, 500);

            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Called once per reported file. The first matching type check wins, so each file adds to
         * at most one counter and one group. scannedCount grows for every non-null report, matched
         * or not: in the all-formats scan, a file matching the PDF check, a directory and a file
         * matching no check give pdfCount 1 and scannedCount 3.
         */
        @Override
        public void onUpdateProgress(Object obj) {
            super.onUpdateProgress(obj);
            if (obj != null) {
                File file = (File) obj;
                if (scanType == TYPE_ALL) {
                    if (file.isFile()) {
                        if (FileTypeChecker.isPdz(file)) {
                            pdzCount++;
                            addToGroup((ImportFileInfo) file);
                        } else if (FileTypeChecker.isEpub(file)) {
                            epubCount++;
                            addToGroup((ImportFileInfo) file);
                        } else if (FileTypeChecker.isPdf(file)) {
                            pdfCount++;
                            addToGroup((ImportFileInfo) file);
                        } else if (FileTypeChecker.isTxt(file)) {
                            txtCount++;
                            addToGroup((ImportFileInfo) file);
                        } else if (FileTypeChecker.isPdzx(file)) {
                            pdzxCount++;
                            addToGroup((ImportFileInfo) file);
                        }
                    }
                }
                else if(scanType == UploadFileInfo.bookType)
                {
                    if (FileTypeChecker.isPdzx(file)) {
                        pdzxCount++;
                        addToGroup((ImportFileInfo) file);
                    } else if (FileTypeChecker.isEpub(file)) {
                        epubCount++;
                        addToGroup((ImportFileInfo) file);
                    } else if (FileTypeChecker.isPdf(file)) {
                        pdfCount++;
                        addToGroup((ImportFileInfo) file);
                    } else if (FileTypeChecker.isTxt(file)) {
                        txtCount++;
                        addToGroup((ImportFileInfo) file);
                    }
                }
                else if(scanType == UploadFileInfo.audioType)
                {
                    if (AudioFileFilter.isMp3File(file)) {
                        mp3Count++;
                        addToGroup((ImportFileInfo) file);
                    }
                }

                scannedCount++;
                updateLabels(context);
            }
        }
    }

    public Intent createResultIntent() {
        return new Intent(context, ScanBookResultActivity.class);
    }

    private void updateLabels(Context context){
        // The title's string resource takes scannedCount as its format argument; a scanType
        // matching none of the branches below leaves the counts label untouched.
        String title = context.getString(ResourceUtils.getResourceId(context, "string", "import_has_scanned_files"), scannedCount);
        titleView.setText(title);


        if(this.scanType == TYPE_ALL) {
            foundBooksView.setText(String.format(allFormat, pdzCount, pdzxCount, epubCount, pdfCount, txtCount));
        }
        else if(this.scanType == UploadFileInfo.bookType){
            foundBooksView.setText(String.format(bookFormat, pdzxCount, epubCount, pdfCount, txtCount));
        }
        else if(this.scanType == UploadFileInfo.audioType){
            foundBooksView.setText(String.format(audioFormat, mp3Count));
        }

    }

    private void startScan(String path) {
        // An earlier task still running is cancelled first; when called from the constructor
        // scanTask is still null, so this is skipped.
        if (scanTask != null && !scanTask.isCancelled()) {
            scanTask.cancel(true);
        }

        // The content view is set in the constructor before startScan runs, so its context is
        // available here.
        scanTask = new BookScanTask(getContentView().getContext());
        scanTask.setCallback(new ScanCallback2());
        FileFilter filter = scanTask.getFileFilter();
        scanTask.setFileFilter(filter);
        // All formats use FileTypeChecker and book scans use BookFileFilter; any other scanType
        // falls through to AudioFileFilter.
        if(scanType == TYPE_ALL){
            scanTask.setFileFilter(new FileTypeChecker());
        }
        else if(scanType == UploadFileInfo.bookType){
            scanTask.setFileFilter(new BookFileFilter());
        }
        else{
            //AUDIO
            scanTask.setFileFilter(new AudioFileFilter());
        }
        scanTask.setRecursive(true);

        // The task receives the book and shelf DAOs from the RoboGuice injector tied to this
        // context.
        Injector injector = RoboGuice.getInjector(context);
        BookDao bookUpdater = injector.getInstance(BookDao.class);
        ShelfDao bookStore = injector.getInstance(ShelfDao.class);
        scanTask.setBookUpdater(bookUpdater);
        scanTask.setBookStore(bookStore);

        scanTask.execute(path);

    }

    public void cancelScan()
    {
        // Cancelling makes the isCancelled check in onPostExecute skip the result screen; the
        // popup closes either way.
        if (scanTask != null && !scanTask.isCancelled()) {
            scanTask.cancel(true);
        }
        dismiss();
    }



    public void startActivitySafely(Context context,Intent intent) {
        // Android rejects starting an activity from a non-Activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to cancelButton.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            cancelScan();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * An entry in foundFiles that equals the file's parent directory, found by linear search,
     * takes the file as a child; otherwise a new entry is built from the parent path. With entries
     * that compare equal by path, /sd/a/x.pdf then /sd/a/y.txt become two children of one /sd/a
     * entry, while /sd/b/z.epub opens a second entry.
     */
    private void addToGroup(ImportFileInfo info) {
        for (int i = 0; i < foundFiles.size(); i++) {
            ImportFileInfo item = foundFiles.get(i);
            if (item.equals(info.getParentFile())) {
                item.addChild(info);
                return;
            }
        }
        ImportFileInfo parent = new ImportFileInfo(info.getParent());
        parent.addChild(info);
        foundFiles.add(parent);
    }
}
