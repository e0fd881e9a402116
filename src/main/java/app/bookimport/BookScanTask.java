/*
 * Scans one directory on a background thread and publishes each entry to the callback as an
 * ImportFileInfo. doInBackground takes the path from params[0]. scanDirectory lists the directory
 * through fileFilter, sorts it with fileComparator when one is set, and skips hidden entries and
 * paths containing "ssreader/online_cache". Subdirectories are entered when recursive is set;
 * otherwise only their filtered child count is recorded. Files are flagged as already imported,
 * using bookStore and bookUpdater, only when the filter is a FileTypeChecker.
 */
package app.bookimport;

import android.content.Context;

import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.download.MyAsyncTask;

import app.async.AsyncCallback;
import app.book.util.BookUtils;
import app.notes.BookDao;
import app.notes.ShelfDao;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class BookScanTask extends MyAsyncTask<String, ImportFileInfo, Void> {
    public BookDao bookUpdater;
    public ShelfDao bookStore;
    public AsyncCallback callback;
    public FileFilter fileFilter;//文件过滤器
    public Comparator<File> fileComparator;
    public boolean recursive = false;
    public Context context;

    public BookScanTask(Context context) {
        // Only the application context is kept, so the task holds no reference to the caller's own
        // context.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (callback != null)
            callback.onPreExecute();
    }

    public Comparator<File> getFileComparator() {
        return fileComparator;
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    public AsyncCallback getCallback() {
        return callback;
    }

    /**
     * 扫描指定目录中的文件
     *
     * @param dir 要扫描的目录
     */
    private void scanDirectory(File dir) {
        // A null fileFilter lists every entry. A null result means the path is not a directory or
        // can't be read, and this level then ends without reporting anything.
        File[] files = dir.listFiles(fileFilter);
        if (files == null)
            return;
        if (fileComparator != null) {
            int count = files.length;
            Arrays.sort(files, 0, count, fileComparator);
        }

        // 开始扫描目录中的文件
        for (File file : files) {
            // Cancellation is checked before each entry, including inside recursion, so a
            // cancelled scan stops at the next file.
            if (isCancelled())
                break;
            String fileName = file.getAbsolutePath();
            if (isOnlineCachePath(fileName)) //过滤online_cache文件
                continue;
            if (file.isHidden()) //过滤隐藏文件
                continue;
            ImportFileInfo importFile = new ImportFileInfo(file.getAbsolutePath());
            // In recursive mode the directory's own entry is published after all of its contents.
            if (file.isDirectory()) {
                if (recursive) {
                    scanDirectory(file);
                } else {
                    // 统计子文件个数
                    File[] childs = file.listFiles(fileFilter);
                    if (childs != null) {
                        importFile.setChildCount(childs.length);
                    }
                }
            } else {
                // 判断书籍是否已导入
                if (fileFilter instanceof FileTypeChecker) {
                    if (isImported(file)) {// 是否已经导入
                        importFile.setImported(true);
                    }
                }
            }
            publishProgress(importFile);// 把扫描的单个文件信息传回调用者
        }
    }

    @Override
    public Void doInBackground(String... params) {
        // Only the first path is scanned; any further params are ignored.
        String scanPath = params[0];
        scanDirectory(new File(scanPath));
        return null;
    }

    private boolean isImported(File fi) {
        String ssid;
        String originSSID = fi.getName();
        try {
            // The checks look for .pdz or .pdzx anywhere in the lowercased name, not only at the
            // end. For example, "123.pdzx" and "123.pdz.bak" both give ssid "123". Such a file is
            // looked up by ssid on the shelf only when it sits in the storage folder for that
            // ssid; otherwise it is matched by absolute path.
            if (originSSID.toLowerCase().lastIndexOf(".pdzx") > -1
                    || originSSID.toLowerCase().lastIndexOf(".pdz") > -1) {
                if (originSSID.toLowerCase().lastIndexOf(".pdzx") > -1) {
                    ssid = originSSID.substring(0, originSSID
                            .toLowerCase().lastIndexOf(".pdzx"));
                } else {
                    ssid = originSSID.substring(0, originSSID
                            .toLowerCase().lastIndexOf(".pdz"));
                }
                File destDir = BookUtils
                        .getBookFileByNameInStorage(context, ssid);
                if (fi.getParentFile().equals(destDir)) {
                    return bookStore.isExist(ssid);
                } else {
                    return bookUpdater.existPath(fi.getAbsolutePath());
                }
            } else {
                return bookUpdater.existPath(fi.getAbsolutePath());
            }
        } catch (NumberFormatException e) {
            return bookUpdater.existPath(fi.getAbsolutePath());
        }
    }

    /**
     * 是否在线缓存路径
     */
    private boolean isOnlineCachePath(String path) {
        // This is a plain substring match with forward slashes anywhere in the absolute path.
        if (path.indexOf("ssreader/online_cache") > -1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A cancelled scan skips the callback's onPostExecute, though its earlier progress updates
        // have already been delivered.
        if (callback != null && !isCancelled())
            callback.onPostExecute(result);
    }

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    /**
     * 是否递归查询该目录下的文件
     */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    public void onProgressUpdate(ImportFileInfo... values) {
        super.onProgressUpdate(values);
        // publishProgress here always sends one entry, so only values[0] is forwarded.
        if (values != null && values.length > 0) {
            if (callback != null) {
                callback.onUpdateProgress(values[0]);
            }
        }
    }

    /**
     * 设置文件过滤器
     */
    public void setFileFilter(FileFilter filter) {
        this.fileFilter = filter;
    }

    public void setFileComparator(Comparator<File> fileComparator) {
        this.fileComparator = fileComparator;
    }

    public void setBookStore(ShelfDao bookStore) {
        this.bookStore = bookStore;
    }

    public void setBookUpdater(BookDao bookUpdater) {
        this.bookUpdater = bookUpdater;
    }

}
