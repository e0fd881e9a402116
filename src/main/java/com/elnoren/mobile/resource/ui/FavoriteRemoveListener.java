/*
 * Handles the positive button of the remove-favorite dialog. It holds the fragment, the resource
 * and a deleteMode flag. On click it asks ResourceCollector to remove the favorite with the
 * application context and hands itself to a FavoriteRemoveCallback, which later reads these
 * package-private fields.
 */
package com.elnoren.mobile.resource.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.resource.Resource;

import app.launch.ResourceCollector;

public class FavoriteRemoveListener implements DialogInterface.OnClickListener {

    final Resource resource;
    final boolean deleteMode;
    final ResourceSelectorFragment fragment;

    public FavoriteRemoveListener(ResourceSelectorFragment fragment, Resource resource, boolean deleteMode) {
        this.fragment = fragment;
        this.resource = resource;
        this.deleteMode = deleteMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResourceCollector.removeFavorite(fragment.getContext().getApplicationContext(), resource,
                new FavoriteRemoveCallback(this));
    }

}
