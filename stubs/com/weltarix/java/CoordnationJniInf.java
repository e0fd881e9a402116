// Stand-in for the native liveness (dynamic) detector of the face SDK (com.weltarix, outside
// engine). No native library is bundled, so init fails with -1 and it never reports ready.
package com.weltarix.java;

import android.content.Context;

public class CoordnationJniInf {

    private static final CoordnationJniInf INSTANCE = new CoordnationJniInf();

    public static CoordnationJniInf getInstance() {
        return INSTANCE;
    }

    public int rwNDynamicInit(String modelDir, String workDir, Context context) {
        return -1;
    }

    public boolean isInitSuccess() {
        return false;
    }
}
