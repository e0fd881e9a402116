/*
 * Builds the cache categories the cleanup screens show, measures their size on disk and deletes
 * their files, with the work run in TaskExecutor background tasks. onCreate seeds itemsData with
 * an empty list and calls loadItems, which builds the system and download items, posts each to its
 * own LiveData and then starts computeSizes to fill in byte counts. Clients reach the service
 * through CacheBinder; clearItems and clearFiles each return a fresh LiveData that receives the
 * bytes freed. Size and file-list updates change the shared CacheItem objects in place.
 */
package com.elnoren.study.settings.cache;

import android.app.Service;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.files.StorageUnit;
import com.hyphenate.util.PathUtil;

import app.util2.Logger2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.book.ShelfRepository;
import app.file.util.StorageDirs;
import app.cache.ui.ActionCallback;
import app.cache.ui.CacheStamp;
import app.cache.ui.SizeProvider;
import app.cache.ui.TimestampSetter;
import app.cache.clean.AsyncClearer;
import app.cache.clean.CacheFileFactory;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

/**
 * 缓存分类的加载、大小统计与清理服务
 */
public class CacheService extends Service {
    /**
     * Keys naming the two categories; getItem and removeFiles branch on them.
     */
    public static final String SYSTEM_KEY="system";
    public static final String DOWNLOAD_KEY="download";


    /**
     * Binder handed to bound clients. Each method delegates to the enclosing service, so all
     * clients share its LiveData fields.
     */
    public class CacheBinder extends Binder{
        public LiveData<List<CacheItem>> getItems() {
            return CacheService.this.itemsData;
        }

        public void refresh() {
            CacheService.this.loadItems();
        }

        /**
         * Only the download key maps to a live category. Any other key, the system key included,
         * gets a new MutableLiveData that the shown code never sets.
         */
        public LiveData<CacheItem> getItem(String key){
            if (Objects.equals(key, DOWNLOAD_KEY)){
                return CacheService.this.getDownloadItem();
            }
            return new MutableLiveData<>();
        }

        public LiveData<Long> clearItems(List<CacheItem> list){
            return CacheService.this.clearItems(list);
        }

        public LiveData<Long> clearFiles(String key, List<CacheFile> list){
            return CacheService.this.clearFiles(key, list);
        }
    }

    public MediatorLiveData<List<CacheItem>> itemsData;
    public MediatorLiveData<CacheItem> systemItemData;
    public MediatorLiveData<CacheItem> downloadItemData;

    public CacheService() {
        // The LiveData fields are created in the constructor, before onCreate, so the binder
        // getters never return null.
        itemsData = new MediatorLiveData<>();
        systemItemData = new MediatorLiveData<>();
        downloadItemData = new MediatorLiveData<>();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, which holds no state beyond its link to this service.
        return new CacheBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        itemsData.setValue(new ArrayList<>());
        loadItems();
    }

    /*
     * 加载缓存分类
     */
    private void loadItems() {

        // Both items are built in the background and posted to their own LiveData as soon as each
        // is ready. itemsData is set only in the callback, so its listeners see the new list once,
        // with sizes still 0 until computeSizes finishes.
        TaskExecutor.getInstance().submit(new BackgroundTask<List<CacheItem>>() {

            @Override
            public List<CacheItem> doInBackground() {
                List<CacheItem> list = new ArrayList<>();
                //系统缓存
                CacheItem systemItem = buildSystemItem();
                list.add(systemItem);
                systemItemData.postValue(systemItem);
                //下载目录
                CacheItem downloads = buildDownloadItem();
                list.add(downloads);
                downloadItemData.postValue(downloads);
                return list;
            }
        }).setCallback(new TaskCallback<List<CacheItem>>() {
            @Override
            public void onComplete(List<CacheItem> result) {
                itemsData.setValue(result);
                //异步加载缓存大小
                computeSizes();
            }

            // A failed load is ignored and leaves itemsData at its earlier value, which right
            // after onCreate is the empty list.
            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    private CacheItem buildDownloadItem() {
        CacheItem downloadItem = new CacheItem();
        downloadItem.setKey(DOWNLOAD_KEY);
        downloadItem.setTitle(getString(R.string.clean_download));
        //已下载书籍的文件列表
        List<CacheFile> downloadFiles = new ArrayList<>();
        ShelfRepository repository = new ShelfRepository(getApplication());
        // Each unclassified book with a non-empty ssid becomes one entry, and books without one
        // are skipped. The item lists file details, deletes whole directories and runs an
        // AsyncClearer after clearing.
        List<Book> books = repository.queryUnclassifiedBooks();
        for (Book book : books){
            if (StringUtils2.isEmpty(book.getSsid()))continue;
            downloadFiles.add(CacheFileFactory.buildCacheFile(getApplicationContext(),book, null));
        }
        downloadItem.setFileList(downloadFiles);
        downloadItem.setDetails(true);
        downloadItem.setDeleteInclusive(true);
        downloadItem.setDeletedCallback(new AsyncClearer(getApplicationContext()));
        return downloadItem;
    }

    private CacheItem buildSystemItem() {
        CacheItem systemItem = new CacheItem();
        systemItem.setKey(SYSTEM_KEY);
        systemItem.setTitle(getString(R.string.clean_system));
        List<CacheFile> fileList = new ArrayList<>();
        //文件缓存
        CacheFile cacheFile = new CacheFile();
        cacheFile.setName(getString(R.string.clean_system));
        String cacheDir = StorageDirs.externalCacheDirectory(getApplicationContext()).getDirectory().getAbsolutePath();
        cacheFile.setPath(cacheDir);
        fileList.add(cacheFile);
        //Glide 内部磁盘缓存
        CacheFile memoryCache = new CacheFile();
        memoryCache.setName("Glide Internal Cache");
        String imgCacheDir = new File(getCacheDir(),"image_manager_disk_cache").getAbsolutePath();
        memoryCache.setPath(imgCacheDir);
        // These two entries carry a CacheStamp as clear executor, so clearFile takes their freed
        // size from that executor instead of deleting the directory itself.
        memoryCache.setClearExecutor(new CacheStamp(getApplicationContext(), 0));
        fileList.add(memoryCache);
        //Glide 外部磁盘缓存
        CacheFile extraMemoryCache = new CacheFile();
        extraMemoryCache.setName("Glide External Cache");
        String externalImgCacheDir = new File(getExternalCacheDir(),"image_manager_disk_cache").getAbsolutePath();
        extraMemoryCache.setPath(externalImgCacheDir);
        extraMemoryCache.setClearExecutor(new CacheStamp(getApplicationContext(), 0));
        fileList.add(extraMemoryCache);

        //音频文件
        File dir = PathUtil.getInstance().getVoicePath();
        // Voice and video folders from PathUtil are added only when it returns a directory;
        // otherwise the category just has fewer entries.
        if (dir!=null) {
            CacheFile voiceFile = new CacheFile();
            voiceFile.setName("聊天音频");
            voiceFile.setPath(dir.getPath());
            fileList.add(voiceFile);
        }

        //视频文件
        dir = PathUtil.getInstance().getVideoPath();
        if (dir!=null) {
            CacheFile videoFile = new CacheFile();
            videoFile.setName("聊天视频");
            videoFile.setPath(dir.getPath());
            fileList.add(videoFile);
        }
        systemItem.setFileList(fileList);
        // Files are not listed in detail, and root directories are kept when clearing.
        systemItem.setDetails(false);
        systemItem.setDeleteInclusive(false);
        return systemItem;
    }

    /*
     * 计算缓存大小
     */
    private void computeSizes() {
        // Works on the same CacheItem objects that itemsData holds and writes their sizes from the
        // background thread. If itemsData holds no list, the pass is skipped.
        List<CacheItem> items = itemsData.getValue();
        if (items==null)return;
        TaskExecutor.getInstance().submit(new BackgroundTask<List<CacheItem>>() {
            @Override
            public List<CacheItem> doInBackground() {
                for (CacheItem item: items){
                    long total = 0;
                    List<CacheFile> fileList = item.getFileList();
                    for (CacheFile dir: fileList){
                        long size = 0;
                        if (dir.getPath()!=null) {
                            size = computeSize(new File(dir.getPath()));
                        }
                        dir.setSize(size);
                        SizeProvider provider = dir.getClearExecutor();
                        // Executors that are TimestampSetters are handed the measured byte count.
                        if (provider instanceof TimestampSetter) {
                            ((TimestampSetter) provider).setTimestamp(size);
                        }
                        Logger2.log("cache directory size: " + size + "(" + StorageUnit.BYTES.toMegabytesF(size) + "MB) dir: "+dir.getPath());
                    }
                    //计算总大小
                    for (CacheFile file : fileList){
                        total += file.getSize();
                    }
                    item.setSize(total);
                }
                return items;
            }
        }).setCallback(new TaskCallback<List<CacheItem>>() {
            @Override
            public void onComplete(List<CacheItem> result) {
                // Result sizes are copied onto the current itemsData list by key, since that list
                // may have been replaced while the task ran. If any current item has no matching
                // key, isMatch turns false and the whole pass runs again on the current list.
                List<CacheItem> value = itemsData.getValue();
                if (value == null)return;
                boolean isMatch = true;
                for (CacheItem item : value){
                    CacheItem selected = null;
                    for (CacheItem next : result){
                        if (Objects.equals(item.getKey(), next.getKey())){
                            selected = next;
                            break;
                        }
                    }
                    if (selected!=null){
                        item.setSize(selected.getSize());
                    }
                    else {
                        isMatch = false;
                    }
                }
                itemsData.postValue(value);
                //递归更新
                if (!isMatch){
                    computeSizes();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * 计算大小
     */
    private long computeSize(File root) {
        // Walks the tree breadth-first and sums the lengths of regular files. A missing root gives
        // 0, a plain file gives its own length, and a folder whose listing returns null adds
        // nothing. A folder holding a 100-byte file and a subfolder with 50 bytes yields 150.
        if (!root.exists())return 0;
        if (root.isFile()){
            return root.length();
        }
        long total = 0;
        Queue<File> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()){
            File parent = queue.poll();
            File[] listFiles = parent.listFiles();
            if (listFiles == null)continue;
            for (File file : listFiles){
                if (file.isDirectory()){
                    queue.add(file);
                }
                else {
                    total += file.length();
                }
            }
        }

        return total;
    }

    private void removeItems(List<CacheItem> targets){
        List<CacheItem> restItems = new ArrayList<>();
        restItems.addAll(itemsData.getValue());
        for (CacheItem cacheItem : targets) {
            Iterator<CacheItem> iterator = restItems.iterator();
            while (iterator.hasNext()){
                CacheItem next = iterator.next();
                if (Objects.equals(cacheItem.getKey(), next.getKey())){
                    iterator.remove();
                    break;
                }
            }
        }
        itemsData.setValue(restItems);
    }


    public LiveData<CacheItem> getDownloadItem() {
        return downloadItemData;
    }

    /**
     * 清除关联列表
     */
    private LiveData<Long> clearItems(List<CacheItem> targets) {
        // The targets are copied first, so later edits to the caller's list don't change which
        // items are cleared. Each item's files are cleared and then its deleted callback runs; a
        // null file list counts as empty. itemsData is not changed here.
        MutableLiveData<Long> result = new MutableLiveData<>();
        List<CacheItem> list = new ArrayList<>();
        list.addAll(targets);
        TaskExecutor.getInstance().submit(new BackgroundTask<Long>() {
            @Override
            public Long doInBackground() {
                long cancelSize = 0;
                //删除目录
                for (CacheItem item : list){
                    List<CacheFile> files = item.getFileList();
                    if (files==null)files = new ArrayList<>();
                    for (CacheFile dir : files){
                        cancelSize += clearFile(dir, item.isDeleteInclusive());
                    }
                    ActionCallback deletedAction = item.getDeletedCallback();
                    if (deletedAction!=null){
                        deletedAction.onComplete();
                    }
                }
                return cancelSize;
            }
        }).setCallback(new TaskCallback<Long>() {
            @Override
            public void onComplete(Long aLong) {
                Logger2.log("clear cache total size: " + StorageUnit.BYTES.toMegabytesF(aLong) + "MB");
                // A null total is posted as 0, and a failed task also posts 0.
                result.postValue(aLong!=null?aLong:0);
            }

            @Override
            public void onError(Throwable throwable) {
                result.postValue(0L);
            }
        });
        return result;
    }

    private long clearFile(CacheFile dir, boolean deleteInclusive) {
        // An entry with a clear executor is not touched on disk here; the freed size is whatever
        // the executor's getSize reports.
        SizeProvider provider = dir.getClearExecutor();
        if (provider!=null){
            return provider.getSize();
        }
        File root = new File(dir.getPath());
        if (!root.exists())return 0;
        long total = 0;
        // A single file counts toward the total only when its delete succeeds.
        if (root.isFile()){
            long length = root.length();
            boolean success = root.delete();
            if (success) {
                total = length;
            }
        }
        else if (root.isDirectory()) {
            // Directories are walked breadth-first. A file adds its length only if it was deleted,
            // so a file that could not be removed leaves the total unchanged.
            Queue<File> queue = new ArrayDeque<>();
            queue.add(root);
            while (!queue.isEmpty()) {
                File parent = queue.poll();
                File[] listFiles = parent.listFiles();
                if (listFiles == null) continue;
                for (File file : listFiles) {
                    //目录
                    if (file.isDirectory()) {
                        queue.add(file);
                    }
                    else {
                        long length = file.length();
                        boolean success = file.delete();
                        if (success){
                            total += length;
                        }
                        Logger2.log("clear cache: " + success + " size: " + StorageUnit.BYTES.toMegabytesF(total) + "MB " + file.getAbsolutePath());
                    }
                }
                // Each visited directory is then passed to delete, the root only when
                // deleteInclusive is set. Directory deletions are logged but add nothing to the
                // total.
                boolean rootClear = false;
                if (parent.compareTo(root)==0){
                    if (deleteInclusive){
                        rootClear = parent.delete();
                    }
                }
                else {
                    rootClear = parent.delete();
                }
                Logger2.log("clear cache: " + rootClear + " dir: " + parent.getAbsolutePath());
            }
        }
        return total;
    }

    private LiveData<Long> clearFiles(String key, List<CacheFile> files) {
        MutableLiveData<Long> result = new MutableLiveData<>();
        // The target comes from emptyItem, a fresh CacheItem whose flags keep their defaults. So
        // deleteInclusive is false, root directories are kept, and no deleted callback runs.
        CacheItem target = emptyItem(key).getValue();
        TaskExecutor.getInstance().submit(new BackgroundTask<Long>() {
            @Override
            public Long doInBackground() {
                long cancelSize = 0;
                for (CacheFile dir : files) {
                    cancelSize += clearFile(dir, target != null ? target.isDeleteInclusive() : true);
                }
                ActionCallback deletedAction = target != null ? target.getDeletedCallback():null;
                if (deletedAction != null) {
                    deletedAction.onComplete();
                }
                return cancelSize;
            }
        }).setCallback(new TaskCallback<Long>() {
            @Override
            public void onComplete(Long aLong) {
                // On success the cleared paths are dropped from the category's file list and its
                // size is recomputed before the freed count is posted. On error 0 is posted and
                // the list is left as it was.
                removeFiles(key, files);
                result.postValue(aLong);
            }

            @Override
            public void onError(Throwable throwable) {
                result.postValue(0L);
            }
        });
        return result;
    }

    private void removeFiles(String key, List<CacheFile> files) {
        // itemsData must hold an item with this key, because targetItem is used directly. Entries
        // are matched by path, and only the first match for each file is removed. The size becomes
        // the sum of what remains: entries of 10, 20 and 30 bytes minus the 20-byte one give 40.
        List<CacheItem> allItems = new ArrayList<>();
        allItems.addAll(itemsData.getValue());
        CacheItem targetItem = null;
        for (CacheItem item : allItems){
            if (Objects.equals(item.getKey(), key)){
                targetItem = item;
                break;
            }
        }
        if (files == null)return;
        for (CacheFile next : files){
            Iterator<CacheFile> iterator = targetItem.getFileList().iterator();
            while (iterator.hasNext()){
                CacheFile file = iterator.next();
                if (Objects.equals(file.getPath(), next.getPath())){
                    iterator.remove();
                    break;
                }
            }
        }
        long total = 0;
        for (CacheFile file : targetItem.getFileList()){
            total += file.getSize();
        }
        targetItem.setSize(total);
        // Posts to the LiveData held for this key, so observers of itemsData see only the
        // in-place list change.
        if (Objects.equals(DOWNLOAD_KEY, key)){
            downloadItemData.postValue(targetItem);
        }
        else if (Objects.equals(SYSTEM_KEY, key)){
            systemItemData.postValue(targetItem);
        }
    }

    /**
     * Whatever the key, returns a LiveData that already holds a new CacheItem with only the key
     * and an empty file list set.
     */
    private MutableLiveData<CacheItem> emptyItem(String key) {
        if (Objects.equals(SYSTEM_KEY, key)){
        }
        else if (Objects.equals(DOWNLOAD_KEY, key)){
        }
        CacheItem item = new CacheItem();
        item.setKey(key);
        item.setFileList(new ArrayList<>());
        MutableLiveData<CacheItem> itemLiveData = new MutableLiveData<>();
        itemLiveData.setValue(item);
        return itemLiveData;
    }
}
