/*
 * String constants for live push: a tag value and key names for quality level.
 */
package app.live.push;

public class LiveConstants {

    public static final String LIVE_TAG = "live_tag";
    public static final String QUALITY_LEVEL_PREF = "sp_quality_level";
    public static final String QUALITY_LEVEL_KEY_PREFIX = "sp_quality_level_key_";

}
