/*
 * Keeps the current user's list of recent resources in line between the local store and the
 * server. syncRecentResources is the entry point. If ResourceLogDao reports a legacy table, it
 * takes the upload path: syncFromLocal loads local rows into a SyncTask, UploadItemBuilder turns
 * them into JSON on a worker, and SyncCompleteCallback hands that JSON to fetchRecentResources.
 * That method posts the JSON and, when the server answers with result 1, clears the local records
 * and calls syncFromNetwork. Without a legacy table it goes straight to syncFromNetwork, which
 * downloads the server list, parses it with parseResult and rewrites the local rows through
 * saveRecentResources.
 */
package app.resource.sync;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.google.gson.reflect.TypeToken;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import course.resource.store.ResourceLogDao;
import invitecode.flag.InviteFlag;
import app.course.track.HomeReporter;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RecentResourceSync {

    /**
     * Created eagerly. The class has no fields, so the singleton carries no state from one call to
     * the next.
     */
    public static final RecentResourceSync INSTANCE = new RecentResourceSync();

    public static RecentResourceSync getInstance() {
        return INSTANCE;
    }

    @Deprecated
    public void handleLegacyCall(String resourceJson, String uploadJson){
    }

    /**
     * 从本地获取最近使用表的数据，然后上传到服务器，成功后更新数据。
     *
     * @param context 上下文。
     */
    public void syncFromLocal(Context context) {
        // The SyncTask holds this instance and the context. Its onPostExecute carries on the
        // upload chain once the local rows are loaded.
        RecentRecordManager.getInstance().loadRecords(context, new SyncTask(this, context));
    }

    /**
     * Removes one record (by type and key) from the server's recent list; the local row is
     * deleted by the caller through ResourceLogDao.
     */
    public void remove(String cataid, String key) {
        // Only the server side is touched here. The response body is not read and a failure is
        // only printed.
        ApiClient.clientFor("http://portal.example/", true)
                .create(RecentApi.class)
                .deleteRecord(cataid, key)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    public void syncFromNetwork(Context context) {
        // A custom parser reads the raw body through parseResult. A null body becomes a new, empty
        // Result with nothing set.
        new NetworkBuilder()
                .setResponseParser(new ResponseParser<Result<List<Resource>>>() {
                    @Override
                    public Result<List<Resource>> parse(ResponseBody response) throws IOException {
                        return response != null ? parseResult(response.string()) : new Result<List<Resource>>();
                    }
                })
                .setMode(ApiClient.RequestMode.NORMAL, "http://portal.example/")
                .create(RecentApi.class)
                .getRecentRecords(0)
                .enqueue(new Callback<Result<List<Resource>>>() {
                    @Override
                    public void onResponse(Call<Result<List<Resource>>> call, Response<Result<List<Resource>>> response) {
                        try {
                            if (response.isSuccessful()) {
                                Result<List<Resource>> result = response.body();
                                // Data is saved only for a successful HTTP response whose result
                                // code is 1. saveRecentResources also returns early on null or
                                // empty data, so a parsed list that is missing leaves the local
                                // rows untouched.
                                if (result != null && result.getResult() == 1) {
                                    saveRecentResources(result.getData());
                                }
                            }
                        } catch (Throwable throwable) {
                            // Exceptions thrown while handling the body are printed here. This
                            // includes one from reading the current account inside
                            // saveRecentResources.
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<List<Resource>>> call, Throwable t) {

                    }
                });
    }

    public void syncRecentResources(Context context) {
        try {
            // Runs before either path, so it is called on every sync attempt.
            HomeReporter.reportMicroApps();
            // The legacy-table check picks the direction. With the table, local rows are uploaded
            // first and then refreshed; without it, the server list is simply downloaded.
            if (ResourceLogDao.getInstance(context).hasLegacyTable()) {
                syncFromLocal(context);
            } else {
                syncFromNetwork(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传本地记录，成功后清空本地记录并重新从服务器获取。
     *
     * @param context 上下文。
     * @param uploadJson 上传的数据。
     */
    void fetchRecentResources(Context context, String uploadJson) {
        // The uploadJson argument is the JSON array that UploadItemBuilder produced.
        ApiClient.clientFor("http://portal.example/", true)
                .create(RecentApi.class)
                .syncRecords(uploadJson)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            // On a null or empty body the method returns without clearing, so
                            // local records stay in place.
                            if (body == null) return;

                            try {
                                String bodyString = body.string();
                                if (StringUtils3.isEmpty(bodyString)) return;
                                JSONObject bodyObject = new JSONObject(bodyString);
                                // optInt gives 0 when "result" is missing or not a number, so such
                                // replies count as failure.
                                int result = bodyObject.optInt("result");
                                if (result == 1) {
                                    // Local records are cleared only after the server confirms
                                    // result 1, and only then is the server list downloaded to
                                    // rebuild them.
                                    RecentRecordManager.getInstance().clearRecords(context);
                                    syncFromNetwork(context);
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * The returned Result's code copies the "result" field, and data is set only when that code is
     * 1. Blank input or malformed JSON returns a fresh Result with nothing set. For example,
     * {"result":1,"list":[...]} gives code 1 plus the parsed list, while {"result":0} gives code 0
     * and no data.
     */
    private Result<List<Resource>> parseResult(String responseString) {
        Result<List<Resource>> result = new Result<>();
        if (StringUtils2.isNotBlank(responseString)) {
            try {
                JSONObject root = new JSONObject(responseString);
                int resultInt = root.optInt("result");
                result.setResult(resultInt);
                if (resultInt == 1) {
                    // optString returns the JSON text of the array, which Gson then reads as a
                    // List<Resource>. A missing "list" gives an empty string, and Gson turns that
                    // into null data.
                    String listString = root.optString("list");
                    List<Resource> resources = GsonProvider
                            .getGson()
                            .fromJson(
                                    listString,
                                    new TypeToken<List<Resource>>() {
                                    }.getType()
                            );
                    result.setData(resources);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void saveRecentResources(List<Resource> resources) {
        if (resources == null || resources.isEmpty()) return;

        // The context and uid are read on the calling thread, before the work is handed to the
        // executor.
        final Context context = AppLifecycleManager.getInstance().getApplication();
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        TaskExecutor.getInstance().<Void>execute(() -> {
            List<ResourceLog> logs = new ArrayList<>();
            // Each order number equals the item's index in the server list. A null resource, or
            // one that buildResourceLog rejects, is skipped but still uses up its index. So if
            // item 1 is null, the saved orders are 0, 2, 3.
            for (int i = 0, count = resources.size(); i < count; ++i) {
                Resource resource = resources.get(i);
                if (resource != null) {
                    ResourceLog log = RecentRecordManager.buildResourceLog(context, resource);
                    if (log != null) {
                        log.setOrderNumber(i);
                        logs.add(log);
                    }
                }
            }
            // Both deletions run before insertAll on the same worker, so the user's rows are
            // replaced rather than added to. Which rows each deletion removes is decided inside
            // ResourceLogDao.
            ResourceLogDao.getInstance(context).deleteTopByUser(uid);
            ResourceLogDao.getInstance(context).deleteResources(uid, logs);
            ResourceLogDao.getInstance(context).insertAll(logs);
            return null;
        }).addCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                // Runs only after all three DAO writes have finished. The UI refresh and the event
                // therefore see the new rows.
                WebViewerUtil.getInstance().updateFragments(2);
                WebViewerUtil.getInstance().syncRecentUse();
                EventBus.getDefault().post(new InviteFlag(true));
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }
}
