/*
 * Keeps one process-wide preload dispatcher and an LRU cache of submitted tasks keyed by task type
 * and key, so a repeated request reuses the existing task instead of submitting a new one.
 * getInstance builds the single instance lazily, with double-checked locking on the volatile
 * field. start clears old note cache on a background thread. preload is the entry point: it does
 * nothing when offline, and for a key already cached it re-dispatches the stored task only in the
 * cases listed there.
 */
package app.preload;

import android.util.LruCache;

import com.elnoren.mobile.webapp.preload.PreloadTask;
import com.elnoren.mobile.webapp.preload.internal.PreloadDispatcher;
import com.elnoren.mobile.webapp.preload.internal.RealPreloadTask;

import app.base2.util.StringUtils2;
import app.preload.notecache.NoteCacheManager;
import app.preload.pool.PreloadKeys;

public class PreloadManager {

    public volatile static PreloadManager instance;
    public PreloadDispatcher dispatcher;
    /**
     * Holds at most 1024 keys and evicts the least recently used one; after eviction the same key
     * submits a fresh task.
     */
    public LruCache<String,RealPreloadTask>taskCache = new LruCache<>(1024);

    public PreloadManager(){
        PreloadConfig config = new PreloadConfig().setThreadCount(4).setQueueSize(10);
        dispatcher = new PreloadDispatcher(config);
    }

    public static PreloadManager getInstance(){
        if (instance == null){
            synchronized (PreloadManager.class){
                if (instance == null ){
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    public void start(){
        cleanOldCache();
    }

    private void cleanOldCache(){
        new Thread(() -> {
            // The cutoff is 30 days before now: 30*24*60*60*1000 = 2,592,000,000 ms, which exceeds
            // the int range, so the L suffix keeps the product in long.
            long before = System.currentTimeMillis() - (30 * 24 * 60 * 60 * 1000L);
            NoteCacheManager.getInstance().deleteNotesBefore(before);
        }).start();
    }

    public void preload(PreloadTask task){
        try {
            if (!PreloadKeys.isNetworkConnected()){
                return;
            }
            String key = PreloadKeys.buildTaskKey(task);
            // A null or empty key (no task, no type, or an empty task key) means the task is
            // neither cached nor dispatched.
            if (StringUtils2.isNotEmpty(key)){
                RealPreloadTask realTask = taskCache.get(key);
                if (realTask == null){
                    taskCache.put(key,dispatcher.submit(task));
                }else {
                    // re-run when the new task ranks higher or the cached one is done
                    if (task.comparePriority(realTask.getTask()) == 1
                            || realTask.state == RealPreloadTask.PreloadState.LOAD_SUCCESS
                            || realTask.state == RealPreloadTask.PreloadState.LOAD_FAIL){
                        // The cached wrapper is reused with its task swapped, so the cache entry
                        // stays the same object; a task still loading with equal or lower priority
                        // is dropped.
                        realTask.setTask(task);
                        dispatcher.dispatch(realTask);
                    }
                }
            }
        }catch (Throwable e){
            // Any failure, including one from the dispatcher, is printed and swallowed, so callers
            // never see an exception.
            e.printStackTrace();
        }
    }
}
