/*
 * Backs the youngster-mode settings screen as a thin layer over TimeLimitSettings, which holds the
 * option list, the stored limit in minutes and the enabled flag. The screen works in option
 * indexes, and every conversion between an index and minutes is left to TimeLimitSettings. toggle
 * switches the ZenvaRioTimer alarm to match the flag it is about to store.
 */
package com.elnoren.mobile.main.branch.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.support.annotation.NonNull;

import app.core.main.profile.settings.youngster.TimeLimitSettings;
import app.zenvario.ZenvaRioTimer;

import java.util.ArrayList;
import java.util.List;

public class YoungsterViewModel extends AndroidViewModel {


    public YoungsterViewModel(@NonNull Application application) {
        super(application);

    }

    public List<String> getTimeOptions() {
        List<String> items = new ArrayList<>();
        List<Integer> list = TimeLimitSettings.getInstance().getOptions();
        // Each label keeps its list position, so the label at position i matches option index i as
        // used by setTimeLimit and getTimeIndex.
        for (int i = 0; i < list.size(); i++) {
            items.add((list.get(i) + "分钟"));
        }
        return items;
    }

    /**
     * Returns the option index of the stored limit, not a count of minutes.
     */
    public int getTimeIndex(Context context) {
        int minutes = TimeLimitSettings.getInstance().getLimitMinutes(context);
        return minutesToIndex(minutes);
    }

    public boolean isEnabled(Context context) {
        return TimeLimitSettings.getInstance().isYoungsterModeEnabled(context.getApplicationContext());
    }

    public boolean toggle(Context context) {
        // The current flag is read first. The timer is cancelled or registered before the inverted
        // flag is saved, and the new state is returned.
        boolean enabled = isEnabled(context.getApplicationContext());
        if (enabled) {
            ZenvaRioTimer.getInstance().cancelAlarm(context);
        } else {
            ZenvaRioTimer.getInstance().register();
        }
        setEnabled(context, !enabled);
        return !enabled;
    }

    /**
     * 将时间索引转换为具体的时间值
     */
    public int indexToMinutes(int timeIndex) {
        return TimeLimitSettings.getInstance().getOptionMinutes(timeIndex);
    }

    public void setEnabled(Context context, boolean enabled) {
        TimeLimitSettings.getInstance().setYoungsterModeEnabled(context.getApplicationContext(), enabled);
    }

    /**
     * Returns the stored limit in minutes.
     */
    public int getLimitMinutes(Context mContext) {
        return TimeLimitSettings.getInstance().getLimitMinutes(mContext);
    }

    /**
     * 保存设置选的时间，将索引转换成具体的时间
     */
    public void setTimeLimit(Context context, int index) {
        // The index is turned into minutes before saving, so the stored value stays in the minutes
        // that getLimitMinutes reads.
        int time = TimeLimitSettings.getInstance().getOptionMinutes(index);
        TimeLimitSettings.getInstance().setLimitMinutes(context, time);
    }

    /**
     * 将时间转换成设置选择索引
     */
    public int minutesToIndex(int minutes) {
        return TimeLimitSettings.getInstance().indexOfMinutes(minutes);
    }
}
