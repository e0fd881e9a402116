// Stand-in for the CXIM client (com.ndk.cxim.CXIMDefines): its constants.
package com.ndk.cxim;

public class CXIMDefines {

    public enum CXDevice {
        CXDevice_android, CXDevice_ios, CXDevice_web
    }
}
