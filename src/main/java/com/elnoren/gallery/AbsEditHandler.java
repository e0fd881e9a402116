/*
 * Base for an edit step that mirrors the crop handler: startEdit launches editing from an
 * activity, onActivityResult receives its outcome, and notifyResult passes the edited Uri to the
 * callback. bindLifecycle stores the callback only for a live lifecycle owner and drops it again
 * when that owner reaches ON_DESTROY.
 */
package com.elnoren.gallery;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.net.Uri;

public abstract class AbsEditHandler {
    public EditCallback callback;

    /**
     * Returns the value it stored; the destroy observer calls it with null.
     */
    public static EditCallback setCallback(AbsEditHandler handler, EditCallback edit) {
        handler.callback = edit;
        return edit;
    }

    public abstract void startEdit(Activity activity, Uri originUri);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);


    public void notifyResult(Uri result) {
        if (callback != null) {
            callback.onEdited(result);
        }
    }


    public void bindLifecycle(final LifecycleOwner owner, EditCallback callback) {
        // For a null or destroyed owner nothing is registered and the callback is left unchanged.
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // The observer removes itself first, so later lifecycle events no longer
                        // reach this handler.
                        lifecycleOwner.getLifecycle().removeObserver(this);
                        AbsEditHandler.setCallback(AbsEditHandler.this, null);
                    }
                }
            });
            this.callback = callback;
        }
    }

    public interface EditCallback {
        void onEdited(Uri cropped);
    }
}
