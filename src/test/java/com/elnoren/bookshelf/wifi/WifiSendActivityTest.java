package com.elnoren.bookshelf.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

/**
 * Sending books over WiFi, opened as the bookshelf's menu opens it: on a WiFi network the screen
 * starts its server and shows the address to type in a browser; a book sent there lands on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSendActivityTest {

    @Test
    public void showsTheAddressAndPutsASentBookOnTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeWifi");
        // The phone's address in the WiFi: this machine's loopback, so the test's browser reaches it.
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        SqliteShelfDao shelf = new SqliteShelfDao(app);
        int before = shelf.getAllshelfbooks().size();

        ActivityController<WifiSendActivity> controller = Robolectric.buildActivity(WifiSendActivity.class,
                new Intent(app, WifiSendActivity.class)).setup();
        try {
            WifiSendActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            WifiSendFragment fragment = (WifiSendFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("WIFI_SEND");
            String address = fragment.serverAddressView.getText().toString();
            assertEquals("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + SimpleWebServer.PORT, address);
            assertTrue(fragment.wifiNameView.getText().toString().endsWith("HomeWifi"));
            assertEquals(View.VISIBLE, fragment.wifiConnectLayout.getVisibility());
            assertEquals(activity.getString(R.string.wifi_connected), fragment.sendStateView.getText().toString());

            // A browser in the same WiFi sends a book to the address shown.
            HttpURLConnection connection = (HttpURLConnection) new URL(address + "/upload?name=wifi.txt").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            byte[] body = "A book sent over WiFi".getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            assertEquals(200, connection.getResponseCode());
            connection.disconnect();
            shadowOf(Looper.getMainLooper()).idle();

            // The shelf keeps its books for the later tests of this run: the sent one is taken off again.
            List<Book> books = shelf.getAllshelfbooks();
            shelf.delete(books.get(0).getSsid());
            assertEquals(before + 1, books.size());
            assertEquals("wifi.txt", books.get(0).getTitle());
            assertEquals("传输完成wifi.txt", fragment.sendStateView.getText().toString());
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void startsTheServerWhenTheWifiConnectsWhileTheScreenIsOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The screen opens while the phone is on its mobile network.
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeWifi");
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        ActivityController<WifiSendActivity> controller = Robolectric.buildActivity(WifiSendActivity.class,
                new Intent(app, WifiSendActivity.class)).setup();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            WifiSendFragment fragment = (WifiSendFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag("WIFI_SEND");
            assertEquals("WIFI服务未开启", fragment.wifiStateView.getText().toString());

            // Then the phone joins the WiFi, and the system tells of the changed connection.
            shadowOf(connectivity).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + SimpleWebServer.PORT, fragment.serverAddressView.getText().toString());
        } finally {
            controller.destroy();
        }
    }
}
