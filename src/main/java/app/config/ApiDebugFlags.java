package app.config;

/**
 * Process-wide switches of the course API layer. All start false and are set at run time:
 * the host switches pick between the hosts of {@link ApiHosts}, and the cookie flags record
 * whether the course cookie was synced in this process; logout puts them back to false.
 */
public class ApiDebugFlags {

    // host switches
    /**
     * Read by CourseApiUrls (true moves apiHost to debugHost) and ChapterCardFragment.
     */
    public static boolean debugEnabled = false;
    /**
     * True builds the knowledge card url on moocHost rather than mainHost.
     */
    public static boolean useMoocHost = false;
    /**
     * True picks MAIN_HOST, false BACKUP_HOST.
     */
    public static boolean USE_DEBUG_HOST = false;
    /**
     * True picks TEST_URL, false BASE_URL.
     */
    public static boolean useTestHost = false;

    // course cookie state
    public static boolean enabled = false;
    public static boolean cookieSynced = false;
    public static boolean cookieUpdated = false;
    public static boolean isCacheValid = false;
}
