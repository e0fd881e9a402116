package app.util2;

public class AppConfig {
    /**
     * The minimum and current version codes share the same value here.
     */
    public static int minVersionCode = 1000149;
    public static int versionCode = 1000149;
    public static String versionName = "8.6";
    public static String packageName = "com.gartetor.search";
    /**
     * The host starts empty and is expected to be set at runtime.
     */
    public static String serverHost = "";
    public static String uploadUrl;
    public static String shareUrl;
    public static String extraInfo;
    public static int channelId = 2;
    /**
     * Whether the settings hide the upgrade check (builds whose updates come from a store).
     */
    public static boolean hideUpgrade;
    /**
     * Whether the content center offers its search button.
     */
    public static boolean searchEnabled = true;
    /**
     * Whether the pay page leaves out WeChat pay.
     */
    public static boolean hideWeChatPay;

    /**
     * Switches from the promotion (splash) answer: sharing off, real-name check before the album
     * and camera, and before the cloud disk.
     */
    public static boolean forbidShare;
    public static boolean realnameForAlbumAndCamera;
    public static boolean realnameForYunpan;

    /**
     * Feature switches from the server's service config (ServiceConfigManager); all on until a
     * config says otherwise.
     */
    public static boolean moneyEnabled = true;
    /**
     * Whether web pages may offer payment; off, since this build has no billing.
     */
    public static boolean payEnabled;
    /**
     * Whether this build has the one-key (operator) login; its session is signed out at logout.
     */
    public static boolean FENRONIA_ENABLED = true;
    public static boolean notesEnabled = true;
    /** Whether note entries (send as note, note attachments) are offered in operation panels. */
    public static boolean SHOW_NOTE = true;
    public static boolean noteRecommendEnabled = true;
    public static boolean circleEnabled = true;
    public static boolean newChatGroupEnabled = true;
    public static boolean FRIEND_ENABLED = true;
    public static boolean newCircleEnabled = true;
    public static boolean noticeEnabled = true;
    public static boolean newTeamEnabled = true;
    public static boolean personalInviteCodeEnabled = true;
    public static boolean specialMarketEnabled = true;
    public static boolean serviceSwitchEnabled;
    public static boolean noteVisible = true;
    public static boolean yunpanVisible = true;
    public static boolean openThirdUrlAllowed = true;
    public static boolean aboutOthersEnabled = true;
    public static int userType = 1;
    public static boolean noteCommentEnabled = true;
    public static boolean commonHomePageEnabled = true;
    public static boolean contactOthersForbidden;
    /**
     * Whether MessageLimitManager.checkUrl asks the server about links its local rules leave
     * open; on until a config says otherwise.
     */
    public static boolean domainCheckEnabled = true;
    /**
     * Whether contact lists show the "more" button on department rows to every user, not only in
     * multi-select or to unit admins; off unless a config turns it on.
     */
    public static boolean showDeptMore;
    /**
     * Whether the contacts home shows its action button outside choice mode; on until a config
     * says otherwise.
     */
    public static boolean actionButtonEnabled = true;

    /**
     * Configuration flag of the account's home page; non-zero once the home page has a
     * recommendation configuration to load.
     */
    public static int configFlag;
    /**
     * The unit's own home page URL and whether the home tab opens it instead of the default page.
     */
    public static String customUrl;
    public static boolean customUrlEnabled;
    /**
     * Whether the app runs as a debug build; off in release builds.
     */
    public static boolean debugMode;

    /**
     * 是否允许新建小组
     */
    public static boolean enableCreateGroup = true;
}
