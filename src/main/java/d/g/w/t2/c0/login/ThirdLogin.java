/*
 * Starts a third-party login in a web page and reacts when it finishes. handle registers a
 * ThirdLoginListener with AccountManager for the fragment, reads loginUrl and retainStatus from
 * the JSON and opens that URL. On finish the listener refreshes the client page inside TaskRunner.
 * It then sends a CLIENT_THIRD_LOGIN event, returns to MainTabActivity or reopens LoginActivity,
 * depending on retainStatus and on the guest state captured when the listener was built.
 */
package d.g.w.t2.c0.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import account.AccountCallback;
import account.AccountStateListener;
import app.base.lifecycle.AppLifecycleManager;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调起第三方登陆
 */
@Protocol(name = "CLIENT_THIRD_LOGIN")
public class ThirdLogin extends BaseProtocol {

    public AccountStateListener loginListener;
    // 为1时登陆后只回调网页,不跳转页面
    public int retainStatus;

    public ThirdLogin(Activity context, WebClient client) {
        super(context, client);
    }

    @Override
    public void handle(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            // The listener is created once and reused, so its wasLoggedIn reflects the guest state
            // at the first handle call on this instance.
            if (loginListener == null) {
                loginListener = new ThirdLoginListener();
            }
            AccountManager.getInstance().registerLifecycleCallback(getFragment(), loginListener);

            JSONObject j = new JSONObject(value);
            j.optString("name");
            String loginUrl = j.optString("loginUrl");
            // optInt gives 0 when the key is absent, so only an explicit 1 selects the
            // callback-only path.
            retainStatus = j.optInt("retainStatus");

            AccountManager.getInstance().openWebPage(loginUrl, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * wasLoggedIn is fixed when this listener is constructed, before the third-party page opens,
     * so onLoginFinished can compare against the state before login.
     */
    public class ThirdLoginListener extends AccountCallback {
        // 在调用第三方登陆之前是否是登陆状态
        public final boolean wasLoggedIn = !AccountManager.getInstance().isGuest();

        @Override
        public void onLoginFinished() {
            TaskRunner.execute(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    // With no client, the finished login triggers nothing: no refresh, event or
                    // navigation.
                    if (client != null) {
                        client.refreshPage();
                        if (retainStatus == 1) {
                            JSONObject j = new JSONObject();
                            j.put("status", 1);
                            client.sendEvent("CLIENT_THIRD_LOGIN", j.toString());
                        } else if (wasLoggedIn || AppLifecycleManager.getInstance().findActivity(LoginActivity.class) == null) {
                            Intent i = new Intent(getActivity(), MainTabActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getActivity().startActivity(i);
                        } else {
                            // LoginActivity is started with 1 later, through a Handler on the
                            // current thread's looper, and only if the activity still exists and
                            // is not finishing.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        LoginActivity.start(getActivity(), 1);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
