/*
 * A lazily created, process-wide holder around one FaceCaptureRecognitionLifeOwner, which does the
 * capture and recognition work. Callers register a listener and a result callback with
 * setCallbacks, then start a capture with one of the start methods and hand the camera screen's
 * result to onCameraResult. release shuts the owner down and drops the singleton, so the next
 * getInstance builds a fresh manager and owner. Callbacks therefore have to be set again after a
 * release.
 */
package app.punch.quick;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.office.utils.FaceCaptureRecognitionLifeOwner;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;

import app.attendance.FacePunchCallback;

public class FaceCaptureManager {
    public static volatile FaceCaptureManager instance;
    public final FaceCaptureRecognitionLifeOwner recognitionOwner = new FaceCaptureRecognitionLifeOwner();

    /**
     * Double-checked locking on the volatile field builds the instance once, even when several
     * threads make the first call together.
     */
    public static FaceCaptureManager getInstance() {
        if (ObjectUtils.isNull(instance)) {
            synchronized (FaceCaptureManager.class) {
                if (ObjectUtils.isNull(instance)) {
                    instance = new FaceCaptureManager();
                }
            }
        }
        return instance;
    }

    private void clearInstance() {
        // Detaches both callbacks from the owner before the instance reference is dropped.
        recognitionOwner.setListener((PhotoCaptureHelper) null).setResultCallback((FacePunchCallback) null);
        instance = null;
    }

    public void onCameraResult(Intent data, Context ctx, PunchViewModel vm) {
        recognitionOwner.handleCameraResult(data, ctx, vm);
    }

    public void startFaceCapture(Context ctx, boolean uploadResult) {
        recognitionOwner.setUploadEnabled(uploadResult).checkFaceData(ctx);
    }

    public void startFaceCaptureDefault(Context ctx) {
        // The same as startFaceCapture(ctx, false).
        recognitionOwner.setUploadEnabled(false).checkFaceData(ctx);
    }

    public void setCallbacks(PhotoCaptureHelper listener, FacePunchCallback callback) {
        recognitionOwner.setListener(listener).setResultCallback(callback);
    }

    public void release() {
        recognitionOwner.release();
        clearInstance();
    }
}
