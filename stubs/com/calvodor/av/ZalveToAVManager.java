// Stand-in for the audio/video call SDK's manager (com.calvodor.av.ZalveToAVManager), which is not available.
// No ring tones are configured, so callers fall back to their bundled ring asset.
package com.calvodor.av;

public class ZalveToAVManager {
    private static final ZalveToAVManager INSTANCE = new ZalveToAVManager();

    public static ZalveToAVManager getInstance() {
        return INSTANCE;
    }

    /** Asset name of the configured ringback tone; none is configured. */
    public String getOutCallRing() {
        return null;
    }

    /** Asset name of the configured incoming-call ring; none is configured. */
    public String getInCallRing() {
        return null;
    }
}
