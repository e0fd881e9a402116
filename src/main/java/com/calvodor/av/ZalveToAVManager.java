package com.calvodor.av;

import com.calvodor.av.impl.ZalveToAVManagerImpl;

/**
 * The audio/video call module's manager; getInstance gives its one ZalveToAVManagerImpl.
 */
public abstract class ZalveToAVManager {

    public static ZalveToAVManager getInstance() {
        return ZalveToAVManagerImpl.getInstance();
    }

    /** Asset name of a ringback tone set for outgoing calls; none is set, so callers use their bundled ring. */
    public String getOutCallRing() {
        return null;
    }

    /** Asset name of a ring set for incoming calls; none is set, so callers use their bundled ring. */
    public String getInCallRing() {
        return null;
    }
}
