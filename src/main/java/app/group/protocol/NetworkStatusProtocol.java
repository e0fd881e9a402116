/*
 * Reports network connectivity to the web page as a status code. handle registers a
 * NetworkChangeReceiver on the activity for the connectivity-change broadcast, and every broadcast
 * it receives is reduced to a code and passed to sendResult. The receiver stays registered until
 * destory unregisters the one held in networkReceiver, so handle must run before destory has
 * anything to remove.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

@Protocol(name = "CLIENT_NETWORK_STATUS")
public class NetworkStatusProtocol extends BaseProtocol {
    /**
     * The receiver registered by the most recent handle call, and the one destory unregisters.
     */
    public NetworkChangeReceiver networkReceiver;
    public Activity activity;

    public NetworkStatusProtocol(Activity activity, WebClient client) {
        super(activity, client);
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handle(String params) {
        validateParams(params);
        registerReceiver();

    }

    private void validateParams(String params) {
        if (StringUtils3.isEmpty(params)) {

        }
    }

    private void registerReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        // Filters for ConnectivityManager.CONNECTIVITY_ACTION, so onReceive runs on each
        // connectivity change the system broadcasts.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void destory() {
        // Skips unregistering when handle never ran, since Android throws IllegalArgumentException
        // for a receiver that was never registered.
        if (activity != null && networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
        }
        super.destory();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        // Reports -1 when no network info exists, 2 for wifi, 1 for mobile data, 0 when disconnected
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo dataInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wifi is tested before mobile data, so when both are connected the page gets 2. When
            // only one type exists and it is not connected, the check falls through to 0.
            if (wifiInfo == null && dataInfo == null) {
                sendResult("-1");
            } else if (wifiInfo != null && wifiInfo.isConnected()) {
                sendResult("2");
            } else if (dataInfo != null && dataInfo.isConnected()) {
                sendResult("1");
            } else {
                sendResult("0");
            }
        }
    }
}
