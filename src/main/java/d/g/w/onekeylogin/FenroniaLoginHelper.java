/*
 * Connects the one-key login SDK's auth result to the passport account flow. onAuthResult branches
 * on the result code. On success it parses the token JSON and sends the token and a public key to
 * PassportClient, after installing authCallback on the shared passport state. On back-press it
 * tears the helper down. For any other code it reconfigures the SDK and toasts the code. The
 * helper is its own LifecycleOwner: the constructor marks it CREATED and registers an
 * account-change callback under that owner, and destroy unregisters it and marks it DESTROYED.
 */
package d.g.w.onekeylogin;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

import com.elnoren.mobile.fenronia.FenroniaManager;
import com.elnoren.mobile.study.account.AccountRecord;
import com.elnoren.study.account.AccountManager;

import account.AccountCallback;
import app.core.account.callback.LoginCallback;
import app.core.account.callback.PassportLoginCallback;
import account.login.AccountRecordStore;
import account.login.StudentIdBindDialog;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.cache.store.Logger2;
import app.passport.client.PassportClient;
import app.core.mobile.onekeylogin.crypto.PassportCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public class FenroniaLoginHelper implements LifecycleOwner {

    private static final String TAG = "";
    /**
     * Reported through getLifecycle and used as the owner key with AccountManager. It moves to
     * CREATED in the constructor and to DESTROYED only in destroy.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Chooses which token method onAuthResult calls for code 1000. It defaults to false until
     * setRegisterMode is called.
     */
    private boolean registerMode;
    private OnFinishListener listener;

    public interface OnFinishListener {
        void onFinished();
    }

    public FenroniaLoginHelper() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        // The callback is registered while the helper is being constructed, so it is live before
        // any setter runs. When the account changes, it unregisters itself before notifying. The
        // listener field is read at that moment, so setListener may be called any time before the
        // change.
        AccountManager.getInstance().registerLifecycleCallback(this, new AccountCallback() {
            @Override
            public void onAccountChanged() {
                AccountManager.getInstance().unregisterLifecycleCallback(FenroniaLoginHelper.this);
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void setRegisterMode(boolean registerMode) {
        this.registerMode = registerMode;
    }


    /**
     * Code 1000 carries a JSON result holding "token". Code 1011 means the user backed out of the
     * auth page. Any other code falls to the last branch, so for example 1003 ends up as a toast
     * reading "1003".
     */
    public void onAuthResult(int code, String result) {
        if (code == 1000) { // 获取token成功
            if (registerMode) {
                registerWithToken(result);
            } else {
                loginWithToken(result);
            }
            Logger2.getLogger().d(TAG, "fenronia_auth_success:" + "_code:" + code + "  _result:" + result);
        } else if (code == 1011) { // 用户返回，销毁授权页
            destroy();
            Logger2.getLogger().d(TAG, "fenronia_backpress:" + "_code:" + code + "  _result:" + result);
        } else {
            FenroniaManager.getInstance().configureSdk();
            ToastUtils2.show(AppLifecycleManager.getInstance().getApplication(), "" + code + "");
            Logger2.getLogger().d(TAG, "fenronia_auth_fail:" + "_code:" + code + "  _result:" + result);
        }
    }

    /**
     * An empty result only shows a toast and returns. optString yields an empty token rather than
     * throwing when "token" is absent, so such JSON still sends a request. Malformed JSON is only
     * printed, with no toast and no destroy. authCallback is set on the same passport state object
     * that is handed to PassportLoginCallback, before the request goes out.
     */
    private void loginWithToken(String result) {
        if (StringUtils2.isEmpty(result)) {
            ToastUtils2.show(AppLifecycleManager.getInstance().getApplication(), "");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String token = jsonObject.optString("token");
            String puk = PassportCrypto.getPublicKey();
            AccountManager.getInstance().getPassportState().setCallback(authCallback);
            PassportClient.getInstance().register(token, puk,
                    new PassportLoginCallback(AppLifecycleManager.getInstance().getApplication(),
                            AccountManager.getInstance().getPassportState()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same steps as loginWithToken, including the empty check, token parse and callback
     * setup, and differs only in which PassportClient method receives the token.
     */
    private void registerWithToken(String result) {
        if (StringUtils2.isEmpty(result)) {
            ToastUtils2.show(AppLifecycleManager.getInstance().getApplication(), "");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String token = jsonObject.optString("token");
            String puk = PassportCrypto.getPublicKey();
            AccountManager.getInstance().getPassportState().setCallback(authCallback);
            PassportClient.getInstance().login(token, puk,
                    new PassportLoginCallback(AppLifecycleManager.getInstance().getApplication(),
                            AccountManager.getInstance().getPassportState()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Receives the passport outcome. Success destroys the helper, and cancel does nothing. An
     * error reconfigures the SDK and toasts the message. A received account is saved only when
     * non-empty. A bind request opens the bind dialog only if a current, non-finishing activity
     * exists; otherwise it is dropped after the SDK is reconfigured.
     */
    private LoginCallback authCallback = new LoginCallback() {

        @Override
        public void onSuccess() {
            destroy();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(String message) {
            FenroniaManager.getInstance().configureSdk();
            ToastUtils2.show(AppLifecycleManager.getInstance().getApplication(), message, true);
        }

        @Override
        public void onAccountReceived(String account) {
            if (StringUtils2.isNotEmpty(account)) {
                AccountRecord accountRecord = new AccountRecord();
                accountRecord.setAccount(account);
                AccountRecordStore.saveRecord(AppLifecycleManager.getInstance().getApplication(), accountRecord);
            }
        }

        @Override
        public void onBindRequired(String uid, String token) {
            FenroniaManager.getInstance().configureSdk();
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                StudentIdBindDialog.show(activity, uid, token);
            }
        }
    };

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Reached on back-press (1011) and on passport success. Unregistering by owner here also
     * removes the account callback if it has not fired yet.
     */
    public void destroy() {
        AccountManager.getInstance().unregisterLifecycleCallback(this);
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }
}
