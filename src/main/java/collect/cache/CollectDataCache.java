/*
 * Buffers CollectData entries per preload key in one shared instance and passes them to an
 * ExamUploadDispatcher for upload. addCollectData appends to a key's list, and submitCollectData
 * drains that list plus extra entries into a single dispatcher task. uploadCachedData submits
 * whatever is still buffered under the last-used key. currentKey is the state these three share:
 * it holds the key last given to add or submit, or "" after clear.
 */
package collect.cache;

import com.elnoren.mobile.exam.upload.ExamUploadDispatcher;
import com.elnoren.mobile.webapp.bean.CollectData;
import com.gartetor.loader.Result;

import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectDataCache {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed cache.
     */
    public volatile static CollectDataCache instance;

    public Map<String, List<CollectData>> dataMap;
    public String currentKey;
    public ExamUploadDispatcher uploadDispatcher;
    public CollectCallback callback;

    public CollectDataCache() {
        dataMap = new HashMap<>();
        uploadDispatcher = new ExamUploadDispatcher();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CollectDataCache getInstance() {
        if (instance == null) {
            synchronized (CollectDataCache.class) {
                if (instance == null) {
                    instance = new CollectDataCache();
                }
            }
        }

        return instance;
    }

    /**
     * After clear, uploadCachedData does nothing until a key is added again, because currentKey is
     * empty.
     */
    public void clear() {
        dataMap.clear();
        currentKey = "";
        callback = null;
    }

    public CollectCallback getCallback() {
        return callback;
    }

    public void uploadCachedData(String courseId, String senderPuid) {
        if (dataMap == null || dataMap.isEmpty()) {
            return;
        }

        if (StringUtils2.isNotEmpty(currentKey)) {
            List<CollectData> data = dataMap.get(currentKey);
            // submitCollectData merges in the cached entries itself, so only an empty extra list is
            // passed; a key that was already submitted has nothing left to send.
            if (data != null) {
                submitCollectData(currentKey, senderPuid, courseId, new ArrayList<CollectData>());
            }
        }
    }

    /**
     * Example: adding a and then b under "k" leaves {"k": [a, b]}. A null data still registers "k"
     * with an empty list, so a later uploadCachedData submits an empty task.
     */
    public void addCollectData(String preloadKey, CollectData data) {
        this.currentKey = preloadKey;

        List<CollectData> collectDatas = dataMap.remove(preloadKey);
        if (collectDatas == null) {
            collectDatas = new ArrayList<>();
        }
        if (data != null) {
            collectDatas.add(data);
        }
        dataMap.put(currentKey, collectDatas);
    }

    public void submitCollectData(
            String preloadKey,
            String senderUid,
            String courseId,
            final List<CollectData> collectDatas
    ) {
        this.currentKey = preloadKey;
        // Merge the cached entries for this key with the given ones before submitting.
        List<CollectData> dataList = dataMap.remove(preloadKey);
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.addAll(collectDatas);

        // Example: with [a, b] buffered under "k", submitting "k" with [c] sends [a, b, c] and
        // leaves no entry for "k" in the map.
        uploadDispatcher.submitTask(senderUid, courseId, dataList);
    }

    public void setCallback(CollectCallback callback) {
        this.callback = callback;
    }

    public interface CollectCallback {

        void onResult(Result<List<CollectData>> result);

    }
}
