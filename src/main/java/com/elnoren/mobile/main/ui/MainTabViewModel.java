/*
 * Formats main-tab badge counts. When the account info manager reports that nothing is loaded, it
 * asks the manager to load and retries on failure while the activity is still running. retryCount
 * lives on the view model, so retries are counted across every requestAd call for its lifetime.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import app.launch.account.AccountInfoManager;

public class MainTabViewModel extends AndroidViewModel {

    public int retryCount = 0;

    public MainTabViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public String formatBadgeCount(int count) {
        // Examples: 0 or -3 give "", 100 gives "99+", 42 gives "42".
        if (count <= 0) {
            return "";
        }
        if (count > 99) {
            return "99+";
        }
        return count + "";
    }

    private void startBackgroundTask(Activity activity) {
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }

    public void requestAdIfNeeded(Activity activity) {
        boolean hasClicked = AccountInfoManager.getInstance().isLoaded(activity.getApplicationContext());
        if (!hasClicked) {
            requestAd(activity);
        }
    }

    // 失败时最多再重试两次
    public void requestAd(Activity activity) {
        AccountInfoManager.getInstance().load(activity, new AccountInfoManager.Callback() {
            @Override
            public void onLoaded(int status) {
                startBackgroundTask(activity);
            }

            @Override
            public void onFailed() {
                // A finishing activity stops the retry chain.
                if (activity.isFinishing()) {
                    return;
                }
                // retryCount starts at 0, so this allows two more requestAd calls over the view
                // model's lifetime.
                if (retryCount < 2) {
                    requestAd(activity);
                    retryCount++;
                }
            }
        });
    }
}
