/*
 * Uploads one stored notebook's fields to the server and applies the reply to the local notebook
 * store. syncInBackground runs doSync on the shared task executor and hands its TData to the
 * callback. doSync loads the book by cid, builds the upload URL, fetches it, and, by the reply's
 * action, saves the new version, replaces the book with the server copy, or deletes it. A null
 * return means no request was made or the reply was empty.
 */
package d.g.w.n1.sync;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.http.HttpHelper;
import app.api.ApiUrls;
import app.note.draft.NoteBookDao;
import app.imaging.GsonProvider;

import org.json.JSONObject;

/**
 * 笔记本同步加载
 */
@NBSInstrumented
public class NoteBookSync {

    public Context   context;
    public NoteBookDao bookDb;         //笔记本数据库操作类

    public NoteBookSync(Context context) {
        this.context = context;
        bookDb = NoteBookDao.getInstance(this.context);
    }

    /**
     * An empty uid or "guest" counts as not logged in, so no upload is attempted.
     */
    private boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    public void syncInBackground(TaskCallback<TData<String>> callback, final String... cid) {
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                return doSync(cid);
            }
        }).addCallback(callback);
    }

    /**
     * Only the first cid is read; an empty array throws here once the login check has passed.
     */
    public TData<String> doSync(String... cid) {
        if (!isLoggedIn()) return null;
        boolean result = false;
        String errorMsg = null;
        String v_cid = cid[0];
        final NoteBook book = bookDb.findByCid(v_cid);
        if (book == null) return null;
        String pcid = book.getPcid();
        // A book without a parent is sent with parent id "0".
        if (TextUtils.isEmpty(pcid)) {
            pcid = "0";
        }
        // Edit status 2 with canSync 1 is skipped without a request; otherwise the same status 2
        // is passed to the URL builder as a true flag.
        if (book.getEditStatus() == 2 && book.getCanSync() == 1) {
            return null;
        }
        String url = ApiUrls.uploadNotebookUrl(
                context,
                book.getCid(),
                book.getName(),
                pcid,
                book.getOpenedState(),
                book.getTop(),
                book.getSort(),
                book.getEditStatus() == 2,
                book.getFriendsGroupIds(),
                book.getCircleGroupIds(),
				book.getVersion(),
				book.getIntroduce(),
                book.getUsersGroupId(),
                book.getDeptIds(),
                null
        );
        try {
            String json = HttpHelper.getText(url);
            if (TextUtils.isEmpty(json)) return null;
            JSONObject ret = new JSONObject(json);
            // Only result 1 counts as success; a missing field defaults to 0 and takes the
            // errorMsg branch.
            if (ret.optInt("result", 0) == 1) {
                JSONObject data = ret.optJSONObject("data");
                String action = data.optString("action");
                // No action means the upload was accepted, and only the server's version and
                // updateTime are copied onto the local book before saving.
                if (TextUtils.isEmpty(action)) {
                    JSONObject notebookJson = data.optJSONObject("notebook");
                    int version = notebookJson.optInt("version");
                    long updateTime = notebookJson.optLong("updateTime");
                    book.setVersion(version);
                    book.setUpdateTime(updateTime);
                    bookDb.saveBook(book);
                } else if ("update".equals(action)) {
                    // 更新本地的笔记本信息
                    String notebookJson = data.optString("notebook");
                    Gson gson = GsonProvider.getGson();
                    NoteBook dbBook = NBSGsonInstrumentation.fromJson(gson, notebookJson, NoteBook.class);
                    // A parsed server copy without a cid is not saved.
                    if (dbBook != null && !TextUtils.isEmpty(dbBook.getCid())) {
                        bookDb.saveBook(dbBook);
                    }
                } else if ("delete".equals(action)) {
                    bookDb.deleteBook(book);
                }
                result = true;
            } else {
                errorMsg = ret.optString("errorMsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Network and JSON failures are caught above, so they arrive here as result 0 with a null
        // error message.
        TData<String> tData = new TData<String>();
        if (result) {
            tData.setResult(1);
        } else {
            tData.setResult(0);
            tData.setErrorMsg(errorMsg);
        }
        return tData;
    }
}
