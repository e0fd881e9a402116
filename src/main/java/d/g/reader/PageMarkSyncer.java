/*
 * Pulls one book's page marks from the server page by page and mirrors them into the local mark
 * store. fetchMarks queues a request, and its callback parses the reply and keeps the current
 * user's marks. It then deletes marks flagged as deleted, saves the rest, and either requests the
 * next page from lastValue or stops. The fields carry state from one page to the next, so one
 * instance serves one sync at a time. The sync point is stored only when the last page arrives
 * without a failure.
 */
package d.g.reader;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.mark.PageMark;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.lib.base.log.Logger2;
import reader.pages.fonts.FontRepository;
import app.lib.reader.pages.net.HttpClient2;
import app.lib.reader.pages.net.MarkRequests;
import reader.common.ListUtil;
import app.lib.reader.util.MarkSyncHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 拉取一本书的笔记
 */
public class PageMarkSyncer {

    public static final String TAG = "a0";

    // 页面大小
    public static final int PAGE_SIZE = 100;

    /**
     * The value of the server's lastPage field that marks the final page.
     */
    public static final int STATE_READY = 1;
    public final Context appContext;
    public final FontRepository markDb;
    public final List<PageMark> pageMarks = new ArrayList<>();
    /**
     * Paging cursor from the last reply; -1 means none was received, and in that case no sync
     * point is stored.
     */
    public long lastValue = -1;
    public int syncState;
    public boolean failed;

    public PageMarkSyncer(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.markDb = FontRepository.getInstance(appContext.getApplicationContext());
    }

    private void saveMarks(List<PageMark> marks) {
        if (ListUtil.isEmpty(marks)) return;
        for (PageMark pageMark : marks) {
            markDb.insert(pageMark);
        }
    }

    private void deleteFromDb(List<PageMark> deleted) {
        if (ListUtil.isEmpty(deleted)) return;
        for (PageMark pageMark : deleted) {
            markDb.delete(pageMark);
        }
    }

    // 先删除 PageMark
    private void removeDeleted(List<PageMark> list) {
        // 从数据库删除
        if (ListUtil.isEmpty(list)) return;
        // Deletions come from the whole page, including other users' marks that were filtered out
        // of pageMarks; only the filtered marks left afterwards are saved. An empty page returns
        // early and saves nothing.
        List<PageMark> destroyed = new ArrayList<>();
        for (PageMark pageMark : list) {
            if (pageMark.getDeleted() == 1) {
                destroyed.add(pageMark);
            }
        }
        deleteFromDb(destroyed);
        if (!ListUtil.isEmpty(destroyed)) {
            pageMarks.removeAll(destroyed);
        }
        saveMarks(pageMarks);
    }

    public static PageMarkSyncer create(Context context) {
        return new PageMarkSyncer(context);
    }

    /**
     * fromValue is the cursor from the previous reply as a string; each follow-up call passes
     * String.valueOf(lastValue).
     */
    public void fetchMarks(String bookKey, String fromValue) {
        HttpClient2.getInstance().enqueue(MarkRequests.build(CReader.get().getUserPuid(), bookKey, fromValue, PAGE_SIZE), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An unsuccessful response or a null body skips this whole block, including the
                // finally below, so the sync neither completes nor requests another page.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String res = body.string();
                            if (!TextUtils.isEmpty(res)) {
                                JSONObject resp = new JSONObject(res);
                                int result = resp.getInt("result");
                                if (result == 1) {
                                    List<PageMark> list;
                                    // pageMarks holds only the current page, so it is cleared
                                    // before each page is parsed.
                                    pageMarks.clear();
                                    JSONObject data = new JSONObject(resp.getString("data"));
                                    if (data.has("lastValue")) {
                                        lastValue = data.getLong("lastValue");
                                    }
                                    // lastPage is read without a has check, so a reply missing it
                                    // throws a JSONException, which the catch counts as a failure.
                                    syncState = data.getInt("lastPage");
                                    list = (List) NBSGsonInstrumentation.fromJson(new Gson(), data.getString("list"), new TypeToken<List<PageMark>>() {
                                    }.getType());
                                    if (!ListUtil.isEmpty((List) list)) {
                                        for (PageMark current : list
                                        ) {
                                            // 过滤
                                            if (current.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                                pageMarks.add(current);
                                            }
                                        }
                                    }
                                    removeDeleted(list);
                                } else {
                                    failed = true;
                                }
                            }
                        } catch (Exception e) {
                            failed = true;
                        } finally {
                            // Worked case: a reply with lastPage 0 and lastValue 500 requests
                            // again from "500", and the next reply with lastPage 1 stores 500 for
                            // the book through MarkSyncHelper and stops. A failure also stops but
                            // stores nothing. An empty body sets neither field, so this check sees
                            // the state left by the previous page.
                            if (syncState == STATE_READY || failed) {
                                if (!failed && lastValue != -1) {
                                    MarkSyncHelper.update(appContext, bookKey, lastValue);
                                }
                                Logger2.log(TAG, "async complete");
                            } else {
                                Logger2.log(TAG, "continue async");
                                // Resets the flag before the next page is requested.
                                failed = false;
                                fetchMarks(bookKey, String.valueOf(lastValue));
                            }
                        }
                    }
                }
            }
        });
    }
}
