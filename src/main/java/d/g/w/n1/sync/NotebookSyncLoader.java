/*
 * Syncs notebooks in both directions for the logged-in account. requestSync runs a background pass
 * in two steps. First, fetchBooks pages through the server notebooks changed since the saved
 * update time. Then mergeBooks matches them to local notebooks by cid: it saves newer server
 * copies, deletes notebooks the server marks deleted and uploads local edits through syncBook. The
 * success flag gathers failures from every step, and the new update time is stored only when it
 * stays true.
 */
package d.g.w.n1.sync;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.api.ApiUrls;
import app.note.draft.NoteBookDao;
import app.image3.PreferenceUtils;
import app.imaging.GsonProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotebookSyncLoader {

    /**
     * Prefix of the preference key for the last notebook update time; the account puid is
     * appended.
     */
    public static final String NOTEBOOK_LAST_UPDATE_KEY = "notebook_last_update_time";
    /**
     * Static, so it is shared by every instance. It is set at the start of the background work and
     * cleared in onComplete and onError; requestSync returns early while it is true.
     */
    public static boolean loading;

    public Context context;
    public NoteBookDao notebookCache;

    /**
     * Reset at the start of each run; the update time is saved only if it stays true.
     */
    public boolean success = true;
    /**
     * Read from preferences at the start of fetchBooks and replaced by the last page's time.
     * mergeBooks saves it only when success holds.
     */
    public long updateTime;

    public NotebookSyncLoader(Context context) {
        this.context = context;
        notebookCache = NoteBookDao.getInstance(context);
    }

    /**
     * Counts empty-first-page retries in fetchBooks. It is capped at 3 and reset at both the start
     * and the end of each run.
     */
    public int retryCount = 0;

    /**
     * Pairs each server notebook with the local notebook that has the same cid. A matched local
     * notebook is removed from localBooks, so what remains are local notebooks the server did not
     * send, and those with a non-zero edit status are uploaded. Both loops stop, marking failure,
     * as soon as the account is no longer logged in.
     */
    private void mergeBooks(List<NoteBook> books) {
        List<NoteBook> localBooks = notebookCache.listNotebooks();
        if (books != null) {
            for (NoteBook book : books) {
                if (!isLoggedIn()) {
                    success = false;
                    break;
                }

                boolean match = false;
                if (localBooks != null) {
                    for (NoteBook localNB : localBooks) {
                        // 笔记本相同
                        if (TextUtils.equals(localNB.getCid(), book.getCid())) {
                            mergeBook(book, localNB);
                            // Breaking straight after the removal keeps the for-each loop from
                            // going on over the changed list.
                            localBooks.remove(localNB);
                            match = true;
                            break;
                        }
                    }
                }
                if (!match) {
                    mergeBook(book, null);
                }
            }
        }
        // 还有本地编辑数据，需要同步至云端
        for (NoteBook localNB : localBooks) {
            if (!isLoggedIn()) {
                success = false;
                break;
            }
            if (localNB.getEditStatus() != 0) {
                syncBook(localNB);
            }
        }
        // When success is false the stored time is left as it was, so the next run asks again from
        // the older time.
        if (success) {
            PreferenceUtils.put(context, NOTEBOOK_LAST_UPDATE_KEY +
                    AccountManager.getInstance().getCurrentAccount().getPuid(), updateTime);
        }
    }

    public static NotebookSyncLoader instance;

    public static synchronized NotebookSyncLoader getInstance(Context context) {
        if (instance == null) {
            instance = new NotebookSyncLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns at once, without calling callback, while a run is in progress. Otherwise it runs the
     * fetch and then the merge on TaskExecutor.backgroundExecutor. The task always returns "true",
     * so callback sees an error only when an exception escapes the task, not when a request fails.
     */
    public void requestSync(final TaskCallback callback) {
        if (loading) {
            return;
        }
        TaskExecutor.backgroundExecutor().submit(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                loading = true;
                retryCount = 0;
                success = true;
                List<NoteBook> remoteNBs = new ArrayList<>();
                // The merge runs even after a failed fetch, using whatever pages did arrive.
                // Because success is already false, the update time is not saved.
                if (!fetchBooks(remoteNBs)) {
                    success = false;
                }
                mergeBooks(remoteNBs);
                return "true";
            }
        }).subscribe(new TaskCallback<String>() {
            @Override
            public void onComplete(String data) {
                retryCount = 0;
                loading = false;
                if (callback != null) {
                    callback.onComplete(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                retryCount = 0;
                loading = false;
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * A current uid that is empty or equal to "guest" counts as not logged in.
     */
    private boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    /**
     * Uploads one local notebook and applies the server's answer. success becomes false on an
     * empty reply, a result other than 1 or any exception. An empty pcid is sent as "0".
     */
    private void syncBook(NoteBook book) {
        String pcid = book.getPcid();
        if (TextUtils.isEmpty(pcid)) {
            pcid = "0";
        }

        String url = ApiUrls.uploadNotebookUrl(context, book.getCid(), book.getName(), pcid,
                book.getOpenedState(), book.getTop(), book.getSort(),
                book.getEditStatus() == 2,
                book.getFriendsGroupIds(), book.getCircleGroupIds(),
                book.getVersion(), book.getIntroduce(),
                book.getUsersGroupId(), book.getDeptIds(), null);
        boolean serverError = false;
        try {
            String result = HttpHelper.getText(url);
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // Only result 1 counts as success here, whereas the list requests accept any
                // non-zero result.
                if (json.optInt("result", 0) == 1) {
                    json = json.optJSONObject("data");
                    String action = json.optString("action");
                    // No action means the server's notebook data supplies the version and
                    // updateTime, which are copied onto the local notebook before it is saved.
                    // "update" saves the server's copy if it has a cid, "delete" removes the local
                    // notebook, and any other action changes nothing.
                    if (TextUtils.isEmpty(action)) {
                        json = json.optJSONObject("notebook");

                        int version = json.optInt("version");
                        long updateTime = json.optLong("updateTime");
                        book.setVersion(version);
                        book.setUpdateTime(updateTime);

                        notebookCache.saveOrUpdate(book);
                    } else if ("update".equals(action)) {
                        String noteBookString = json.optString("notebook");
                        Gson gson = GsonProvider.get();
                        NoteBook serverBook = gson.fromJson(noteBookString, NoteBook.class);
                        if (serverBook != null && !TextUtils.isEmpty(serverBook.getCid())) {
                            notebookCache.saveOrUpdate(serverBook);
                        }
                    } else if ("delete".equals(action)) {
                        notebookCache.delete(book);
                    }
                } else {
                    serverError = true;
                }
            } else {
                serverError = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            serverError = true;
        }
        success = success && !serverError;
    }

    /**
     * Applies one server notebook to its local match, if any. A deleted server notebook removes
     * the local match, and an unmatched one is saved. A local copy with edit status 0 is replaced
     * only when the server version is higher; a local copy with any other status is uploaded
     * through syncBook instead.
     */
    private void mergeBook(NoteBook serverBook, NoteBook localBook) {
        if (serverBook == null) {
            return;
        }
        if (serverBook.getDeleted() == 1) {
            if (localBook != null) {
                notebookCache.delete(localBook);
            }
            return;
        }
        // A false return from saveOrUpdate clears success, so the update time is not stored.
        if (localBook == null) {
            boolean ok = notebookCache.saveOrUpdate(serverBook);
            success = success && ok;
        } else if (localBook.getEditStatus() == 0) {
            // 本地无编辑状态，直接合并
            if (serverBook.getVersion() > localBook.getVersion()) {
                // 本地版本号太低，服务器已更新
                serverBook.setCid(localBook.getCid()); // 用服务器数据覆盖本地

                boolean ok = notebookCache.saveOrUpdate(serverBook);
                success = success && ok;
            }
        } else {
            // 本地有编辑状态，通知服务器更新
            syncBook(localBook);
        }
    }

    /**
     * Clears books and fills it with every page of server notebooks since the stored update time,
     * 20 per page. A page with an empty reply, a zero result, a null parse or an exception makes
     * the method return false, yet the loop still moves on to the next page. It returns false at
     * once if the user is no longer logged in.
     */
    private boolean fetchBooks(List<NoteBook> books) {
        books.clear();
        boolean ok = true;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        updateTime = PreferenceUtils.getLong(context, NOTEBOOK_LAST_UPDATE_KEY + puid, 0L);
        String url;
        // pageCount starts at 1, so page 1 is always requested; each usable reply sets the real
        // page count.
        for (int pageIndex = 0, pageCount = 1; pageIndex < pageCount; ) {
            if (!isLoggedIn()) {
                success = false;
                return false;
            }
            url = ApiUrls.buildNotebookListUrl(context, updateTime + "", (++pageIndex) + "", 20 + "");
            try {
                String result = HttpHelper.getText(url);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("result", 0) != 0) {
                        ParameterizedType type = parameterizedType(TNoteListData.class, NoteBook.class);
                        Gson gson = GsonProvider.get();
                        String dataString = json.optString("data");
                        TNoteListData<NoteBook> dataList = gson.fromJson(dataString, type);
                        if (dataList != null) {
                            List<NoteBook> items = dataList.getList();
                            // 服务器有数据却返回空列表，清除更新时间后重试
                            if ((dataList.getList() == null || dataList.getList().isEmpty()) &&
                                    pageIndex == 1 && retryCount < 3 &&
                                    dataList.getRealCount() - notebookCache.countNotebooks() > 0) {
                                // Example: an empty page 1 with realCount 5 and 3 local notebooks
                                // gives 2 > 0, so the stored time is removed. fetchBooks then
                                // calls itself, rereads the time and gets the default 0, so it
                                // requests everything. retryCount limits this to 3 retries.
                                retryCount++;
                                PreferenceUtils.remove(context, NOTEBOOK_LAST_UPDATE_KEY +
                                        AccountManager.getInstance().getCurrentAccount().getPuid());
                                return fetchBooks(books);
                            }
                            if (items != null) {
                                books.addAll(items);
                            }
                            // 解析响应，重新构造url，以备下一次请求
                            pageCount = dataList.getPageCount();
                            if (pageIndex == pageCount) {
                                updateTime = dataList.getLastUpdateTime();
                            }
                            // continue skips ok = false, which is reached only when this page's
                            // reply could not be used.
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ok = false;
        }
        return ok;
    }

    /**
     * Same helper again; here it gives Gson the TNoteListData<NoteBook> type.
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
