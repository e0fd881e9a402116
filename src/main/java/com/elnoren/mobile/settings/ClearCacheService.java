/*
 * Bound service that deletes cached book files, shelf entries and other caches on a background
 * thread and reports progress to clients. Clients go through ClearBinder. clearCache and
 * deleteItems both refuse to start while a SystemClearThread is alive; otherwise they start at
 * most one DeleteThread at a time. The DeleteThread posts start, progress and finished messages to
 * ClearHandler, which forwards them to the single ProgressCallback on the handler's thread. On
 * finish, the handler also starts the system-clear step, which first notifies the ClearCallback
 * listeners. DAO and manager objects live in the service's fields and are shared with the worker
 * threads.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.elnoren.bookshelf.BookShelfFragment;
import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.google.inject.Inject;

import app.book.AccountManager2;
import app.book.BookShelfManager;
import app.book.ShelfSync;
import app.book.util.BookPathUtils;
import app.storage.DocumentUtils;
import app.notes.BookDao;
import app.notes.ShelfDao;
import app.attachment.videoupload.CacheManager;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import app.util2.Logger2;
import app.download.storage.DownloadManager;
import app.download.storage.CacheDirs;
import app.attachment.menu.NoteDraftManager;
import app.main.core.rss.data.ResourceDataManager;
import app.core.mobile.resource.data.SiteDao;
import app.core.video.capture.VideoFileProvider;
import app.media.image.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import roboguice.service.RoboService;

public class ClearCacheService extends RoboService {

    public static final String TAG = ClearCacheService.class.getSimpleName();
    public ClearBinder binder;
    public DeleteThread deleteThread;
    public ClearCacheService.SystemClearThread clearThread;
    /**
     * Single progress receiver set through ClearBinder.setCallback. A later call replaces it, and
     * null turns progress forwarding off.
     */
    public ProgressCallback callback;
    public Context context;
    /**
     * Fan-out of ClearCallback listeners, created in onCreate.
     */
    public ListenerList listeners;
    public ResourceDataManager fileManager;
    public CacheManager cacheManager;
    public DownloadManager cacheDao;
    /**
     * RoboGuice fills these during super.onCreate(), so they can be used only after that call.
     */
    @Inject
    public BookDao bookDao;
    @Inject
    public ShelfDao shelfDao;

    public BookDownloadProvider downloadProvider;

    /**
     * Built while the service object is constructed. The no-argument Handler therefore binds to
     * that thread's looper, and all callback delivery happens there rather than on the worker
     * threads.
     */
    public ClearCacheService.ClearHandler handler = new ClearCacheService.ClearHandler();

    public SiteDao siteDao;

    /**
     * Returns the one binder made in onCreate, so every bound client shares it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Order matters here. super.onCreate() performs the injection, context must be set before the
     * managers that take it, and the download provider opened here stays open until onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        listeners = new ClearCacheService.ListenerList();
        fileManager = ResourceDataManager.getInstance(getApplicationContext());
        binder = new ClearCacheService.ClearBinder();
        cacheManager = new CacheManager(context);
        cacheDao = DownloadManager.getInstance(context);
        downloadProvider = new BookDownloadProvider();
        downloadProvider.open(context);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadProvider.close();
    }

    /**
     * If a SystemClearThread is running, the request is refused: a toast is shown and listeners
     * get onStart(), but no thread starts. If a DeleteThread is still alive, the call does
     * nothing, so requests are not queued.
     */
    private void clearCache(ClearCacheData paramClearCacheData) {
        if (this.hasUnfinishedTask()) {
            if (this.listeners != null) {
                this.listeners.onStart();
            }

        } else {
            if (this.deleteThread == null || !this.deleteThread.isAlive()) {
                this.deleteThread = new ClearCacheService.DeleteThread(this.handler, paramClearCacheData);
                this.deleteThread.start();
            }

        }
    }

    /**
     * Shelf entries are first unmarked and synced, then each item is handled by type: 40961 removes
     * the web book, 40964 removes the cloud book through the account manager, and anything else has its
     * path deleted. The placeholder book is always skipped. A missing book record for either book
     * type ends the whole loop, so later items are left untouched and keep their shelf rows.
     */
    private void deleteItemFiles(List<ClearCacheItem> paramList) {
        // An empty list does nothing, not even the shelf sync. removeFromShelf runs before any
        // file is removed, so sync records are written first.
        if (!paramList.isEmpty()) {
            this.removeFromShelf(paramList);
            Iterator itemIterator = paramList.iterator();
            // The nested loops make a single pass over the list, and every exit is a return.
            while (true) {
                while (true) {
                    while (itemIterator.hasNext()) {
                        ClearCacheItem item = (ClearCacheItem) itemIterator.next();
                        if (!item.getItemId().equals(BookShelfFragment.PLACEHOLDER_BOOK_SSID)) {
                            if (item.getItemType() == 40961) {
                                Book book = bookDao.get(item.getItemId(), SqliteBookDao.BOOK_INFO_MAPPER);
                                if (book == null) {
                                    return;
                                }
                                AccountManager2.getInstance().removeWebBook(this.context, book);
                            } else if (item.getItemType() == 40964) {
                                Book book = bookDao.get(item.getItemId(), SqliteBookDao.BOOK_INFO_MAPPER);
                                if (book == null) {
                                    return;
                                }
                                AccountManager2.getInstance().removeBook(this.context, book);
                            } else {
                                // enter=true removes the item's directory itself, not just what is
                                // inside it.
                                this.deleteRecursively(new File(item.getItemPath()), true);
                            }
                            // Reached only after the item's files or account copy have been
                            // handled.
                            shelfDao.delete(item.getItemId());
                        }
                    }

                    return;
                }
            }
        }
    }

    /**
     * Same guard as clearCache. The difference is that the DeleteThread gets the item list, so its
     * run takes the deleteItems branch.
     */
    private void startDeleteItems(List<ClearCacheItem> paramList) {
        if (this.hasUnfinishedTask()) {
            if (this.listeners != null) {
                this.listeners.onStart();
            }

        } else {
            if (this.deleteThread == null || !this.deleteThread.isAlive()) {
                this.deleteThread = new ClearCacheService.DeleteThread(this.handler, paramList);
                this.deleteThread.start();
            }

        }
    }

    /**
     * Side effect: shows a toast whenever it returns true.
     */
    private boolean hasUnfinishedTask() {
        if (this.clearThread != null && this.clearThread.isAlive()) {
            ToastUtils2.show(this.context, R.string.message_remove_cache_not_finished);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called from the binder and after every finished delete. When no system-clear thread is
     * alive, listeners get onFinish() and then a new thread starts. Otherwise the call does
     * nothing.
     */
    private void startSystemClear() {
        if (this.clearThread == null || !this.clearThread.isAlive()) {
            if (this.listeners != null) {
                this.listeners.onFinish();
            }

            this.clearThread = new ClearCacheService.SystemClearThread();
            this.clearThread.start();
        }
    }

    /**
     * Sums the image disk cache folder, recursing into subdirectories through directorySize. If
     * the folder is missing, listFiles returns null and the resulting exception is caught, so the
     * result is 0.
     */
    private long imageCacheSize() {
        long result = 0L;
        try {
            File cacheFile = new File(this.getApplicationContext().getCacheDir() + "/image_manager_disk_cache");
            File[] files = cacheFile.listFiles();

            for (int i = 0; i < files.length; ++i) {
                File subFile = files[i];
                if (subFile.isDirectory()) {
                    result += this.directorySize(subFile);
                } else {
                    result += subFile.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 for a missing path and the length for a plain file. For a directory it returns the
     * recursive total of every file below it, and a directory that cannot be listed counts as 0.
     * Example: a directory with a 10-byte file and a subdirectory holding a 5-byte file gives 15.
     */
    private long directorySize(File dir) {
        if (!dir.exists()) {
            return 0L;
        } else if (dir.isFile()) {
            return dir.length();
        } else {
            long size = 0L;
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        size += this.directorySize(files[i]);
                    } else {
                        size += files[i].length();
                    }
                }
            }
            return size;
        }
    }

    /**
     * Builds a parent item whose children are the non-placeholder shelf books with completed flag
     * 1, and whose size is the sum of theirs. A null or empty shelf yields an item with no
     * children and no size set. Each child keeps the book source in otherSet, which toBookSync
     * later sends back as the sync source.
     */
    private ClearCacheItem buildShelfItem() {
        List<Book> shelfList = shelfDao.getAllshelfbooks();
        ClearCacheItem itemData = new ClearCacheItem();
        List childItems = new ArrayList();
        if (shelfList != null && !shelfList.isEmpty()) {
            long totalSize = 0L;
            Iterator bookIterator = shelfList.iterator();
            // Runs once; the return below exits it.
            while (true) {
                while (bookIterator.hasNext()) {
                    Book bookInfo = (Book) bookIterator.next();
                    if (!StringUtils3.isEqual(bookInfo.getSsid(), BookShelfFragment.PLACEHOLDER_BOOK_SSID) && bookInfo.getCompleted() == 1) {
                        ClearCacheItem childData = new ClearCacheItem();
                        childData.setItemId(bookInfo.ssid);
                        long fileSize;
                        // Books from sources 13 and 12 are sized from their download caches, all others from the book file.
                        if (bookInfo.getBook_source() == 13) {
                            // The type set here chooses the deletion path later. 40964 and 40961
                            // go through the account manager and are left out of the shelf sync,
                            // while 40962 is deleted by path.
                            childData.setItemType(40964);
                            fileSize = this.downloadedBookSize(bookInfo);
                        } else if (bookInfo.getBook_source() == 12) {
                            childData.setItemType(40961);
                            fileSize = this.bookCacheSize(bookInfo);
                        } else {
                            File bookFile = BookPathUtils.getBookFileInStorage(this.getApplicationContext(), bookInfo);
                            fileSize = this.directorySize(bookFile);
                            // Only this branch records a path, since only this type is deleted
                            // from disk by path.
                            childData.setItemPath(bookFile.getAbsolutePath());
                            childData.setItemType(40962);
                        }

                        childData.setItemSize(fileSize);
                        childData.setItemName(bookInfo.getTitle());
                        childData.setOtherSet(bookInfo.getBook_source());
                        childItems.add(childData);
                        totalSize += fileSize;
                    }
                }

                itemData.setItemSize(totalSize);
                itemData.getChildItem().clear();
                itemData.getChildItem().addAll(childItems);
                return itemData;
            }
        } else {
            return itemData;
        }
    }

    /**
     * Reads the local book record again to get its subject, takes a key from that JSON, and adds
     * up every download task filed under that key. Each task counts its output file plus a
     * task-cache directory named by the task id. A book with no tasks gives 0.
     */
    private long downloadedBookSize(Book bookInfo) {
        Book localBook = bookDao.get(bookInfo.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
        long size = 0L;
        String bookSsid = DocumentUtils.getKeyFromJson(localBook.subject);
        List tasks = DownloadManager.getInstance(this.context).getTasksByEnclosure(bookSsid);
        Iterator taskIterator = tasks.iterator();

        while (taskIterator.hasNext()) {
            DownloadTask task = (DownloadTask) taskIterator.next();
            if (task != null) {
                File mainFile = new File(task.getFilePath(), task.getFileName());
                File subDir = new File(CacheDirs.taskCache(this.getApplicationContext()).getDirectory(), task.getId());
                size += this.directorySize(mainFile) + this.directorySize(subDir);
            }
        }

        return size;
    }

    /**
     * Adds a zip named after the shelf id in the zip cache to a directory named after the subject
     * key in the book cache. Either one may be absent and then counts as 0.
     */
    private long bookCacheSize(Book bookInfo) {
        Book localBook = bookDao.get(bookInfo.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
        String bookSsid = DocumentUtils.getKeyFromJson(localBook.subject);

        File cacheMainFile = new File(CacheDirs.zipCache(this.getApplicationContext()).getDirectory(), bookInfo.ssid + ".zip");
        File cacheSubFile = new File(CacheDirs.bookCache(this.getApplicationContext()).getDirectory(), bookSsid);
        return this.directorySize(cacheMainFile) + this.directorySize(cacheSubFile);
    }

    /**
     * Item ids are used as download-task ids. Items without a task are skipped, and null or empty
     * input does nothing.
     */
    public void removeCache(List<ClearCacheItem> items) {
        if (items != null && !items.isEmpty()) {
            for (ClearCacheItem item : items) {
                DownloadTask task = cacheDao.getTask(item.getItemId());
                if (task != null) {
                    cacheDao.deleteTask(task);
                }
            }
        }
    }

    /**
     * For a plain file, returns an item with only name and size. For a directory, only its direct
     * regular files become children, and subdirectories are ignored. Each child uses its file name
     * as id and a fixed label plus a running number from 1, so the third file found gets 3. A
     * directory that cannot be listed gives an item with no children, size or type.
     */
    private ClearCacheItem buildDirectoryItem(File dir, int type) {
        ClearCacheItem itemData = new ClearCacheItem();
        if (dir.isFile()) {
            itemData.setItemName(dir.getName());
            itemData.setItemSize(dir.length());
            return itemData;
        } else {
            File[] files = dir.listFiles();
            long size = 0L;
            List<ClearCacheItem> childItems = new ArrayList();
            if (files != null) {
                int index = 1;

                for (int i = 0; i < files.length; ++i) {
                    File file = files[i];
                    if (file.isFile()) {
                        ClearCacheItem subItem = new ClearCacheItem();
                        subItem.setItemId(file.getName());
                        subItem.setItemName("课程视频" + index++);
                        subItem.setItemSize(file.length());
                        subItem.setItemType(type);
                        subItem.setItemPath(file.getAbsolutePath());
                        childItems.add(subItem);
                        size += file.length();
                    }
                }

                itemData.setChildItem(childItems);
                itemData.setItemSize(size);
                itemData.setItemType(type);
            }
            return itemData;
        }
    }

    /**
     * Same walk as buildDirectoryItem, but children are named by their file names and get no id.
     */
    private ClearCacheItem buildFileItem(File dir, int type) {
        ClearCacheItem itemData = new ClearCacheItem();
        if (dir.isFile()) {
            itemData.setItemName(dir.getName());
            itemData.setItemSize(dir.length());
            return itemData;
        } else {
            File[] files = dir.listFiles();
            long size = 0L;
            List<ClearCacheItem> childItems = new ArrayList();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    File file = files[i];
                    if (file.isFile()) {
                        ClearCacheItem subItem = new ClearCacheItem();
                        subItem.setItemName(file.getName());
                        subItem.setItemSize(file.length());
                        subItem.setItemType(type);
                        subItem.setItemPath(file.getAbsolutePath());
                        childItems.add(subItem);
                        size += file.length();
                    }

                }
                itemData.setChildItem(childItems);
                itemData.setItemSize(size);
                itemData.setItemType(type);
            }
            return itemData;
        }
    }

    /**
     * Handles each item that is neither the placeholder nor one of the skipped types. It queues a
     * sync record, drops the item's download entry and sets its completed flag to 2. All records
     * are saved in one batch, then the sync runs on its own thread so the delete work does not
     * wait for it. If no item qualified, nothing is saved or synced.
     */
    private void removeFromShelf(List<ClearCacheItem> items) {
        List bookShelfList = new ArrayList();
        Iterator itemIterator = items.iterator();

        while (true) {
            ClearCacheItem item;
            do {
                do {
                    // The only way out of the loops, taken once the iterator is exhausted.
                    if (!itemIterator.hasNext()) {
                        if (!bookShelfList.isEmpty()) {
                            ShelfSync.getInstance().saveBookSyncs(this.context, bookShelfList);
                            (new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ShelfSync.getInstance().sync(ClearCacheService.this.context);
                                }
                            })).start();
                        }

                        return;
                    }

                    item = (ClearCacheItem) itemIterator.next();
                } while (item.getItemId().equals(BookShelfFragment.PLACEHOLDER_BOOK_SSID));
                // Items of types 40964 and 40961 are skipped here.
            } while (item.getItemType() == 40964 || item.getItemType() == 40961);

            BookSync bookSync = this.toBookSync(item);
            bookShelfList.add(bookSync);
            this.downloadProvider.remove(String.valueOf(item.getItemId()));
            this.shelfDao.updateCompletedFlag(item.getItemId(), 2);
        }
    }

    /**
     * Sets operation 0, and copies the source from otherSet, which buildShelfItem fills with the
     * book source.
     */
    private BookSync toBookSync(ClearCacheItem item) {
        BookSync sync = new BookSync();
        BookShelfManager bookShelfManager = BookShelfManager.getInstance();
        sync.setUid(bookShelfManager.getUserName(this.context));
        sync.setKey(item.getItemId());
        sync.setOperate(0);
        sync.setSource(item.getOtherSet());
        return sync;
    }

    /**
     * A plain file is deleted at once; listFiles then returns null for it, so only the closing
     * delete repeats. For a directory, children are removed first, because File.delete fails on a
     * non-empty directory. enter=false empties the directory but keeps it, while nested
     * directories are always removed.
     */
    private void deleteRecursively(File dir, boolean enter) {
        if (dir.isFile()) {
            dir.delete();
        }

        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    this.deleteRecursively(files[i], true);
                } else {
                    files[i].delete();
                }
            }
        }

        if (enter) {
            dir.delete();
        }

    }

    /**
     * Keeps only entries whose name equals a recorded capture name plus .mp4, and deletes
     * everything else. Example: names [a, b] with files a.mp4, c.mp4 and a.txt leave only a.mp4.
     * Subdirectories are not entered, so File.delete leaves non-empty ones in place. A plain file
     * or a path that cannot be listed changes nothing.
     */
    private void deleteUnlistedVideos(File dir) {
        if (!dir.isFile()) {
            ArrayList<String> videoCaptures = VideoFileProvider.getInstance(context).getNames();
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                String fileName = file.getName();
                int suffixIndex = 0;
                boolean existed = false;
                while (suffixIndex < videoCaptures.size()) {
                    if (StringUtils3.isEqual(fileName, videoCaptures.get(suffixIndex) + ".mp4")) {
                        existed = true;
                        break;
                    }
                    suffixIndex++;
                }
                if (!existed) {
                    file.delete();
                }
            }

        }
    }

    /**
     * Holds either a ClearCacheData or an item list, depending on the constructor used. run checks
     * clearData first.
     */
    public class DeleteThread extends Thread {
        public Handler handler;
        public ClearCacheData clearData;
        public List<ClearCacheItem> items;

        public DeleteThread(ClearCacheService.ClearHandler handler, List<ClearCacheItem> items) {
            this.handler = handler;
            this.items = items;
        }

        public DeleteThread(ClearCacheService.ClearHandler handler, ClearCacheData clearData) {
            this.handler = handler;
            this.clearData = clearData;
        }

        @Override
        public void run() {
            // Start and finished messages bracket the work whichever branch runs, so the handler
            // gets a finished message whenever the work returns normally.
            this.handler.sendEmptyMessage(ClearCacheService.ClearHandler.WHAT_START);
            if (this.clearData != null) {
                this.runClearData(this.clearData);
            } else if (this.items != null) {
                this.deleteItems(this.items);
            }

            this.handler.sendEmptyMessage(ClearCacheService.ClearHandler.WHAT_FINISHED);
        }

        /**
         * Loads the current account's collections, then has the cache manager clear the voice
         * path.
         */
        private void runClearData(ClearCacheData clearData) {
            this.refreshCollections();
            this.clearOtherCaches();
        }

        /**
         * Type 40960 items are single files deleted here and not passed on. Types 40962, 40961 and
         * 40964 are gathered so the shelf sync runs as one batch, and other types are dropped.
         * Example: [40960 a, 40962 b, 7 c] deletes a's file, hands b to deleteItemFiles and
         * ignores c.
         */
        private void deleteItems(List<ClearCacheItem> items) {
            List bookItems = new ArrayList();
            for (ClearCacheItem item : items) {
                if (item.getItemType() == 40960) {
                    File file = new File(item.getItemPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    continue;
                }
                if (item.getItemType() != 40962 && item.getItemType() != 40961 && item.getItemType() != 40964) {
                    continue;
                }
                bookItems.add(item);
            }
            if (!bookItems.isEmpty()) {
                ClearCacheService.this.deleteItemFiles(bookItems);
            }
        }

        private void refreshCollections() {
            this.loadCollections();
        }

        /**
         * Empties the site store of each collection, adding one to done each time and reporting
         * done*100/total. With total 4 and done 0, two collections report 25 and then 50, and the
         * method returns 2. total must be non-zero because it divides. Note drafts are cleared
         * after the loop, even for an empty list.
         */
        private int deleteSites(List<RssCollectionsInfo> collections, int total, int done) {
            for (int i = 0; i < collections.size(); ++i) {
                RssCollectionsInfo info = collections.get(i);
                ClearCacheService.this.siteDao = SiteDao.getInstance(ClearCacheService.this.getApplicationContext(), info.getSiteId());
                ClearCacheService.this.siteDao.deleteAll();
                ++done;
                Logger2.d(ClearCacheService.TAG, "delete site dao:" + done * 100 / total + "%");
                this.handler.obtainMessage(ClearCacheService.ClearHandler.WHAT_PROGRESS, done * 100 / total, 0).sendToTarget();
            }

            NoteDraftManager.getInstance(ClearCacheService.this.context).clear();
            return done;
        }

        private void clearSystemCache() {
            ImageLoader2.get(ClearCacheService.this.getApplicationContext()).clearCache();
        }

        private void clearOtherCaches() {
            ClearCacheService.this.cacheManager.clearVoicePath();
        }

        /**
         * Needs a current account, since its fid and uid are read directly.
         */
        private List<RssCollectionsInfo> loadCollections() {
            List collections = ClearCacheService.this.fileManager.getCollections(
                    AccountManager.getInstance().getCurrentAccount().getFid(),
                    AccountManager.getInstance().getCurrentAccount().getUid()
            );
            return collections;
        }

        /**
         * Deletes the four groups in order, passing the running count through each deleteFiles
         * call, and skips null groups. A final 100 is sent whatever count was reached.
         */
        private void deleteFileGroups(File[] regxFiles, File[] stdFiles, File[] newsFiles, File[] customFiles, int totalCount, int doneCount) {
            if (regxFiles != null) {
                doneCount = this.deleteFiles(regxFiles, totalCount, doneCount);
            }

            if (stdFiles != null) {
                doneCount = this.deleteFiles(stdFiles, totalCount, doneCount);
            }

            if (newsFiles != null) {
                doneCount = this.deleteFiles(newsFiles, totalCount, doneCount);
            }

            if (customFiles != null) {
                doneCount = this.deleteFiles(customFiles, totalCount, doneCount);
            }

            this.handler.obtainMessage(ClearCacheService.ClearHandler.WHAT_PROGRESS, 100, 0).sendToTarget();
        }

        /**
         * The count advances once per 50 files, not once per file, so 120 files add 2, at indexes
         * 50 and 100. The log shows the percentage before the increment and the message the one
         * after. With total 10 and done 3, the log says 30 and the message says 40.
         */
        private int deleteFiles(File[] files, int totalCount, int doneCount) {
            for (int i = 0; i < files.length; ++i) {
                // Progress is reported once per 50 files.
                if (i > 0 && i % 50 == 0) {
                    Logger2.d(ClearCacheService.TAG, "delete image covers:" + doneCount * 100 / totalCount + "%");
                    ++doneCount;
                    this.handler.obtainMessage(ClearCacheService.ClearHandler.WHAT_PROGRESS, doneCount * 100 / totalCount, 0).sendToTarget();
                }

                if (files[i].isFile()) {
                    files[i].delete();
                } else {
                    this.deleteDirectory(files[i]);
                }
            }
            return doneCount;
        }

        /**
         * Depth-first: children go first, so the final delete meets an empty directory.
         */
        private void deleteDirectory(File dir) {
            if (dir == null) {
                return;
            }
            File[] children = dir.listFiles();

            for (int i = 0; i < children.length; ++i) {
                File child = children[i];
                if (child.isFile()) {
                    child.delete();
                } else {
                    this.deleteDirectory(child);
                }
            }

            dir.delete();
        }
    }

    /**
     * The switch uses the literal values of the WHAT constants, so changing a constant needs the
     * matching case changed too. A finished message calls the progress callback's onFinish before
     * starting the system clear.
     */
    public class ClearHandler extends Handler {
        public static final int WHAT_START = 0;
        public static final int WHAT_PROGRESS = 1;
        public static final int WHAT_CLEAR_DATA = 2;
        public static final int WHAT_FINISHED = 3;
        public static final int WHAT_STOP = 4;

        public ClearHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (ClearCacheService.this.callback != null) {
                        ClearCacheService.this.callback.onStart();
                    }
                    break;
                case 1:
                    if (ClearCacheService.this.callback != null) {
                        ClearCacheService.this.callback.onProgress(msg.arg1);
                    }
                    break;
                case 2:
                    if (ClearCacheService.this.listeners != null) {
                        ClearCacheService.this.listeners.onStart((ClearCacheData) msg.obj);
                    }
                    break;
                case 3:
                    Logger2.d(ClearCacheService.TAG, "DELETE_FINISHED");
                    if (ClearCacheService.this.callback != null) {
                        ClearCacheService.this.callback.onFinish();
                    }
                    ClearCacheService.this.startSystemClear();
                    break;
                case 4:
                    if (ClearCacheService.this.listeners != null) {
                        ClearCacheService.this.listeners.onFinish();
                    }
            }

        }
    }

    public class SystemClearThread extends Thread {
        @Override
        public void run() {
        }
    }

    /**
     * Each dispatch walks a snapshot. A listener can therefore add or remove listeners, itself
     * included, from inside a callback without a ConcurrentModificationException, and the change
     * applies from the next dispatch. Duplicates are kept and called once per entry;
     * removeListener drops only the first match.
     */
    public class ListenerList implements ClearCallback {
        public List<ClearCacheService.ClearCallback> listeners = new ArrayList();

        public void addListener(ClearCacheService.ClearCallback callback) {
            this.listeners.add(callback);
        }

        public void removeListener(ClearCacheService.ClearCallback cb) {
            this.listeners.remove(cb);
        }

        @Override
        public void onStart() {
            List<ClearCacheService.ClearCallback> tmpListeners = new ArrayList();
            tmpListeners.addAll(this.listeners);
            Iterator listenerIterator = tmpListeners.iterator();

            while (listenerIterator.hasNext()) {
                ClearCacheService.ClearCallback listener = (ClearCacheService.ClearCallback) listenerIterator.next();
                listener.onStart();
            }

            tmpListeners.clear();
        }

        @Override
        public void onStart(ClearCacheData clearData) {
            List<ClearCacheService.ClearCallback> tmpListeners = new ArrayList();
            tmpListeners.addAll(this.listeners);
            Iterator listenerIterator = tmpListeners.iterator();

            while (listenerIterator.hasNext()) {
                ClearCacheService.ClearCallback listener = (ClearCacheService.ClearCallback) listenerIterator.next();
                listener.onStart(clearData);
            }

            tmpListeners.clear();
        }

        @Override
        public void onFinish() {
            List<ClearCacheService.ClearCallback> tmpListeners = new ArrayList();
            tmpListeners.addAll(this.listeners);
            Iterator listenerIterator = tmpListeners.iterator();

            while (listenerIterator.hasNext()) {
                ClearCacheService.ClearCallback listener = (ClearCacheService.ClearCallback) listenerIterator.next();
                listener.onFinish();
            }

            tmpListeners.clear();
        }
    }

    /**
     * Client API. Each method runs on the caller's thread and only starts work; results return
     * through the ProgressCallback and the listeners.
     */
    public class ClearBinder extends Binder {
        public void startSystemClear() {
            ClearCacheService.this.startSystemClear();
        }

        /**
         * Marks the data for a system clear and takes the same guarded path as clearCache.
         */
        public void clearSystemCache() {
            ClearCacheData data = new ClearCacheData();
            data.setClearSystem(true);
            ClearCacheService.this.clearCache(data);
        }

        public void clearCache(ClearCacheData clearData) {
            ClearCacheService.this.clearCache(clearData);
        }

        public void deleteItems(List<ClearCacheItem> items) {
            ClearCacheService.this.startDeleteItems(items);
        }

        public void setCallback(ClearCacheService.ProgressCallback cb) {
            ClearCacheService.this.callback = cb;
        }

        public void removeListener(ClearCacheService.ClearCallback cb) {
            ClearCacheService.this.listeners.removeListener(cb);
        }

        public void addListener(ClearCacheService.ClearCallback listener) {
            ClearCacheService.this.listeners.addListener(listener);
        }
    }

    /**
     * The service calls onStart() when a request is refused during a system clear, and onFinish()
     * just before a system-clear thread starts. onStart(ClearCacheData) is delivered for
     * WHAT_CLEAR_DATA messages.
     */
    public interface ClearCallback {
        void onStart();

        void onStart(ClearCacheData clearData);

        void onFinish();
    }

    /**
     * onProgress receives the percentage carried in the message's arg1, from 0 to 100.
     */
    public interface ProgressCallback {
        void onStart();

        void onProgress(int status);

        void onFinish();
    }
}
