package app.filepicker.bridge.config;

/**
 * Switches for where downloaded files are looked up.
 */
public class FeatureFlags {

    /**
     * Local audio of a downloaded chapter (source type 2) is resolved in the chapter cache by the
     * part of its path after "/chapters"; when false, the stored path is taken relative to the
     * default download directory.
     */
    public static boolean chapterPathEnabled = true;
}
