/*
 * Opens the warning screen only when all of these hold: a broadcast arrives while the app is in
 * the background, the feature is enabled, and the timer's elapsed time is within one minute of the
 * configured study duration.
 */
package com.elnoren.mobile.study.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.base.lifecycle.AppLifecycleManager;
import app.zenvario.config.ZenvaRioConfig;
import app.zenvario.ZenvaRioTimer;

import java.util.concurrent.TimeUnit;

public class ZenvaRioStateReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppLifecycleManager.getInstance().isInForeground()) {
            return;
        } else {
            if (!ZenvaRioConfig.getInstance().isEnabled(context)) {
            //未开启防沉迷功能
                return;
            }
            long elapsed = ZenvaRioTimer.getInstance().getElapsedTime();
            long learned = ZenvaRioConfig.getInstance().getStudyDuration(context);

            // Both values are in milliseconds; zero or negative on either side skips the check.
            if (elapsed > 0 && learned > 0) {
                // Example: a duration of 2,700,000 ms and an elapsed time of 2,730,000 ms differ
                // by 30,000 ms, within the 60,000 ms window, so the screen opens; at 2,800,000 ms
                // elapsed it does not.
                if (Math.abs(elapsed - learned) <= TimeUnit.MINUTES.toMillis(1)) {
                    Intent warnIntent = new Intent(context, ZenvaRioWarningActivity.class);
                    // NEW_TASK is required because the receiver's context is not an Activity.
                    warnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(warnIntent);
                }
            }
        }
    }
}
