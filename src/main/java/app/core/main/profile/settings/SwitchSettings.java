/*
 * Reads and writes on/off switches stored as 1 or 0 in the PREFS_NAME store. The image and video
 * save switches are kept per account by prefixing the key with the current account's puid. The eye
 * protection switch uses one key for all accounts, through SettingsPrefs.
 */
package app.core.main.profile.settings;

import android.content.Context;

import app.clipboard.PrefsHelper;
import com.elnoren.study.account.AccountManager;

public class SwitchSettings {

    public static SwitchSettings instance;

    /**
     * Created lazily on the first call and then shared.
     */
    public static SwitchSettings getInstance() {
        if (instance == null) {
            instance = new SwitchSettings();
        }
        return instance;
    }

    public void setSaveImageEnabled(Context context, boolean enabled) {
        // For a puid of 42, the key becomes 42_save_image_switch_state; a current account must be
        // available when this runs.
        String key = AccountManager.getInstance().getCurrentAccount().getPuid() + "_" + SettingsPrefs.saveImageSwitchKey;
        PrefsHelper.getPrefs(context, SettingsPrefs.PREFS_NAME).edit().putInt(key, enabled ? 1 : 0).apply();
    }

    public boolean isSaveVideoEnabled(Context context) {
        String key = AccountManager.getInstance().getCurrentAccount().getPuid() + "_" + SettingsPrefs.saveVideoSwitchKey;
        // The default of -1 marks a key that was never written, which the setters never store
        // because they write only 1 or 0.
        int enabled = PrefsHelper.getPrefs(context, SettingsPrefs.PREFS_NAME).getInt(key, -1);
        // -1 means never set; treated as enabled
        if (enabled == -1) {
            enabled = 1;
        }
        return enabled == 1;
    }

    public boolean isEyeProtectionEnabled(Context context) {
        // This switch is not per account, and with no stored value the default 0 reads as off,
        // unlike the save switches.
        return SettingsPrefs.getIntSetting(context, SettingsPrefs.eyesSwitchKey) == 1;
    }

    public boolean isSaveImageEnabled(Context context) {
        String key = AccountManager.getInstance().getCurrentAccount().getPuid() + "_" + SettingsPrefs.saveImageSwitchKey;
        int enabled = PrefsHelper.getPrefs(context, SettingsPrefs.PREFS_NAME).getInt(key, -1);
        // -1 means never set; treated as enabled
        if (enabled == -1) {
            enabled = 1;
        }
        return enabled == 1;
    }

    public void setSaveVideoEnabled(Context context, boolean enabled) {
        String key = AccountManager.getInstance().getCurrentAccount().getPuid() + "_" + SettingsPrefs.saveVideoSwitchKey;
        PrefsHelper.getPrefs(context, SettingsPrefs.PREFS_NAME).edit().putInt(key, enabled ? 1 : 0).apply();
    }

    public void setEyeProtectionEnabled(Context context, boolean enabled) {
        SettingsPrefs.setIntSetting(context, SettingsPrefs.eyesSwitchKey, enabled ? 1 : 0);
    }
}
