package com.elnoren.securitylib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native "securitylib" library, which the build can't have: Robolectric runs SecurityLib
 * through this shadow, so the app starts on the host. The user agent is handed on unchanged.
 */
@Implements(SecurityLib.class)
public class ShadowSecurityLib {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String cryptUserAgent(String userAgent, boolean online) {
        return userAgent;
    }
}
