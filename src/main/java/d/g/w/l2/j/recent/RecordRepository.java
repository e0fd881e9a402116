/*
 * Builds and sends the recent-record network requests and turns their replies into app data, all
 * through one shared, lazily created instance. Batch methods first serialize a list of records
 * into a JSON array string of key and cataid pairs, or of pairs with content, and pass it to a
 * RecentApi endpoint. They return either LiveData that emits a Resource2 or a Call that the caller
 * runs. Some requests install a custom parser that reduces the reply body to a Boolean or a
 * DataModel result flag. loadMicroRecords chains fetchMicroRecords with toResourceLogs, so the
 * server reply is converted on a background task before one DataModel is posted to the caller.
 */
package d.g.w.l2.j.recent;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import errors.ErrorMessages;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util.Md5Util;
import app.base2.util.StringUtils2;
import app.resource.sync.RecentRecordManager;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.bean.MicroRecordData;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@NBSInstrumented
public class RecordRepository {
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance.
     */
    public static volatile RecordRepository instance;
    /**
     * Format of the signed string in fetchRecordStatus: optType 3 and uid 100 give type=3&uid=100.
     */
    public static final String typeUidFormat = "type=%s&uid=%s";


    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from creating two instances, and later calls return without locking at all.
     */
    public static RecordRepository getInstance() {
        if (instance == null) {
            synchronized (RecordRepository.class) {
                if (instance == null) instance = new RecordRepository();
            }
        }
        return instance;
    }

    /**
     * Asks the server for the status of one record, identified by its cataid and key, and returns
     * the API's LiveData unchanged.
     */
    public LiveData<Resource2<String>> queryLogStatus(ResourceLog log) {
        return ApiClient.createClient("https://apps.learning.example/")
                .create(RecentApi.class)
                .queryLogStatus(log.getCataid(), log.getKey());
    }

    /**
     * Sends every record's key and cataid in one request; with a null or empty list the JSON
     * argument is the empty string returned by buildKeyJson.
     */
    public LiveData<Resource2<DataModel<String>>> queryLogs(List<ResourceLog> logs) {
        String json = buildKeyJson(logs);
        return ApiClient.createClient("https://apps.learning.example/")
                .create(RecentApi.class)
                .queryLogs(json);
    }

    /**
     * Uploads the content of the Resource held by the log rather than the log's own fields, so the
     * log must carry a non-null resource.
     */
    public LiveData<Resource2<String>> saveResource(ResourceLog log) {
        Resource resource = log.getResource();
        return ApiClient.createClient("https://apps.learning.example/")
                .create(RecentApi.class)
                .saveResource(resource.getCataid(), resource.getKey(), resource.getContent());
    }

    /**
     * Deletes the given records on the server in one request ([{"key","cataid"},...]).
     */
    public LiveData<Resource2<DataModel<String>>> deleteLogsLive(List<ResourceLog> logs) {
        String json = buildKeyJson(logs);
        return ApiClient.createClient("https://apps.learning.example/")
                .create(RecentApi.class)
                .batchDeleteRecordsLive(json);
    }

    /**
     * Returns a Call that has not run yet; the caller decides whether to execute it synchronously
     * or enqueue it.
     */
    public Call<DataModel<String>> submitLogs(List<ResourceLog> logs) {
        String json = buildKeyJson(logs);
        return ApiClient.createClient("https://apps.learning.example/")
                .create(RecentApi.class)
                .submitLogs(json);
    }

    /**
     * The custom parser replaces the default body handling, so the reply text becomes true only
     * when its result field equals 1.
     */
    public LiveData<Resource2<Boolean>> submitLogsLive(List<ResourceLog> logs) {
        String json = buildKeyJson(logs);
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(ResponseBody body) throws IOException {
                        return parseBoolean(body.string());
                    }
                })
                .build(ApiClient.RequestMode.ALTERNATE, "https://apps.learning.example/")
                .create(RecentApi.class)
                .submitLogsLive(json);
    }

    /**
     * Same endpoint and parsing as submitLogsLive, but the keys come from Resource objects through
     * buildResourceKeyJson.
     */
    public LiveData<Resource2<Boolean>> submitResourcesLive(List<Resource> resources) {
        String json = buildResourceKeyJson(resources);
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(ResponseBody body) throws IOException {
                        return parseBoolean(body.string());
                    }
                })
                .build(ApiClient.RequestMode.ALTERNATE, "https://apps.learning.example/")
                .create(RecentApi.class)
                .submitLogsLive(json);
    }

    /**
     * Call form of submitLogsLive; parseBoolean produces the Boolean when the call runs.
     */
    public Call<Boolean> submitLogsCall(List<ResourceLog> logs) {
        String json = buildKeyJson(logs);
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(ResponseBody body) throws IOException {
                        return parseBoolean(body.string());
                    }
                })
                .build(ApiClient.RequestMode.ALTERNATE, "https://apps.learning.example/")
                .create(RecentApi.class)
                .submitLogsCall(json);
    }

    /**
     * Call form of submitResourcesLive, posting Resource keys to the same endpoint as
     * submitLogsCall.
     */
    public Call<Boolean> submitResourcesCall(List<Resource> resources) {
        String json = buildResourceKeyJson(resources);
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<Boolean>() {
                    @Override
                    public Boolean parse(ResponseBody body) throws IOException {
                        return parseBoolean(body.string());
                    }
                })
                .build(ApiClient.RequestMode.ALTERNATE, "https://apps.learning.example/")
                .create(RecentApi.class)
                .submitLogsCall(json);
    }

    /**
     * Unlike submitLogs, each array entry also carries the resource content; see buildContentJson.
     */
    public Call<DataModel<String>> submitRecords(List<ResourceLog> logs) {
        String json = buildContentJson(logs);
        return ApiClient.createClient("https://apps.learning.example/")
                .create(RecentApi.class).submitRecords(json);
    }

    public LiveData<Resource2<String>> saveResourceWithFlag(ResourceLog log, int flag) {
        Resource resource = log.getResource();
        return ApiClient.newClient("https://apps.learning.example/", true)
                .create(RecentApi.class)
                .saveResourceWithFlag(resource.getCataid(), resource.getKey(), resource.getContent(), flag);
    }


    /**
     * Returns true only for a reply such as {"result":1}; a missing result field reads as 0, and
     * empty text or invalid JSON leaves the result false.
     */
    private boolean parseBoolean(String json) {
        boolean result = false;
        if (StringUtils2.isNotEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                int value = object.optInt("result");
                result = (value == 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Maps the reply's status boolean to a result flag: {"status":true} gives 1, and false or a
     * missing field gives 0. For empty text or invalid JSON the model is returned with its result
     * never set.
     */
    private DataModel<String> parseStatusData(String json) {
        DataModel<String> dataModel = new DataModel<>();
        if (StringUtils2.isNotEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                boolean status = object.optBoolean("status");
                dataModel.setResult(status ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataModel;
    }


    /**
     * Serializes the logs in list order to an array such as [{"key":"k1","cataid":"c1"}], one
     * object per log; a null or empty list, or a JSONException, yields the empty string.
     */
    private String buildKeyJson(List<ResourceLog> logs) {
        String json = "";
        if (logs != null && !logs.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;
                for (ResourceLog log : logs) {
                    jsonObject = new JSONObject();
                    jsonObject.put("key", log.getKey());
                    jsonObject.put("cataid", log.getCataid());
                    jsonArray.put(jsonObject);
                }
                json = NBSJSONArrayInstrumentation.toString(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Works like buildKeyJson but adds content from each log's Resource, so every log needs a
     * non-null resource, because a NullPointerException here is not covered by the JSONException
     * catch.
     */
    private String buildContentJson(List<ResourceLog> logs) {
        String json = "";
        if (logs != null && !logs.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;
                for (ResourceLog log : logs) {
                    jsonObject = new JSONObject();
                    jsonObject.put("cataid", log.getCataid());
                    jsonObject.put("key", log.getKey());
                    jsonObject.put("content", log.getResource().getContent());
                    jsonArray.put(jsonObject);
                }
                json = NBSJSONArrayInstrumentation.toString(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }


    /**
     * Produces the same output shape as buildKeyJson, read from Resource objects instead of logs.
     */
    private String buildResourceKeyJson(List<Resource> resources) {
        String json = "";
        if (resources != null && !resources.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;
                for (Resource resource : resources) {
                    jsonObject = new JSONObject();
                    jsonObject.put("key", resource.getKey());
                    jsonObject.put("cataid", resource.getCataid());
                    jsonArray.put(jsonObject);
                }
                json = NBSJSONArrayInstrumentation.toString(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }


    /**
     * The first two arguments reach fetchMicroRecords in the order folderId, type. The returned
     * mediator emits one DataModel: result 1 with the converted list on success, an error message
     * on failure, or an empty model otherwise.
     */
    public LiveData<DataModel<List<ResourceLog>>> loadMicroRecords(String type, String folderId, String size) {
        MediatorLiveData<DataModel<List<ResourceLog>>> result = new MediatorLiveData<>();
        LiveData<Resource2<DataModel<MicroRecordData>>> source = fetchMicroRecords(folderId, type, size);
        result.addSource(source, dataModelResource2 -> {
            // wait until the request is no longer loading
            if (dataModelResource2.isLoading()) {
                return;
            }
            // Removing the source after its first non-loading value means later emissions from the
            // same request are ignored.
            result.removeSource(source);
            DataModel<List<ResourceLog>> dataModel = new DataModel<>();
            // Success needs both a successful Resource2 and a server result flag of 1; a
            // successful reply with any other flag falls through to the later branches.
            if (dataModelResource2.isSuccessful() && dataModelResource2.data != null && dataModelResource2.data.getResult() == 1) {
                dataModel.setResult(1);
                // convert the records off the main thread, then publish them
                LiveData<List<ResourceLog>> resources = toResourceLogs(dataModelResource2.data.getData());
                // toResourceLogs posts to this inner source once and it is removed on that value,
                // so dataModel receives its data a single time before being posted.
                result.addSource(resources, resourceLogs -> {
                    result.removeSource(resources);
                    dataModel.setData(resourceLogs);
                    result.postValue(dataModel);
                });
            } else if (dataModelResource2.isError()) {
                dataModel.setErrorMsg(ErrorMessages.toUserMessage(dataModelResource2.error));
                result.postValue(dataModel);
            } else {
                // When the reply is neither a success nor an error, the model is posted with no
                // result, data or message set.
                result.postValue(dataModel);
            }
        });

        return result;
    }

    /**
     * Returns the API LiveData directly, so callers such as loadMicroRecords must wait for a value
     * that is no longer loading.
     */
    public LiveData<Resource2<DataModel<MicroRecordData>>> fetchMicroRecords(String folderId, String type, String size) {
        // The pattern yyyy-MM-dd uses the default time zone, so the date text can differ between
        // devices.
        String time = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String salt = "SIGN_SALT_PLACEHOLDER";
        // request signature: upper-case MD5 of the first two parameters, today's date and the salt
        String sign = Md5Util.md5(folderId + type + time + salt).toUpperCase();
        // Because time enters the hash, a signature computed here matches only the date on which
        // it was made.
        return ApiClient.newClient("https://v1.learning.example/")
                .create(RecentApi.class)
                .fetchMicroRecords(folderId, type, sign, size);
    }

    /**
     * Always returns a LiveData that receives one list. It is empty at once when there are no
     * records, otherwise it is the flattened list built on a TaskExecutor thread, or an empty list
     * if that task fails. Two records holding three apps and zero apps give the two classify
     * entries plus up to three app entries, five at most.
     */
    private LiveData<List<ResourceLog>> toResourceLogs(MicroRecordData data) {
        MutableLiveData<List<ResourceLog>> liveData = new MutableLiveData<>();
        if (data == null || data.getList() == null || data.getList().isEmpty()) {
            liveData.postValue(new ArrayList<>());
        } else {
            final List<MicroRecordData.MicroRecord> records = data.getList();
            // The application context is read here, before the task starts, and handed to
            // buildResourceLog for each app.
            Context context = AppLifecycleManager.getInstance().getApplication();
            TaskExecutor.getInstance().execute(() -> {
                List<ResourceLog> logs = new ArrayList<>();
                for (MicroRecordData.MicroRecord record : records) {
                    // one classify entry followed by its apps
                    ResourceLog log = new ResourceLog();
                    // The classify entry gets the same cataid and key on both the log and its
                    // Resource, and only the Resource gets the classify name.
                    log.setCataid("ID_MICRO_RECORD_CLASSIFY");
                    log.setKey(record.getClassifyId());
                    Resource resource = new Resource();
                    resource.setCataid("ID_MICRO_RECORD_CLASSIFY");
                    resource.setKey(record.getClassifyId());
                    resource.setCataName(record.getClassifyName());
                    log.setResource(resource);
                    logs.add(log);
                    if (record.getAppList() != null) {
                        for (Resource resource1 : record.getAppList()) {
                            ResourceLog log1 = RecentRecordManager.buildResourceLog(context, resource1);
                            // Apps that buildResourceLog cannot convert come back as null and are
                            // left out, so the list can hold fewer entries than there are apps.
                            if (log1 != null) logs.add(log1);
                        }
                    }
                }
                return logs;
            }).subscribe(new TaskCallback<List<ResourceLog>>() {
                @Override
                public void onComplete(List<ResourceLog> logs) {
                    // postValue can be called from any thread, so the result is handed over
                    // without first switching to the main thread.
                    liveData.postValue(logs);
                }

                @Override
                public void onError(Throwable throwable) {
                    // Posting an empty list on failure still lets loadMicroRecords finish and
                    // publish its result.
                    liveData.postValue(new ArrayList<>());
                }
            });
        }
        return liveData;
    }

    /**
     * Signs optType rather than type, together with the current account's uid; type, uid and
     * optType are all sent as request parameters, and parseStatusData turns the reply into a
     * DataModel whose result is 1 when status is true.
     */
    public LiveData<Resource2<DataModel<String>>> fetchRecordStatus(String type, String optType) {
        // Needs a current account; its puid serves both in the signature and as the uid parameter.
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String sign = Md5Util.md5(String.format(typeUidFormat, optType, uid) + "[SIGN_KEY_PLACEHOLDER]");
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<DataModel<String>>() {
                    @Override
                    public DataModel<String> parse(ResponseBody body) throws IOException {
                        return parseStatusData(body.string());
                    }
                })
                .build(ApiClient.RequestMode.DEFAULT, "https://rec.learning.example/")
                .create(RecentApi.class)
                .fetchRecordStatus(type, uid, optType, sign);
    }

}
