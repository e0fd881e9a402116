package app.core.account.callback;

import android.app.Application;

import com.elnoren.mobile.R;
import com.elnoren.study.account.PassportResult;

import app.core.login.account.AccountLoginCallback;
import app.core.login.account.PassportState;
import app.net.retrofit.ResponseCallback;

/**
 * Answer of the one-key (carrier token) login or registration; handled like a password login:
 * a passed answer goes on to its ticket step.
 */
public class PassportLoginCallback extends AccountLoginCallback implements ResponseCallback<PassportResult> {

    public PassportLoginCallback(Application application, PassportState passportState) {
        super(application, passportState);
    }

    @Override
    public void onResponse(PassportResult body) {
        onResult(body);
    }

    @Override
    public void onFailure(Throwable t) {
        fail(application.getString(R.string.account_network_error));
    }
}
