/*
 * Prepares two native engines on a background thread: assets are copied into internal storage, an
 * external working directory is created, then the two engines are initialized in order, and both
 * must report success. init returns early while a load is running or once both engines report
 * success. A failed attempt is retried once after wiping the external directory.
 */
package com.weltarix.java;

import android.content.Context;
import android.os.Environment;

import com.weltarix.utils.FileTool;

import java.io.File;

public class FaceInitializer {
    public Context mAppContext;
    /**
     * Set before the worker thread starts and cleared when it finishes, so a second init call
     * during loading returns at once.
     */
    public boolean mLoading;

    public FaceInitializer(Context context) {
        mAppContext = context.getApplicationContext();
    }

    private boolean initFaceDetector(boolean deleteExists) {
        String fileDir = mAppContext.getFilesDir().getAbsolutePath();
        // Assets are copied on every attempt, including ones where both engines already report
        // success.
        FileTool.copyAssetFiles2(mAppContext, fileDir);
        if (!isInitSuccess()) {
            File sdDir = new File(Environment.getExternalStorageDirectory(), "appvendor/weltarix/");
            if (deleteExists && sdDir.exists()) {
                FileTool.deleteFiles(sdDir);
            }
            if (!sdDir.exists()) {
                sdDir.mkdirs();
            }
            // The second engine is initialized only if the first returns 0; a nonzero code from
            // either makes this attempt return false.
            if (FastDetectJniInf.getInstance().rwFastDetectInit(fileDir, sdDir.getAbsolutePath(), mAppContext) == 0) {
                if (CoordnationJniInf.getInstance().rwNDynamicInit(fileDir, sdDir.getAbsolutePath(), mAppContext) == 0) {
                    // The size limits are applied only after both engines have succeeded.
                    FastDetectJniInf.getInstance().SetFaceSize(80, 600);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public void init() {
        if (mLoading || isInitSuccess()) {
            return;
        }
        mLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On failure, retry once after clearing the external working directory
                if (!initFaceDetector(false)) {
                    initFaceDetector(true);
                }
                mLoading = false;
            }
        }).start();
    }

    public boolean isInitSuccess() {
        return FastDetectJniInf.getInstance().isInitSuccess()
                && CoordnationJniInf.getInstance().isInitSuccess();
    }
}
