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
 * Answer of the passport login request. When it passes, the login goes on to the ticket step of
 * its URL; otherwise the login ends with the server's message.
 */
public class AccountLoginCallback implements Callback {

    public Application application;
    public PassportState passportState;
    /** 登录账号，登录被接受时告知回调 */
    public String account;

    public AccountLoginCallback(Application application, PassportState passportState) {
        this(application, passportState, null);
    }

    public AccountLoginCallback(Application application, PassportState passportState, String account) {
        this.application = application;
        this.passportState = passportState;
        this.account = account;
        passportState.notifyStart();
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
                onResult(successful ? PassportApi.parseResult(body) : null);
            }
        });
    }

    public void onResult(PassportResult result) {
        if (result == null) {
            fail(application.getString(R.string.account_login_failed));
            return;
        }
        if (!result.isStatus() || result.getUrl() == null || result.getUrl().isEmpty()) {
            String message = result.getMsg();
            fail(message == null || message.isEmpty() ? application.getString(R.string.account_login_failed) : message);
            return;
        }
        passportState.notifyAccount(account);
        AccountManager.getInstance().loginWithResult(result);
    }

    public void fail(String message) {
        AccountManager.getInstance().setLoggingIn(false);
        passportState.notifyError(message);
    }
}
