/*
 * On each broadcast, cancels the account-status alarm once login is verified or the user is a
 * guest. Otherwise it calls syncAccount(false) when no login is running and re-arms the alarm.
 */
package com.elnoren.study.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.cache.store.Logger2;
import app.core.account.auth.AccountStatusAlarm;

public class CheckAccountStatusReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.getLogger().d("receive check account status " + AccountManager.getInstance().isLoginVerified());
        if (AccountManager.getInstance().isLoginVerified() || AccountManager.getInstance().isGuest()) {
            //登录验证过或者游客
            AccountStatusAlarm.cancel(context);
        } else {
            //登录未验证
            if (!AccountManager.getInstance().isLoggingIn()) {
                //登录验证
                AccountManager.getInstance().syncAccount(false);
            }
            // On API levels below 19 the alarm is not re-armed here, so checks stop after this
            // run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AccountStatusAlarm.schedule(context);
            }
        }
    }
}
