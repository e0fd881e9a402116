package app.core.common;

import app.util.UserSessionHolder;

/**
 * Switches for what the mine page may show beyond the user's own profile.
 */
public class DisplayConfig {

    /**
     * The puid is shown on internal builds.
     */
    public static boolean isShowPuid() {
        return UserSessionHolder.isInternal();
    }
}
