package app.core.login.account;

import android.app.Application;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.IOException;

import account.AccountPrefs;
import account.PassportApi;
import app.json.GsonFactory;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fetches the account of the current session and stores it. A plain sync (action 1) tells the
 * screens only when forced or when the last sync is old enough; a sync that ends a URL login
 * (other actions) finishes that login. A network failure is retried by the scheduler.
 */
public class SyncTask implements Callback {

    public static final int ACTION_SYNC = 1;

    public Application application;
    public SyncScheduler syncScheduler;
    public int onCompletedAction;
    /** Read when the answer arrives, so it may be raised while the request runs. */
    public volatile boolean ignoreIntervalLimit;

    public SyncTask(Application application, SyncScheduler syncScheduler, int onCompletedAction) {
        this.application = application;
        this.syncScheduler = syncScheduler;
        this.onCompletedAction = onCompletedAction;
    }

    public void setIgnoreIntervalLimit(boolean ignoreIntervalLimit) {
        this.ignoreIntervalLimit = ignoreIntervalLimit;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        PassportApi.runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean retried = syncScheduler.retry(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager.getInstance().passportClient.getLoginInfo(SyncTask.this);
                    }
                });
                if (!retried) {
                    finish();
                }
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
                    // The server no longer knows this session.
                    finish();
                    String message = PassportApi.parseError(body);
                    AccountManager.getInstance().getUiHandler().onCertificationFailure(message, true);
                    return;
                }
                onAccount(account);
            }
        });
    }

    public void onAccount(Account account) {
        AccountManager manager = AccountManager.getInstance();
        if (manager.syncTask == this) {
            manager.syncTask = null;
        }
        if (onCompletedAction != ACTION_SYNC) {
            syncScheduler.markSynced();
            manager.onLoginSuccess(account);
        } else if (ignoreIntervalLimit || syncScheduler.isSyncDue()) {
            syncScheduler.markSynced();
            manager.onLoginSuccessUi(account);
        } else {
            // Too soon after the last sync: keep the new data without refreshing the screens.
            AccountPrefs.saveAccountJson(application, GsonFactory.toJson(account));
            manager.reloadAccount();
            manager.setLoggingIn(false);
        }
    }

    public void finish() {
        AccountManager manager = AccountManager.getInstance();
        if (manager.syncTask == this) {
            manager.syncTask = null;
        }
        manager.setLoggingIn(false);
        manager.dismissDialogs();
    }
}
