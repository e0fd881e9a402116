package app.core.login.account;

import android.app.Application;

import com.elnoren.study.account.AccountManager;

import java.io.IOException;

import account.PassportApi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of opening a certification URL. Once the page has signed the session in, the account is
 * fetched again and the login finishes the way onCompletedAction says.
 */
public class UrlLoginCallback implements Callback {

    public Application application;
    public SyncScheduler syncScheduler;
    public int onCompletedAction;

    public UrlLoginCallback(Application application, SyncScheduler syncScheduler, int onCompletedAction) {
        this.application = application;
        this.syncScheduler = syncScheduler;
        this.onCompletedAction = onCompletedAction;
    }

    @Override
    public void onFailure(final Call call, IOException e) {
        PassportApi.runOnMain(new Runnable() {
            @Override
            public void run() {
                String failedUrl = call != null ? call.request().url().toString() : null;
                AccountManager manager = AccountManager.getInstance();
                manager.setLoggingIn(false);
                manager.dismissDialogs();
                manager.getUiHandler().onCertificationError(failedUrl, false);
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) throws IOException {
        final boolean successful = response.isSuccessful();
        response.close();
        if (!successful) {
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        PassportApi.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The session cookies are in place now: fetch the account it belongs to. This
                // sync always refreshes the screens.
                AccountManager manager = AccountManager.getInstance();
                SyncTask task = new SyncTask(application, syncScheduler, onCompletedAction);
                task.setIgnoreIntervalLimit(true);
                manager.syncTask = task;
                manager.passportClient.getLoginInfo(task);
            }
        });
    }
}
