package app.mobile.feature.tools.bridge.state;

/**
 * Switches read by the web viewer. They are cleared before a downloaded (offline) resource or
 * chapter is opened, so the viewer does not treat the page as online content.
 */
public class FeatureFlags {

    /** Online features of the viewer (download center resources). */
    public static boolean enabled = true;

    /** Online features of the viewer (downloaded chapters). */
    public static boolean isOnlineEnabled = true;
}
