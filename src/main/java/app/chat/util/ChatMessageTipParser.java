/*
 * Caches objects that Gson parses from JSON strings, keyed by the JSON text itself together with
 * the target class. Both lookup methods scan the shared synchronized list under its lock and
 * refresh the timestamp of a hit. On a miss, getOrFetch parses on the calling thread, while
 * getOrFetchAsync parses on a small background executor and reports through an AsyncCallback.
 * Before a new entry is added, trimIfFull drops the earliest-added entries once the list holds
 * 1000, so eviction follows insertion order rather than the timestamps.
 */
package app.chat.util;

import android.text.TextUtils;

import app.datalist.ThreadPools;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;

import app.async.AsyncCallback;

import app.imaging.GsonProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

@NBSInstrumented
public class ChatMessageTipParser {
    public static ChatMessageTipParser sInstance;
    public static Executor sExecutor = ThreadPools.newExecutor(2, 3, 5);


    public List<CacheEntry> cacheEntries = Collections.synchronizedList(new ArrayList<CacheEntry>());

    /**
     * Created on the first call and reused afterwards.
     */
    public static ChatMessageTipParser getInstance() {
        if (sInstance == null) {
            sInstance = new ChatMessageTipParser();
        }
        return sInstance;
    }

    private void trimIfFull() {
        if (cacheEntries.size() < 1000) return;
        evictOldest();
    }

    /**
     * Removes entries from the front until the list is empty or 201 are gone, since the break
     * fires only once count passes 200.
     */
    private synchronized void evictOldest() {
        int count = 0;
        while (!cacheEntries.isEmpty()) {
            cacheEntries.remove(0);
            count++;
            if ((count > 200)) break;
        }
    }

    public <T> T getOrFetch(String key, Class<T> type) {
        CacheEntry matchEntry = null;
        int i = 0;
        synchronized (cacheEntries) {
        do {
            if (i >= cacheEntries.size()) break;
            CacheEntry entry = cacheEntries.get(i);
            if (type == entry.type && TextUtils.equals(key, entry.key)) {
                matchEntry = entry;
                matchEntry.timestamp = System.currentTimeMillis();//更新时间
                break;
            }
            i++;
        } while (true);
        }


        // A hit whose value is still null, such as an entry added by getOrFetchAsync before its
        // parse finished, is reused here and its value filled by parsing.
        if (matchEntry != null && matchEntry.value != null) {
            return (T) matchEntry.value;
        }


        trimIfFull();
        if (matchEntry == null) {
            matchEntry = new CacheEntry();
            matchEntry.key = key;
            matchEntry.type = type;
            matchEntry.timestamp = System.currentTimeMillis();
            cacheEntries.add(matchEntry);
        }

        Gson gson = GsonProvider.getGson();
        // The key string is the JSON being parsed; a parse exception reaches the caller after the
        // entry has already been added to the list.
        T t = gson instanceof Gson?NBSGsonInstrumentation.fromJson(gson,key,type):gson.fromJson(key,type);
        matchEntry.value = t;

        return (T) matchEntry.value;
    }

    public <T> T getOrFetchAsync(final String key, final Class<T> type, final AsyncCallback callback) {
        CacheEntry matchEntry = null;
        int i = 0;
        synchronized (cacheEntries) {
        do {
            if (i >= cacheEntries.size()) break;
            CacheEntry entry = cacheEntries.get(i);
            if ((null != entry) && type == entry.type && TextUtils.equals(key, entry.key)) {
                matchEntry = entry;
                matchEntry.timestamp = System.currentTimeMillis();//更新时间
                // A hit returns at once, even when its value is still null because the background
                // parse for that entry has not yet run.
                return (T) matchEntry.value;
            }
            i++;
        } while (true);
        }

        TaskExecutor.getInstance().execute(new BackgroundTask<CacheEntry>() {

            @Override
            public CacheEntry doInBackground() {
                trimIfFull();
                CacheEntry cacheEntry = new CacheEntry();
                cacheEntry.key = key;
                cacheEntry.type = type;
                cacheEntry.timestamp = System.currentTimeMillis();
                cacheEntries.add(cacheEntry);

                Gson gson = GsonProvider.getGson();
                T t = gson instanceof Gson?NBSGsonInstrumentation.fromJson(gson,key,type):gson.fromJson(key,type);
                cacheEntry.value = t;

                return cacheEntry;
            }
        }, sExecutor).setCallback(new TaskCallback<CacheEntry>() {
            @Override
            public void onComplete(CacheEntry result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });

        // On a miss the result arrives only through the callback, so callers get null here.
        return null;
    }


    public static class CacheEntry<T> {

        public Class<T> type;
        public String key;
        public T value;
        public long timestamp;
    }

    public synchronized void clear() {
        cacheEntries.clear();
    }
}
