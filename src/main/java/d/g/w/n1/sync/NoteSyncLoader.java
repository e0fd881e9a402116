/*
 * Works out how many notes need syncing for the current account and reports that count to every
 * waiting callback. requestSync queues callbacks and starts a background run unless the loading
 * flag is set. The run starts from the number of pending local notes. It then pages through the
 * server's note versions changed since the saved update time, adding each version that is newer
 * than the local copy. A large gap between the server and local totals cuts the count short at
 * 100. Callbacks are notified when the run completes or fails, then dropped.
 */
package d.g.w.n1.sync;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.cache.store.Logger2;
import app.api.ApiUrls;
import app.note.draft.NoteDao;
import app.image3.PreferenceUtils;
import app.imaging.GsonProvider;
import app.util2.LogDecryptor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoteSyncLoader {

    /**
     * Prefix of the preference key that holds the last update time. The account puid is appended,
     * so each account keeps its own value.
     */
    public static final String LAST_UPDATE_TIME_KEY = "note_last_update_time";

    public Context context;

    public static NoteSyncLoader instance;

    /**
     * Local note store; it supplies pending notes, the user's note count and notes looked up by
     * cid.
     */
    public NoteDao noteCache;
    /**
     * Set inside the background task and cleared in onComplete or onError. While it is true,
     * requestSync only queues the callback.
     */
    public boolean loading = false;
    /**
     * Callbacks waiting for the current run; a callback already in the list is not added a second
     * time.
     */
    public List<TaskCallback<Integer>> callbacks = new ArrayList<>();

    public NoteSyncLoader(Context context) {
        this.context = context;
        noteCache = NoteDao.getInstance(context);
    }

    /**
     * synchronized lazy singleton; only the application context is kept.
     */
    public static synchronized NoteSyncLoader getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adds callback to the waiting list and, unless a run is in progress, submits
     * countNoteVersions to TaskExecutor.backgroundExecutor. Every queued callback then receives
     * the run's count or its error.
     */
    public void requestSync(final TaskCallback<Integer> callback) {
        LogDecryptor.showNote(context.getApplicationContext(), "---HasNoteSyncLoader----check---");
        if (!callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
        // A caller that arrives during a run is only queued, and is notified when that run
        // finishes.
        if (loading) {
            LogDecryptor.showNote(context.getApplicationContext(), "---HasNoteSyncLoader----check---isLoading====" + loading);
            return;
        }

        TaskExecutor.backgroundExecutor().submit(new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                loading = true;
                return countNoteVersions();
            }
        }).subscribe(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer data) {
                LogDecryptor.showNote(context.getApplicationContext(), "---HasNoteSyncLoader----check---onComplete====");
                // The loop runs over a copy, so callbacks added during notification do not disturb
                // it. removeAll then keeps those new callbacks unless they were already in the
                // copy.
                List<TaskCallback<Integer>> notified = new ArrayList<>(callbacks);
                if (!notified.isEmpty()) {
                    for (TaskCallback<Integer> c : notified) {
                        if (c != null) {
                            c.onComplete(data);
                        }
                    }
                }
                // Notified callbacks are removed after notifying, so a callback is called only
                // once; the next request starts a new run.
                callbacks.removeAll(notified);
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                LogDecryptor.showNote(context.getApplicationContext(), "---HasNoteSyncLoader----check---onError====" + e.getMessage());
                if (!callbacks.isEmpty()) {
                    for (TaskCallback<Integer> c : callbacks) {
                        if (c != null) {
                            c.onError(e);
                        }
                    }
                }
                // Unlike onComplete, this path loops over callbacks directly and then clears the
                // list, dropping every waiting callback.
                callbacks.clear();
                loading = false;
            }
        });
    }

    /**
     * Runs on the background thread. It starts from the number of pending notes, then requests
     * pages of up to 500 note versions changed since the saved update time for the current puid,
     * adding the countNeedUpdate result for each page. It returns 100 early when the totals differ
     * too much. Any exception is rethrown as a RuntimeException, so the task reports an error.
     */
    private int countNoteVersions() {
        Logger2.getLogger().log("getNoteVersionList...");

        List<Note> pendingNotes = noteCache.listPendingNotes();
        int allCountLocal = noteCache.countUserNotes();
        int count = pendingNotes.size();

        LogDecryptor.showNote(context.getApplicationContext(), "---HasNoteSyncLoader----getNoteVersionList====count====" + count + "----allCountLocal==" + allCountLocal);

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Defaults to 0 when nothing is stored for this puid, so the first sync asks from the very
        // start.
        long updateTime = PreferenceUtils.getLong(context, LAST_UPDATE_TIME_KEY + puid, 0L);

        String url;
        // pageCount starts at 1, so the first page is always requested. pageIndex is incremented
        // inside the URL call, so the first request asks for page 1, and each reply then sets
        // pageCount.
        for (int pageIndex = 0, pageCount = 1; pageIndex < pageCount; ) {
            url = ApiUrls.getNotesVersionUrl(context, updateTime + "", (++pageIndex) + "", "500");
            LogDecryptor.showNote(context.getApplicationContext(), "---HasNoteSyncLoader----getNoteVersionList====url====" + url);
            try {
                // STEP 1. 请求服务器接口，获取笔记Version列表
                String result = HttpHelper.getText(url);
                LogDecryptor.showPersistentNote(context.getApplicationContext(),
                        "---HasNoteSyncLoader----getNoteVersionList====response====" + result, "note");
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    // A missing or zero result field skips this page without failing the run.
                    if (json.optInt("result", 0) != 0) {
                        ParameterizedType type = parameterizedType(TNoteListData.class, NoteVersion.class);
                        Gson gson = GsonProvider.get();
                        String dataString = json.optString("data");
                        TNoteListData<NoteVersion> dataList = gson.fromJson(dataString, type);
                        if (dataList != null) {
                            if (dataList.getList() != null) {
                                // The totals are checked only on page 1, comparing the server's
                                // realCount with pending plus local notes. For example, server 350
                                // against 10 pending and 200 local gives a total of 210 and a gap
                                // of 140, which is over 99, so 100 is returned at once. With
                                // server 300 the gap is 90 and counting goes on.
                                if (pageIndex == 1) {
                                    int realCountServer = dataList.getRealCount();
                                    int realCountTotal = pendingNotes.size() + allCountLocal;
                                    LogDecryptor.showNote(context.getApplicationContext(),
                                            "---HasNoteSyncLoader----getNoteVersionList====realCount====" + realCountServer + "---size===" + realCountTotal + "---allCountLocal===" + allCountLocal);
                                    // 本地与服务器数量相差过大
                                    if (realCountServer - realCountTotal > 99 || realCountTotal - realCountServer > 99) {
                                        return 100;
                                    }
                                }
                                // countNeedUpdate removes entries from dataList's own list as it
                                // works.
                                count += countNeedUpdate(dataList.getList(), pendingNotes);
                                LogDecryptor.showNote(context.getApplicationContext(),
                                        "---HasNoteSyncLoader----getNoteVersionList====count====" + count);
                            }
                            // STEP 3. 解析响应，重新构造url，以备下一次请求
                            pageCount = dataList.getPageCount();
                            // The time is taken only from the last page, so the next loop would
                            // use it; an empty reply or result 0 leaves the page count as it was,
                            // and the loop moves on. A failed request ends the count with an error.
                            if (pageIndex == pageCount) {
                                updateTime = dataList.getLastUpdateTime();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return count;
    }

    /**
     * Returns how many server versions need a local update, in two passes. Pass one drops versions
     * whose cid matches a pending note, since those are already counted; it also drops deleted
     * versions with no local note, and collects the remaining cids. Pass two loads the local notes
     * for those cids and drops each one whose local version is at least the server version.
     * Example: A v3 (local v2), B deleted and absent, C v5 (local v5), D pending. D and B are
     * dropped, A and C are collected, C is then dropped, and the result is 1.
     */
    private int countNeedUpdate(List<NoteVersion> noteVersions, List<Note> pendingNotes) {
        List<String> listNeedUpdate = new ArrayList<>();

        for (int i = 0; i < noteVersions.size(); i++) {
            NoteVersion version = noteVersions.get(i);
            boolean match = false;
            for (Note note : pendingNotes) {
                if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
                    // Removing an item shifts the later items left, so i-- makes the next step
                    // read the item that moved into slot i.
                    noteVersions.remove(version);
                    i--;
                    match = true;
                    break;
                }
            }
            if (!match) {
                if (version.getDeleted() == 1) {
                    // 已删除记录
                    if (noteCache.getNote(version.getNoteCid()) == null) {
                        // 本地不存在的才删除，否则仍然需要更新
                        noteVersions.remove(version);
                        i--;
                    } else {
                        listNeedUpdate.add(version.getNoteCid());
                    }
                } else {
                    listNeedUpdate.add(version.getNoteCid());
                }
            }
        }

        // Only the cids collected in pass one are looked up. If none of them exist locally, pass
        // two is skipped and every collected cid counts.
        List<Note> listLocal = noteCache.listByLocalIds(listNeedUpdate);
        if (!listLocal.isEmpty()) {
            for (int i = 0; i < noteVersions.size(); i++) {
                NoteVersion version = noteVersions.get(i);
                for (Note note : listLocal) {
                    if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
                        // Equal versions count as up to date; only a strictly higher server
                        // version keeps the cid in listNeedUpdate.
                        if (version.getVersion() <= note.getVersion()) {
                            noteVersions.remove(version);
                            listNeedUpdate.remove(version.getNoteCid());
                            i--;
                        }
                        break;
                    }
                }
            }
        }
        Logger2.getLogger().log("calculateCount... listNeedUpdate = " + listNeedUpdate.size());
        return listNeedUpdate.size();
    }

    /**
     * Same helper as in DynamicListLoader; here it gives Gson the TNoteListData<NoteVersion> type
     * used above.
     */
    public static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
