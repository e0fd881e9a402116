/*
 * Handles the answer to a collect check made from a ForwardActivity. If the resource is already
 * collected, it shows a toast. Otherwise it opens a folder picker, whose callback then finishes
 * the collection.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.launch.AppStateManager;
import app.launch.ResourceFolderPicker;
import app.util2.ToastUtils2;

public class CollectCheckListener implements AppStateManager.CollectCallback {
    public final ForwardActivity activity;
    public final Resource resource;

    public CollectCheckListener(ForwardActivity activity, Resource resource) {

        this.activity = activity;
        this.resource = resource;
    }

    @Override public void onCollectChecked(String objectId, String puid, boolean hasCollected) {
        // Answers that arrive after the activity began finishing are dropped, so no toast or
        // picker opens on a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        if (hasCollected) {
            ToastUtils2.showToast(activity, activity.getString(R.string.bookCollections_collectionalreadyexit));
            return;
        }
        // The callback keeps this listener so that it can reach the activity and resource once a
        // folder is picked.
        ResourceFolderPicker.launch(activity, new ForwardResourceCallback(this));
    }
}
