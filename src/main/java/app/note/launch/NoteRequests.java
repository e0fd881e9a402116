/*
 * Wraps NoteApi endpoints as static calls. Each call builds an ApiClient service, issues one
 * request and relays every result the request emits to the caller's Observer. The returned stream
 * is observed against the passed Context cast to LifecycleOwner, so callers must pass a Context
 * that is also a LifecycleOwner, or the cast throws ClassCastException. Most calls take the user
 * id from the current account, while queryStatus, share and unshare take it as arguments.
 * fetchNoteById alone replaces the default response parsing with a Gson-based parser.
 */
package app.note.launch;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.RecycleBean;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import com.google.gson.reflect.TypeToken;
import app.imaging.GsonProvider;
import app.note.remote.NoteApi;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.ResponseBody;

/**
 * Holds no state, and each call creates its own service object.
 */
public class NoteRequests {

    /**
     * 获取回收站中的笔记列表
     *
     * @param owner 绑定的Activity
     */
    public static void fetchRecycleNotes(Context owner, String cid, int pageNo, int pageSize, int orderBy, String cid2, final Observer<Resource2<TDataList<RecycleBean>>> callback) {
        // The current account must be present, because its puid is sent as the first request
        // argument.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.create("https://notes.example/", true)
                .createService(NoteApi.class)
                .getRecycleResources(puid, cid, pageNo, pageSize, orderBy, cid2)
                .observe((LifecycleOwner) owner, new Observer<Resource2<TDataList<RecycleBean>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<RecycleBean>> dataObject) {
                        if (callback != null) {
                            callback.onChanged(dataObject);
                        }
                    }
                });
    }

    /**
     * Sends visiable as 1 or 0, along with cid, to the deleteRecycleResource endpoint. The
     * callback receives its string-valued response.
     */
    public static void updateNoteVisibility(Context owner, String cid, boolean visiable, final Observer<Resource2<TData<String>>> callback) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.create("https://notes.example/", true)
                .createService(NoteApi.class)
                .deleteRecycleResource(puid, cid, visiable ? 1 : 0)
                .observe((LifecycleOwner) owner, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> dataObject) {
                        if (callback != null) {
                            callback.onChanged(dataObject);
                        }
                    }
                });
    }

    /**
     * Sends noteId to the restoreRecycleNotes endpoint under the current account's puid and
     * forwards each string-valued response.
     */
    public static void fetchNoteSummary(Context owner, String noteId, final Observer<Resource2<TData<String>>> callback) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.create("https://notes.example/", true)
                .createService(NoteApi.class)
                .restoreRecycleNotes(puid, noteId)
                .observe((LifecycleOwner) owner, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> dataObject) {
                        if (callback != null) {
                            callback.onChanged(dataObject);
                        }
                    }
                });
    }

    /**
     * 获取笔记详情，使用自定义解析器解析返回数据
     *
     * @param owner 绑定的Activity
     */
    public static void fetchNoteById(Context owner, int getType, String id, final Observer<Resource2<TData<NoteInfo>>> callback) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Uses the builder so that a custom parser can decode the body. The base URL is therefore
        // set on the builder instead of being passed to create.
        ApiClient.builder().setParser(new ResponseParser<TData<NoteInfo>>() {
            @Override
            public TData<NoteInfo> parse(ResponseBody responseBody) throws IOException {
                Gson gson = GsonProvider.getGson();
                // A response body can be read only once, so it is pulled into a string before
                // parsing.
                String json = responseBody.string();
                // The anonymous TypeToken subclass keeps the generic TData<NoteInfo> type, which a
                // plain class literal would lose to erasure.
                Type type = new TypeToken<TData<NoteInfo>>() {
                }.getType();
                // A non-null Gson always goes through the instrumented fromJson wrapper, since the
                // declared type is already Gson.
                return (TData<NoteInfo>) (!(gson instanceof Gson) ? gson.fromJson(json, type)
                        : NBSGsonInstrumentation.fromJson(gson, json, type));
            }
        }).baseUrl("https://notes.example/")
                .createService(NoteApi.class)
                .getRecycleNoteDetail(puid, getType, id)
                .observe((LifecycleOwner) owner, new Observer<Resource2<TData<NoteInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteInfo>> dataObject) {
                        if (callback != null) {
                            callback.onChanged(dataObject);
                        }
                    }
                });
    }

    /**
     * Asks which of the notes in cids already have cooperatorPuid as cooperator: the answer maps
     * each note to 1 (is one) or 0.
     */
    public static void queryStatus(Context owner, String cid, String cids, String cooperatorPuid, final Observer<Resource2<TData<HashMap<String, Integer>>>> callback) {
        // Passes cooperatorPuid as the user argument of checkIsCooperator, followed by cid and the
        // cids list. No current account is read.
        ApiClient.create("https://notes.example/", true)
                .createService(NoteApi.class)
                .checkIsCooperator(cooperatorPuid, cid, cids)
                .observe((LifecycleOwner) owner, new Observer<Resource2<TData<HashMap<String, Integer>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<HashMap<String, Integer>>> dataObject) {
                        if (callback != null) {
                            callback.onChanged(dataObject);
                        }
                    }
                });
    }

    /**
     * Makes cooperatorPuid a cooperator of puid's notes in cids.
     */
    public static void share(Context owner, String puid, String cids, String cooperatorPuid, final Observer<Resource2<TData<String>>> callback) {
        // Uses the given puid instead of the current account, so the caller decides whose notes
        // are shared.
        ApiClient.create("https://notes.example/", true)
                .createService(NoteApi.class)
                .addCooperator(puid, cids, cooperatorPuid)
                .observe((LifecycleOwner) owner, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> dataObject) {
                        if (callback != null) {
                            callback.onChanged(dataObject);
                        }
                    }
                });
    }

    /**
     * Takes cooperatorPuid off puid's notes in cids.
     */
    public static void unshare(Context owner, String puid, String cids, String cooperatorPuid, final Observer<Resource2<TData<String>>> callback) {
        // Mirrors share against deleteCooperator, with the same argument order and the same relay
        // of each response.
        ApiClient.create("https://notes.example/", true)
                .createService(NoteApi.class)
                .deleteCooperator(puid, cids, cooperatorPuid)
                .observe((LifecycleOwner) owner, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> dataObject) {
                        if (callback != null) {
                            callback.onChanged(dataObject);
                        }
                    }
                });
    }

    /**
     * Loads the draft of note noteCid: maxW is the widest image size to return, category the
     * draft kind.
     */
    public static void requestNoteInfo(Context owner, int maxW, String noteCid, int category, final Observer<Resource2<TData<NoteInfo>>> callback) {
        // Passes maxW, noteCid and category unchanged to getNoteDraft, after the current account's
        // puid.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.create("https://notes.example/", true)
                .createService(NoteApi.class)
                .getNoteDraft(puid, maxW, noteCid, category)
                .observe((LifecycleOwner) owner, new Observer<Resource2<TData<NoteInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteInfo>> dataObject) {
                        if (callback != null) {
                            callback.onChanged(dataObject);
                        }
                    }
                });
    }
}
