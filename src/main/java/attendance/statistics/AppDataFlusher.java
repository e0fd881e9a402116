package attendance.statistics;

import android.text.TextUtils;

import com.elnoren.mobile.resource.WfwUnitConfig;

/**
 * Holds the unit (WFW unit config) that the punch screen was opened for, from
 * WifiUtils.openPunchWithConfig until the punch screen closes and flushes it. While set, the punch
 * and statistics work for that unit instead of the account's own.
 */
public class AppDataFlusher {

    public static volatile AppDataFlusher instance;
    public volatile WfwUnitConfig punchConfig;

    public static AppDataFlusher getInstance() {
        if (instance == null) {
            synchronized (AppDataFlusher.class) {
                if (instance == null) {
                    instance = new AppDataFlusher();
                }
            }
        }
        return instance;
    }

    public void setPunchConfig(WfwUnitConfig punchConfig) {
        this.punchConfig = punchConfig;
    }

    public WfwUnitConfig getWfwUnit() {
        return punchConfig;
    }

    /**
     * True while a unit with an id is set.
     */
    public boolean isWfwUnitAvailable() {
        WfwUnitConfig config = punchConfig;
        return config != null && !TextUtils.isEmpty(config.getWfwfid());
    }

    /**
     * Forgets the unit when the punch screen closes.
     */
    public void flush() {
        punchConfig = null;
    }
}
