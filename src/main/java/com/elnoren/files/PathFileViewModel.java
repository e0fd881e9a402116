/*
 * Lists a directory on a background thread, filters and sorts its entries, and publishes them
 * through LiveData. It also decides whether a file may join the selection held by the shared
 * FilesViewModel. The options on that shared model configure the hidden-file and extension filters
 * at construction and set the count and size limits checked on each selection attempt. loadFiles
 * records the directory it was last asked for, and only a result for that directory is published,
 * so a slow earlier load cannot overwrite a newer one.
 */
package com.elnoren.files;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;

import app.files.ExtensionFilter;
import app.files.FileNameComparator;
import app.files.FileSizeFilter;
import app.files.HiddenFileFilter;
import app.files.ToggleItem;
import app.files.UriFileFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PathFileViewModel extends AndroidViewModel {

    public HiddenFileFilter hiddenFilter;
    public ExtensionFilter extensionFilter;
    public FileSizeFilter sizeRangeFilter = new FileSizeFilter(1, -1);

    /**
     * Filters applied while listing. The extension filter is not among them, so it hides no
     * entries and is consulted only through matchesFilter.
     */
    public List<UriFileFilter> filters = new ArrayList<>();
    public FilesViewModel filesViewModel;
    public MediatorLiveData<List<UriFile>> filesLiveData = new MediatorLiveData<>();
    public DocumentFile currentDirectory;

    /**
     * Bound to the thread that builds the view model, which is the main thread when the fragment
     * creates it in onCreate; results are posted back through it.
     */
    public Handler mainHandler = new Handler();

    public DocumentFile getCurrentDirectory() {
        return currentDirectory;
    }

    public PathFileViewModel(@NonNull Application application, FilesViewModel filesViewModel) {
        super(application);
        this.filesViewModel = filesViewModel;

        hiddenFilter = new HiddenFileFilter(filesViewModel.getOptions().isShowHiddenFiles());
        extensionFilter =  new ExtensionFilter(filesViewModel.getOptions().getAcceptFileExtensions(), filesViewModel.getOptions().getExcludeFileExtensions());

        filters.add(hiddenFilter);

        filters.add(sizeRangeFilter);
    }

    public LiveData<List<UriFile>> getFiles() {
        return filesLiveData;
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    public boolean isSingleSelect() {
        // A max count of 1 makes the fragment turn off checkbox selection mode.
        return filesViewModel.getOptions().getMaxCount() == 1;
    }

    private boolean isBelowMinSize(UriFile check) {
        return check.length() < filesViewModel.getOptions().getMinFileSize();
    }

    private boolean isAboveMaxSize(UriFile check) {
        // A max size of zero or below means no upper limit.
        return filesViewModel.getOptions().getMaxFileSize() > 0 && check.length() > filesViewModel.getOptions().getMaxFileSize();
    }

    private boolean exceedsMaxCount() {
        // True once the selection already holds maxCount files: with the default of 20 and 20
        // files selected, a 21st is refused.
        return filesViewModel.getLiveFiles().getValue().size() >= filesViewModel.getOptions().getMaxCount();
    }

    /**
     * Returns at once; the listing arrives later on filesLiveData.
     */
    public void loadFiles(DocumentFile directory) {
        new Thread(() -> {
            List<UriFile> fileList = new ArrayList<>();
            try {
                DocumentFile[] files = directory.listFiles();
                if (files != null) {
                    for (DocumentFile file : files) {
                        UriFile checkFile = UriFile.factory().fromDocumentFile(file);
                        boolean accept = true;
                        for (UriFileFilter filter : filters) {
                            // Non-short-circuit AND: every filter sees each file, and a single
                            // false rejects it.
                            accept &= filter.accept(checkFile);
                        }
                        if (accept) {
                            fileList.add(checkFile);
                        }
                    }
                }

                Collections.sort(fileList, new FileNameComparator(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            mainHandler.post(() -> {
                // Runs on the main thread after loadFiles has returned, so currentDirectory
                // already names the latest requested directory and results for an older request
                // are dropped.
                if (Objects.equals(directory.getUri(), currentDirectory.getUri())) {
                    filesLiveData.setValue(fileList);
                }
            });
        }).start();

        // Set after the thread starts; the posted check above relies on this assignment happening
        // before the main thread processes the post.
        currentDirectory = directory;
    }

    public boolean matchesFilter(UriFile file) {
        return extensionFilter.accept(file);
    }

    public ToggleItem checkSelectable(UriFile file) {
        // Checks run in the order count, minimum size, maximum size, and the first failing check's
        // message is returned for the toast.
        if (exceedsMaxCount()) {
            return new ToggleItem(false, getApplication().getString(
                    R.string.cx_files_select_exceeds_count_limit, filesViewModel.getOptions().getMaxCount()));
        }
        if (isBelowMinSize(file)) {
            return new ToggleItem(false, getApplication().getString(R.string.cx_files_file_size_below_lower_limit,
                    StorageUnit.BYTES.toMegabytes(filesViewModel.getOptions().getMinFileSize()) + "MB"));
        }
        if (isAboveMaxSize(file)) {
            return new ToggleItem(false, getApplication().getString(R.string.cx_files_file_size_exceeds_upper_limit,
                    StorageUnit.BYTES.toMegabytes(filesViewModel.getOptions().getMaxFileSize()) + "MB"));
        }
        // Enabled, with no title.
        return new ToggleItem(true, null);
    }
}
