/*
 * Passes a folder-picker result on: the picked resource, together with the activity and resource
 * held by the originating CollectCheckListener, goes to ForwardActivity.collectResource.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.resource.Resource;

import app.launch.ResourceFolderPicker;

public class ForwardResourceCallback implements ResourceFolderPicker.ResourceCallback {
    public final CollectCheckListener listener;

    public ForwardResourceCallback(CollectCheckListener listener) {

        this.listener = listener;
    }

    @Override
    public void onResourceSelected(Resource resource) {
        ForwardActivity.collectResource(listener.activity, listener.resource, resource);
    }
}
