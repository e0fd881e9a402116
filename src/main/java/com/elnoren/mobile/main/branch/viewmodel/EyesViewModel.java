/*
 * Backs a time-limit settings screen whose limit is kept in ZenvaRioConfig in milliseconds and
 * shown as options from 40 to 120 minutes in steps of 10, so option index i means (i + 4) * 10
 * minutes; toggle pairs the enabled flag with the ZenvaRioTimer alarm.
 */
package com.elnoren.mobile.main.branch.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.content.Context;

import app.zenvario.config.ZenvaRioConfig;
import app.zenvario.ZenvaRioTimer;

import java.util.ArrayList;
import java.util.List;

public class EyesViewModel extends ViewModel {

    public List<String> getTimeOptions() {
        // 40-120分钟 = 4-12 * 10
        List<String> items = new ArrayList<>();
        for (int i = 4; i <= 12; i++) {
            int min = i * 10;
            items.add(min + "分钟");
        }
        return items;
    }

    public int getRemainMinutes(Context context) {
        int minutes = (int) (ZenvaRioConfig.getInstance().getTimeLimit(context) / 1000L / 60L);
        return minutes;
    }

    public int getTimeIndex(Context context) {
        // Dividing by 1000 and then by 600 gives tens of minutes: 3,600,000 ms gives 6, so index 2
        // (60 minutes). Values off the 10-minute step truncate, so 65 minutes also gives index 2.
        long m = ZenvaRioConfig.getInstance().getTimeLimit(context) / 1000L / 600L;
        return (int) (m - 4);
    }

    public boolean isEnabled(Context context) {
        return ZenvaRioConfig.getInstance().isEnabled(context.getApplicationContext());
    }

    public void setEnabled(Context context, boolean enabled) {
        ZenvaRioConfig.getInstance().setEnabled(context.getApplicationContext(), enabled);
    }

    public void setTimeLimit(Context context, int index) {
        // 40-120分钟 = 4-12 * 10
        int t = (index + 4) * 10 * 60 * 1000;
        ZenvaRioConfig.getInstance().setTimeLimit(context, t);
    }

    public boolean toggle(Context context) {
        boolean enabled = isEnabled(context.getApplicationContext());
        if (enabled) {
            ZenvaRioTimer.getInstance().cancelAlarm(context);
        } else {
            ZenvaRioTimer.getInstance().register();
        }
        // The timer is cancelled or registered first; only then is the inverted flag stored and
        // returned.
        setEnabled(context, !enabled);
        return !enabled;
    }
}
