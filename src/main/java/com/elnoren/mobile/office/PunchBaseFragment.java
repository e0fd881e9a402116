package com.elnoren.mobile.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.base.BaseFragment;

/**
 * Base of the punch pages: once registerNetworkReceiver is called, each connectivity broadcast
 * reaches onConnectivityChanged until unregisterNetworkReceiver.
 */
public class PunchBaseFragment extends BaseFragment {

    private BroadcastReceiver networkReceiver;

    public void registerNetworkReceiver() {
        if (networkReceiver != null || getContext() == null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    onConnectivityChanged();
                }
            }
        };
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterNetworkReceiver() {
        if (networkReceiver != null && getContext() != null) {
            getContext().unregisterReceiver(networkReceiver);
        }
        networkReceiver = null;
    }

    public void onConnectivityChanged() {
    }
}
