/*
 * A lazily created singleton that forwards face-match checks to one FaceMatchClientRWChecker.
 * Callers set a listener, then call checkFaceMatch with the upload flag and URL. release shuts the
 * checker down, clears its listener and drops the instance, so a later getInstance builds a new
 * checker and the listener must be set again.
 */
package app.punch.quick;

import android.content.Context;

import com.elnoren.mobile.office.utils.FaceMatchClientRWChecker;

import app.attendance.FacePunchCallback;

public class FaceMatchManager {
    public static volatile FaceMatchManager instance;
    public final FaceMatchClientRWChecker matchChecker = new FaceMatchClientRWChecker();

    public static FaceMatchManager getInstance() {
        if (ObjectUtils.isNull(instance)) {
            synchronized (FaceMatchManager.class) {
                if (ObjectUtils.isNull(instance)) {
                    instance = new FaceMatchManager();
                }
            }
        }
        return instance;
    }

    private void clearInstance() {
        matchChecker.setListener((FacePunchCallback) null);
        instance = null;
    }

    public void setListener(FacePunchCallback listener) {
        matchChecker.setListener(listener);
    }

    public void checkFaceMatch(Context ctx, boolean uploadResult, String url) {
        matchChecker.startCheck(ctx, uploadResult, url);
    }

    public void release() {
        matchChecker.release();
        clearInstance();
    }
}
