package account;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.account.PassportResult;
import com.elnoren.study.account.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.login.account.SessionLoginCallback;
import app.core.login.account.SyncTask;
import app.base.task.ApiRequest;
import app.core.util.net.CookieWriter;
import app.json.GsonFactory;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Requests of the passport login. Session cookies go to the WebView cookie store, so the web
 * pages share the login; answers are handed to the callbacks, which finish on the main thread.
 */
public class PassportApi {

    /** passport 服务地址 */
    public static String passportUrl = "https://passport2.studyapp.example/";
    /** 单点登录服务地址 */
    public static String ssoUrl = "https://sso.studyapp.example/";

    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public OkHttpClient client;

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .cookieJar(new CookieWriter())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * 账号密码登录
     */
    public void loginWithCode(String fid, String account, String countryCode, String password, int loginType, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        addField(form, "fid", fid);
        addField(form, "uname", account);
        addField(form, "countrycode", countryCode);
        addField(form, "password", password);
        form.add("loginType", String.valueOf(loginType));
        post(passportUrl + "fanyalogin", form, callback);
    }

    /**
     * 以给定表单参数登录，如第三方登录
     */
    public void loginWithFormParams(Map<String, String> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addField(form, entry.getKey(), entry.getValue());
            }
        }
        post(passportUrl + "fanyalogin", form, callback);
    }

    /**
     * 切换账号登录
     */
    public void loginWithToken(String switchInfo, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        addField(form, "switchInfo", switchInfo);
        post(passportUrl + "api/switchLogin", form, callback);
    }

    /**
     * 打开登录凭证地址，完成会话登录并取回账户
     */
    public void loginWithTicket(String url, Callback callback) {
        get(url, callback);
    }

    /**
     * 打开认证地址完成会话登录
     */
    public void loginBySession(String url, Callback callback) {
        get(url, callback);
    }

    /**
     * 取回当前会话的账户
     */
    public void getLoginInfo(SyncTask task) {
        get(ssoUrl + "apis/login/userLogin.do", task);
    }

    /**
     * 发送验证码；该次登录的 cookie 保存在回调的 cookieStore 中
     */
    public void requestVerifyCode(String account, String region, String sessionToken, SessionLoginCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        addField(form, "phone", account);
        addField(form, "countrycode", region);
        addField(form, "token", sessionToken);
        Request request = new Request.Builder().url(ApiRequest.resolveUrl(passportUrl + "api/sendcaptcha")).post(form.build()).build();
        getClient().newBuilder().cookieJar(callback.cookieStore).build().newCall(request).enqueue(callback);
    }

    public void get(String url, Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(ApiRequest.resolveUrl(url)).get().build();
        } catch (IllegalArgumentException e) {
            // A malformed address fails like a network error.
            callback.onFailure(null, new java.io.IOException(e));
            return;
        }
        getClient().newCall(request).enqueue(callback);
    }

    public void post(String url, FormBody.Builder form, Callback callback) {
        Request request = new Request.Builder().url(ApiRequest.resolveUrl(url)).post(form.build()).build();
        getClient().newCall(request).enqueue(callback);
    }

    private static void addField(FormBody.Builder form, String name, String value) {
        if (name != null && value != null) {
            form.add(name, value);
        }
    }

    /**
     * Runs the rest of a result on the main thread, where the account state is changed.
     */
    public static void runOnMain(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    /**
     * The login step answer, or null when the body is not one.
     */
    public static PassportResult parseResult(String body) {
        try {
            return GsonFactory.fromJson(body, PassportResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The account in an answer {"result":1,"msg":{...}}; null when result is not 1.
     */
    public static Account parseAccount(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        if (json.optInt("result") != 1) {
            return null;
        }
        JSONObject msg = json.optJSONObject("msg");
        if (msg == null) {
            return null;
        }
        return GsonFactory.fromJson(msg.toString(), Account.class);
    }

    /**
     * The server's error text of an account answer, empty when it gave none.
     */
    public static String parseError(String body) {
        try {
            return new JSONObject(body).optString("errorMsg", "");
        } catch (JSONException e) {
            return "";
        }
    }
}
