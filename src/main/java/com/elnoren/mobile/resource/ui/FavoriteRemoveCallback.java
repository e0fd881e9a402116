/*
 * Reports the outcome of removing a favorite. On status 1 it shows either the delete-success
 * string or a fixed unfavorite message, chosen by the listener's deleteMode. In every case it then
 * refreshes the owning fragment's adapter, reaching fragment and flag through
 * FavoriteRemoveListener's package-private fields.
 */
package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.R;
import com.gartetor.loader.Result;

import app.util2.ToastUtils2;
import app.launch.ResourceCollector;

public class FavoriteRemoveCallback implements ResourceCollector.CollectCallback {

    private final FavoriteRemoveListener listener;

    public FavoriteRemoveCallback(FavoriteRemoveListener favoriteRemoveListener) {
        this.listener = favoriteRemoveListener;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(Result result) {
        if (result.getStatus() == 1) {
            if (listener.deleteMode) {
                ToastUtils2.show(listener.fragment.hostActivity, listener.fragment.getString(R.string.resource_delete_success));
            } else {
                ToastUtils2.show(listener.fragment.hostActivity, "取消收藏成功");
            }
        }
        listener.fragment.adapter.notifyDataSetChanged();
    }
}
