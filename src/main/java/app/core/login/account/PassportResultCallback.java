package app.core.login.account;

import android.app.Application;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.IOException;

import account.PassportApi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of the ticket step: the signed-in account. It is stored as the current account and the
 * login ends successfully; anything else ends it with an error.
 */
public class PassportResultCallback implements Callback {

    public Application application;
    public PassportState passportState;

    public PassportResultCallback(Application application, PassportState passportState) {
        this.application = application;
        this.passportState = passportState;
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
                Account account = null;
                try {
                    account = successful ? PassportApi.parseAccount(body) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (account == null) {
                    String message = PassportApi.parseError(body);
                    fail(message.isEmpty() ? application.getString(R.string.account_login_failed) : message);
                    return;
                }
                AccountManager.getInstance().onLoginSuccess(account);
                passportState.notifySuccess();
            }
        });
    }

    public void fail(String message) {
        AccountManager.getInstance().setLoggingIn(false);
        passportState.notifyError(message);
    }
}
