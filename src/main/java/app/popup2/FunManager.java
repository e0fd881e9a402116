package app.popup2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.live.dalvifen.VoiceParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiUrls;
import app.imaging.GsonProvider;
import app.live.room.event.JsCompleteEvent;
import app.net.http.HttpHelper;
import app.util2.ToastUtils2;

/**
 * State of the classroom functions (fun config) that run beside a voice live or a screen
 * recording: the interactive class uid, the recording's file name and the callback id of the web
 * page that started them ("extra"). Messages for that page go out as JsCompleteEvent, which the
 * page receives through proxy_completed(callbackId, data); logs and saves go to the server. The
 * server paths here are inferred from the callers.
 */
public class FunManager {

    public static final int TYPE_START = 1;
    public static final int TYPE_FINISH = 3;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static FunManager instance;

    public String iclassUid = "";
    public String fileName = "";
    public String extra = "";
    public VoiceParams.FunConfig funConfig;

    public static synchronized FunManager getInstance() {
        if (instance == null) {
            instance = new FunManager();
        }
        return instance;
    }

    /**
     * The fun config sent by the page as JSON; null when it is empty or can't be read.
     */
    public static VoiceParams.FunConfig parseFunConfig(String funConfig) {
        if (TextUtils.isEmpty(funConfig)) {
            return null;
        }
        try {
            return GsonProvider.get().fromJson(funConfig, VoiceParams.FunConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A message for the page that carries data as it is, e.g. {"data":"{...}"}.
     */
    public static String buildJsonParam(String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("data", data == null ? "" : data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildEmptyJson() {
        return new JSONObject().toString();
    }

    private static String buildMessage(int type, String iclassUid) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            JSONObject data = new JSONObject();
            data.put("iclassuid", iclassUid == null ? "" : iclassUid);
            json.put("data", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void setIclassUid(String iclassUid) {
        this.iclassUid = iclassUid == null ? "" : iclassUid;
    }

    public void setIclassuid(String iclassuid) {
        setIclassUid(iclassuid);
    }

    public String getIclassUid() {
        return iclassUid;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName == null ? "" : fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The callback id of the page that started the functions; empty once they are over.
     */
    public void setExtra(String extra) {
        this.extra = extra == null ? "" : extra;
    }

    /**
     * Takes over the config of a live that is resumed: its class uid becomes the current one.
     */
    public void applyFunConfig(Activity activity, VoiceParams.FunConfig config) {
        funConfig = config;
        if (config != null && !TextUtils.isEmpty(config.getIclassuid())) {
            setIclassUid(config.getIclassuid());
        }
    }

    /**
     * Starts the functions with a new live: the config is taken over and the page is told.
     */
    public void open(Activity activity, VoiceParams.FunConfig config) {
        applyFunConfig(activity, config);
        sendToWeb(activity, buildMessage(TYPE_START, iclassUid));
    }

    /**
     * Ends the functions of the class iclassuid: the page is told and the state is cleared.
     */
    public void finishFun(Activity activity, String iclassuid) {
        sendToWeb(activity, buildMessage(TYPE_FINISH, iclassuid));
        funConfig = null;
        setIclassUid("");
        setFileName("");
    }

    /**
     * Ends a classroom left unfinished by an earlier live (synchronous classroom id synId).
     */
    public void finishClassroom(Activity activity, String synId) {
        finishFun(activity, synId);
    }

    /**
     * The check for an unfinished live failed; nothing can be resumed, so the state is cleared.
     */
    public void onCheckError(Activity activity) {
        funConfig = null;
        setIclassUid("");
        ToastUtils2.show(activity, "检查未结束的直播失败");
    }

    /**
     * Hands a message to the page that started the functions; without one it is dropped.
     */
    public void sendToWeb(Context context, String message) {
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        EventBus.getDefault().post(new JsCompleteEvent(extra, message));
    }

    public void sendMessage(Activity activity, String message) {
        sendToWeb(activity, message);
    }

    /**
     * Sends a log record of the live or recording to the server in the background; failures are
     * only printed (path inferred).
     */
    public void uploadLog(Context context, String log) {
        final Map<String, String> params = new HashMap<>();
        params.put("iclassuid", iclassUid);
        params.put("log", log == null ? "" : log);
        post(ApiUrls.url("fun/log", null), params);
    }

    /**
     * The recording stays on the device: the page is told its file name and the user sees where
     * it is.
     */
    public void saveLocally(Activity activity, String fileName) {
        sendToWeb(activity, buildJsonParam(fileName));
        if (!TextUtils.isEmpty(fileName)) {
            ToastUtils2.show(activity, fileName);
        }
    }

    /**
     * Asks the server to save the recording named name (a file name or the class uid of a voice
     * live) into the cloud folder folder (path inferred).
     */
    public void saveToCloud(Activity activity, String name, DalneTiaFile1 folder) {
        final Map<String, String> params = new HashMap<>();
        params.put("iclassuid", iclassUid);
        params.put("name", name == null ? "" : name);
        params.put("folderId", folder == null || folder.getResid() == null ? "" : folder.getResid());
        post(ApiUrls.url("fun/save-cloud", null), params);
    }

    private void post(final String url, final Map<String, String> params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpHelper.postFields(url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
