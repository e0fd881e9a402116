/*
 * Loads native library securitylib at class init; declares one native call.
 */
package com.elnoren.securitylib;

public class SecurityLib {

    static {
        System.loadLibrary("securitylib");
    }

    public native static String cryptUserAgent(String userAgent, boolean online);
}
