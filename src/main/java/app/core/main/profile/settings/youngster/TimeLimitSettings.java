/*
 * Keeps the youngster mode on/off flag and its time limit in minutes in SettingsPrefs. It offers a
 * fixed list of limit choices, with lookups between list index and minutes. resetYoungsterMode
 * clears both stored values and pauses the usage timer.
 */
package app.core.main.profile.settings.youngster;

import android.content.Context;

import app.swipeback.AppContext;
import app.core.main.profile.settings.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class TimeLimitSettings {

    public Timer timer = new Timer();
    public static TimeLimitSettings instance;

    public List<Integer> optionsMinutes;

    public static TimeLimitSettings getInstance() {
        if (instance == null) {
            instance = new TimeLimitSettings();
        }
        return instance;
    }

    public TimeLimitSettings() {
        // Fills nine choices, 40 to 120 minutes in steps of ten.
        optionsMinutes = new ArrayList<>();
        for (int i = 4; i <= 12; i++) {
            optionsMinutes.add(i * 10);
        }
    }

    public void setYoungsterModeEnabled(Context context, boolean enabled) {
        SettingsPrefs.setIntSetting(context, SettingsPrefs.youngsterModeStateKey, enabled ? 1 : 0);
    }

    public int getLimitMinutes(Context context) {
        // Falls back to 90 minutes when no limit is stored, so callers cannot tell an unset limit
        // from 90 here; isLimitSet makes that check.
        return SettingsPrefs.getIntSetting(context, SettingsPrefs.youngsterModeSetTimeKey, 90);
    }

    public boolean isLimitSet(Context context) {
        // A default of 0 lets an unset limit be told apart, though a stored 0 also reads as unset.
        long time = SettingsPrefs.getIntSetting(context, SettingsPrefs.youngsterModeSetTimeKey, 0);
        return time != 0;
    }

    public void setLimitMinutes(Context context, int minutes) {
        SettingsPrefs.setIntSetting(context, SettingsPrefs.youngsterModeSetTimeKey, minutes);
    }

    public List<Integer> getOptions() {
        return optionsMinutes;
    }

    public int getOptionMinutes(int index) {
        if (index >= 0 && index < optionsMinutes.size()) {
            return optionsMinutes.get(index);
        }
        // Any index out of range, such as -1 or 9, gives the first choice, 40.
        return optionsMinutes.get(0);
    }

    public boolean isYoungsterModeEnabled(Context context) {
        return SettingsPrefs.getIntSetting(context, SettingsPrefs.youngsterModeStateKey) == 1;
    }

    public void clearLimit(Context context) {
        SettingsPrefs.removeSetting(context, SettingsPrefs.youngsterModeSetTimeKey);
    }

    public int indexOfMinutes(int m) {
        for (int i = 0; i < optionsMinutes.size(); i++) {
            // The stored Integer is unboxed, so values are compared rather than references; an
            // unlisted value such as 45 maps to index 0.
            if (optionsMinutes.get(i) == m) {
                return i;
            }
        }
        return 0;
    }

    public void resetYoungsterMode() {
        clearLimit(AppContext.getContext());
        setYoungsterModeEnabled(AppContext.getContext(), false);
        // Runs after the flag is set off, so pauseTiming also clears the saved usage state.
        YoungsterModeManager.getInstance().pauseTiming();
    }

}
