// Stand-in for the native fast face detector of the face SDK (com.weltarix, outside engine). No
// native library is bundled, so init fails with -1 and the detector never reports ready.
package com.weltarix.java;

import android.content.Context;

public class FastDetectJniInf {

    private static final FastDetectJniInf INSTANCE = new FastDetectJniInf();

    private int minFaceSize;
    private int maxFaceSize;

    public static FastDetectJniInf getInstance() {
        return INSTANCE;
    }

    public int rwFastDetectInit(String modelDir, String workDir, Context context) {
        return -1;
    }

    public void SetFaceSize(int minSize, int maxSize) {
        minFaceSize = minSize;
        maxFaceSize = maxSize;
    }

    public boolean isInitSuccess() {
        return false;
    }
}
