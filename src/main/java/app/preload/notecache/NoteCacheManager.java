/*
 * Caches note JSON in a local Room table keyed by note id, reaching the database singleton and its
 * note DAO on each call. saveNote writes a row stamped with the current time. fetchNote reads a
 * row on a new thread and parses it into TData<NoteInfo>, delivered through LiveData.
 * updateNoteIfNewer chooses between overwriting the cached note and merging the cached body text
 * into fresh data, and deleteNotesBefore prunes rows by the stored time. Except in fetchNote, DAO
 * work runs on the caller's thread, and most failures are printed and turned into -1, false or
 * null.
 */
package app.preload.notecache;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;
import app.imaging.GsonProvider;
import app.preload.notecache.dao.NoteDao;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.webapp.preload.persistence.db.PreloadCacheDatabase;
import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 该类封装笔记缓存管理
 */
@NBSInstrumented
public class NoteCacheManager {

    /**
     * Declared volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile NoteCacheManager instance;

    public static NoteCacheManager getInstance() {
        // Only a caller that finds the field null takes the lock, and the second null check stops
        // two threads that both passed the first check from each building an instance.
        if (instance == null) {
            synchronized (NoteCacheManager.class) {
                if (instance == null) {
                    instance = new NoteCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 查找笔记的版本号
     */
    public int getNoteVersion(String noteId) {
        // -1 marks an empty id or a failed query. A missing row comes back from the DAO as 0, so
        // any value below 1 means no usable cache.
        if (StringUtils2.isNotEmpty(noteId)) {
            try {
                return PreloadCacheDatabase.getInstance(AppLifecycleManager.getInstance()
                        .getApplication()).getPreloadNoteDao().getNoteVersion(noteId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public LiveData<TData<NoteInfo>> fetchNote(final String noteId) {
        // Each call returns a fresh LiveData whose value arrives later through postValue.
        // Observers see null for an empty id, a missing row, empty data or any parse error.
        MutableLiveData<TData<NoteInfo>> liveData = new MutableLiveData<>();
        if (StringUtils2.isEmpty(noteId)) {
            liveData.postValue(null);
            return liveData;
        }
        // Each call starts a plain thread so the blocking DAO query and the parsing stay off the
        // caller's thread.
        new Thread(() -> {
            try {
                PreloadNote note = PreloadCacheDatabase.getInstance(AppLifecycleManager.getInstance().getApplication()).getPreloadNoteDao()
                        .findNote(noteId);
                if (note != null && StringUtils2.isNotEmpty(note.getData())) {
                    // Builds the generic type TData<NoteInfo> so Gson fills the inner data as
                    // NoteInfo instead of a raw map.
                    Type type = createParameterizedType(TData.class, NoteInfo.class);
                    Gson gson = GsonProvider.getGson();
                    String json = note.getData();
                    TData<NoteInfo> tData = (TData<NoteInfo>) (!(gson instanceof Gson) ? gson.fromJson(json, type)
                            : NBSGsonInstrumentation.fromJson(gson, json, type));
                    tData.setJson(note.getData());
                    liveData.postValue(tData);
                } else {
                    liveData.postValue(null);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                liveData.postValue(null);
            }
        }).start();
        return liveData;
    }

    /**
     * Returns true only when both strings are non-empty and the insert did not throw.
     */
    public boolean saveNote(String noteId, String jsonData, int version) {
        if (StringUtils2.isNotEmpty(noteId) && StringUtils2.isNotEmpty(jsonData)) {
            try {
                NoteDao noteDao = PreloadCacheDatabase
                        .getInstance(AppLifecycleManager.getInstance().getApplication()).getPreloadNoteDao();
                PreloadNote note = new PreloadNote();
                note.setNoteId(noteId);
                note.setData(jsonData);
                note.setVersion(version);
                // deleteNotesBefore compares against createTime, so every save, including a merge
                // resave, restarts the note's age.
                note.setCreateTime(System.currentTimeMillis());
                // The DAO replaces any row with the same noteId, so this acts as an upsert.
                noteDao.insert(note);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 新版本数据保存成功时返回true,否则返回false;版本相同时合并本地缓存的正文后保存
     *
     * @param noteId      笔记id
     * @param oldVersion  本地数据库中笔记版本
     * @param jsonObject  异步加载中查询到的最新的笔记数据json字符串
     * @param newVersion  异步加载中查询到的最新的笔记数据版本
     */
    public boolean updateNoteIfNewer(String noteId, int oldVersion, String jsonObject, int newVersion) {
        if (StringUtils2.isEmpty(noteId) || StringUtils2.isEmpty(jsonObject)) {
            return false;
        }
        // Example: with a cached version of 3, a fetched 4 saves the fetched JSON outright, a
        // fetched 3 merges, and a fetched 2 leaves the cache untouched.
        if (newVersion > oldVersion) {
            return saveNote(noteId, jsonObject, newVersion);
        } else if (newVersion == oldVersion) {
            // This lookup is outside any try, so a database error here propagates to the caller.
            PreloadNote oldNoteEntity = PreloadCacheDatabase
                    .getInstance(AppLifecycleManager
                            .getInstance().getApplication()).getPreloadNoteDao()
                    .findNote(noteId);
            if (oldNoteEntity != null && oldNoteEntity.getData() != null) {
                // 把PreloadNote中缓存的正文内容合并到jsonObject中并存入PreloadNote
                String mergeNoteData = mergeNoteData(jsonObject, oldNoteEntity);
                if (StringUtils2.isNotEmpty(mergeNoteData)) {
                    // The result of this save is not used, and the equal-version path falls
                    // through to return false.
                    saveNote(noteId, mergeNoteData, newVersion);
                }
            }
        }
        return false;
    }

    /**
     * @return 合并后的笔记数据,无法合并时返回null
     */
    private String mergeNoteData(String jsonObject, PreloadNote preloadNote) {
        try {
            // Malformed JSON in either string lands in the catch and yields null, which makes the
            // caller skip saving.
            JSONObject json = new JSONObject(jsonObject);
            int jsonObject_result = json.optInt("result");
            JSONObject jsonObject_data = json.optJSONObject("data");

            int preloadNote_result = -1;
            JSONObject preloadNote_data = null;
            // The cached body is read only when the fetched response has result 1 and its
            // data.version matches the version column of the cached row. Otherwise
            // preloadNote_result stays -1 and the method returns null.
            if (jsonObject_result == 1 && jsonObject_data != null && jsonObject_data.optInt("version") == preloadNote.getVersion()) {
                JSONObject preLoadNoteJSONObject = new JSONObject(preloadNote.getData());
                preloadNote_result = preLoadNoteJSONObject.optInt("result");
                preloadNote_data = preLoadNoteJSONObject.optJSONObject("data");
            }
            if (preloadNote_result == 1 && preloadNote_data != null) {
                // optString gives an empty string for a missing key, and that empty string is what
                // gets stored.
                jsonObject_data.putOpt("content", preloadNote_data.optString("content"));
                jsonObject_data.putOpt("rtf_content", preloadNote_data.optString("rtf_content"));
                json.put("data", jsonObject_data);
                return NBSJSONObjectInstrumentation.toString(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除指定时间之前的笔记数据
     *
     * @param before UTC时间的毫秒数
     */
    public void deleteNotesBefore(long before) {
        try {
            PreloadCacheDatabase.getInstance(AppLifecycleManager.
                    getInstance().getApplication()).getPreloadNoteDao().deleteNotesBefore(before);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * ParameterizedType 接口的实现类,泛型类型
     */
    public static ParameterizedType createParameterizedType(final Class rawType, final Type... typeArguments) {
        // Gson needs only the raw type and the argument list here; a null owner marks a top-level
        // type.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
