package app.core.login.account;

import android.app.Application;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.PassportResult;

import java.io.IOException;

import account.PassportApi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of the verification-code request; the cookies of this login attempt are kept in
 * cookieStore. The result goes to the pending callback registered with the account manager.
 */
public class SessionLoginCallback implements Callback {

    public Application application;
    public CookieStore cookieStore;

    public SessionLoginCallback(Application application, CookieStore cookieStore) {
        this.application = application;
        this.cookieStore = cookieStore;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        PassportApi.runOnMain(new Runnable() {
            @Override
            public void run() {
                fail(application.getString(R.string.account_network_error));
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String body = response.body() != null ? response.body().string() : "";
        final boolean successful = response.isSuccessful();
        response.close();
        PassportApi.runOnMain(new Runnable() {
            @Override
            public void run() {
                PassportResult result = successful ? PassportApi.parseResult(body) : null;
                if (result == null || !result.isStatus()) {
                    String message = result != null ? result.getMsg() : null;
                    fail(message == null || message.isEmpty() ? application.getString(R.string.account_login_failed) : message);
                    return;
                }
                PendingCallback callback = AccountManager.getInstance().getPendingCallback();
                if (callback != null) {
                    callback.onCodeSent();
                }
            }
        });
    }

    public void fail(String message) {
        PendingCallback callback = AccountManager.getInstance().getPendingCallback();
        if (callback != null) {
            callback.onError(message);
        }
    }
}
