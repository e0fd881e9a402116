/*
 * Answers the CLIENT_RECENT_RECORD_STATUS request from a web page. The request's "resinfos" list
 * of cataid/key entries is marked with a topsign flag, taken from the current account's top
 * resource records in the local ResourceLogDao store. Parsing, the database query and the matching
 * run on a background task. The result, a JSON object whose "status" holds the updated list, is
 * sent through sendResult when the task completes under the handler's lifecycle owner. Any empty
 * input, missing account or failed step ends without a reply.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.imaging.GsonProvider;
import app.base.lifecycle.AppLifecycleManager;
import app.json.GsonFactory;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import course.resource.store.ResourceLogDao;
import d.g.w.filepicker.bridge.BaseProtocol;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
@Protocol(name = "CLIENT_RECENT_RECORD_STATUS")
public class ClientRecentRecordStatusJsExecutor extends BaseProtocol {


    public ClientRecentRecordStatusJsExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }


    /**
     * The "resinfos" value is read as a string and parsed by Gson into a list. An absent key gives
     * "", which Gson turns into null, and any exception is printed and also yields null, so
     * callers must handle a null return.
     */
    private List<JsResourceLog> parseResourceLogs(String resourceLogs) {
        List<JsResourceLog> logs = null;
        try {
            JSONObject object = new JSONObject(resourceLogs);
            String resInfos = object.optString("resinfos");
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<List<JsResourceLog>>(){}.getType();
            logs = (List<JsResourceLog>) (!(gson instanceof Gson) ? gson.fromJson(resInfos, type) : NBSGsonInstrumentation.fromJson(gson, resInfos, type));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return logs;
    }


    @Override
    public void handleRequest(String reqs) {

        // An empty request or an account without a uid returns at once, and the page receives no
        // result.
        if (StringUtils2.isEmpty(reqs)) {
            return;
        }

        Account user = AccountManager.getInstance().getCurrentAccount();
        if (user == null || StringUtils2.isEmpty(user.getUid())) {
            return;
        }

        // The account is checked on the calling thread and captured by the lambda, so the
        // background work uses the account current at request time.
        TaskExecutor.getInstance().submit(() -> {

            List<JsResourceLog> jsResourceLogs = parseResourceLogs(reqs);
            if (jsResourceLogs != null && !jsResourceLogs.isEmpty()) {

                ResourceLogDao dao = ResourceLogDao.getInstance(AppLifecycleManager.getInstance().getApplication());
                // For each parsed entry, the first stored record with equal cataid and key decides
                // the flag; Objects.equals treats two nulls as equal. For example, an entry
                // {cataid "c1", key "k1"} matching a record with topSign 3 gets topsign 1, and one
                // with topSign 0 gets 0. An entry with no match keeps the topsign it was parsed
                // with, which is 0 if the JSON omitted it.
                List<ResourceLog> resourceLogs = dao.queryTopResources(user.getUid(), -1);
                if (resourceLogs != null && !resourceLogs.isEmpty()) {
                    for (JsResourceLog jsLog : jsResourceLogs) {
                        for (ResourceLog log : resourceLogs) {
                            if (Objects.equals(jsLog.cataid, log.getCataid())
                                    && Objects.equals(jsLog.key, log.getKey())) {
                                jsLog.topsign = log.getTopSign() > 0 ? 1 : 0;
                                break;
                            }
                        }
                    }
                }

                try {
                    JSONObject object = new JSONObject();
                    // This gives output such as
                    // {"status":[{"cataid":"c1","key":"k1","topsign":1}]}. If building it fails,
                    // the task returns null.
                    object.put("status", new JSONArray(GsonFactory.toJson(jsResourceLogs)));
                    return NBSJSONObjectInstrumentation.toString(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }).observe(getLifecycleOwner(), new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                if (StringUtils2.isNotEmpty(result)) {
                    sendResult(result);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * One resinfos entry. Gson fills cataid, key and topsign from JSON keys of the same names, and
     * the Parcel methods write and read these three fields in the same order.
     */
    public static class JsResourceLog implements Parcelable {

        public String cataid;
        public String key;
        public int topsign;


        public JsResourceLog() {

        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.cataid);
            dest.writeString(this.key);
            dest.writeInt(this.topsign);
        }

        public JsResourceLog(Parcel in) {
            this.cataid = in.readString();
            this.key = in.readString();
            this.topsign = in.readInt();
        }

        public static final Parcelable.Creator<JsResourceLog> CREATOR = new Parcelable.Creator<JsResourceLog>() {
            @Override
            public JsResourceLog createFromParcel(Parcel source) {
                return new JsResourceLog(source);
            }

            @Override
            public JsResourceLog[] newArray(int size) {
                return new JsResourceLog[size];
            }
        };
    }

}
