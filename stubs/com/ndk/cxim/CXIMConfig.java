// Stand-in for the CXIM client (com.ndk.cxim.CXIMConfig): the client's settings.
package com.ndk.cxim;

public class CXIMConfig {

    public CXIMDefines.CXDevice Device;
    public String fileDir;
}
