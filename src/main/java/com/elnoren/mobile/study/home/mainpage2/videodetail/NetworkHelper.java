/*
 * Watches connectivity broadcasts and reports the current network type, as an int, to a single
 * listener. register creates and registers the receiver once. unregister removes it and clears the
 * field, so register can be called again. Because both are guarded by the null check, repeated
 * calls do nothing. Each broadcast is classified by the receiver and passed through
 * notifyListener, which drops the result when no listener is set.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    public Context context;
    public NetWorkChangeReceiver receiver;
    public NetworkChangeListener listener;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    /**
     * Must run on the same context that register used, since the receiver was registered there.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void register() {
        if (receiver == null) {
            receiver = new NetWorkChangeReceiver();
            // This action is the connectivity-change broadcast. Because it is sticky, the receiver
            // can be called with the current state soon after registering.
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(receiver, filter);
        }
    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    private void notifyListener(int networkType) {
        if (listener != null) {
            listener.onNetworkTypeChanged(networkType);
        }
    }

    public class NetWorkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo dataNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Wi-Fi is checked first, so when both Wi-Fi and mobile data are connected the result
            // is 1. A null info, or one that is not connected, falls through, and 0 is reported
            // only when neither is connected.
            if (wifiNetwork != null && wifiNetwork.isConnected()) {
                notifyListener(1);
            } else if (dataNetwork != null && dataNetwork.isConnected()) {
                notifyListener(2);
            } else {
                notifyListener(0);
            }
        }
    }

    /**
     * The network changed listener.
     */
    public interface NetworkChangeListener {
        /**
         * Changed to different networks.
         *
         * @param networkType 1 for Wi-Fi, 2 for mobile data, 0 for no connection.
         */
        void onNetworkTypeChanged(int networkType);
    }
}
