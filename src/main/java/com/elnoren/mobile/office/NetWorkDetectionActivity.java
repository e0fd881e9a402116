package com.elnoren.mobile.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.base.lifecycle.BaseActivity;

/**
 * Base of the Wi-Fi attendance screens: once registerNetworkReceiver is called it follows the
 * Wi-Fi and connectivity broadcasts and hands them to the on... hooks, until the activity is
 * destroyed.
 */
public class NetWorkDetectionActivity extends BaseActivity {

    private BroadcastReceiver networkReceiver;

    public void registerNetworkReceiver() {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        onWifiEnabled();
                    } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                        onWifiDisabled();
                    }
                } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    onScanResultsUpdated(intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    onConnectivityChanged();
                    ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
                    if (info == null || !info.isConnected()) {
                        onNetworkDisconnected();
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        onWifiConnected();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Starts the performance trace of this screen.
     */
    public void initTraceUnit() {
        NBSTraceEngine.startTracing(getClass().getName());
    }

    public void onWifiEnabled() {
    }

    public void onWifiDisabled() {
    }

    public void onScanResultsUpdated(boolean updated) {
    }

    public void onConnectivityChanged() {
    }

    public void onNetworkDisconnected() {
    }

    public void onWifiConnected() {
    }

    @Override
    public void onDestroy() {
        unregisterNetworkReceiver();
        super.onDestroy();
    }
}
