/*
 * Base for a crop step that is launched from an activity and hands the cropped image back through
 * a callback. Subclasses start cropping in startCrop, receive the activity result in
 * onActivityResult and then call notifyResult to pass the Uri on. bindLifecycle ties the callback
 * to a lifecycle owner, and the observer it adds clears the callback when that owner is destroyed.
 */
package com.elnoren.gallery;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.net.Uri;

public abstract class AbsCropHandler {
    public CropCallback callback;

    /**
     * Static setter that returns the value it stored; the destroy observer uses it to set the
     * callback to null.
     */
    public static CropCallback setCallback(AbsCropHandler absCropHandler, CropCallback callback) {
        absCropHandler.callback = callback;
        return callback;
    }

    public abstract void startCrop(Activity activity, Uri originUri, CropConfig cropConfig);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);


    /**
     * Nothing is reported once the callback has been cleared or was never set.
     */
    public void notifyResult(Uri result) {
        if (callback != null) {
            callback.onCropped(result);
        }
    }


    public void bindLifecycle(final LifecycleOwner owner, CropCallback callback) {
        // A null or already destroyed owner skips the binding entirely, so the previous callback
        // is kept.
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        lifecycleOwner.getLifecycle().removeObserver(this);
                        AbsCropHandler.setCallback(AbsCropHandler.this, null);
                    }
                }
            });
            this.callback = callback;
        }
    }

    public interface CropCallback {
        void onCropped(Uri cropped);
    }
}
