/*
 * Listens for UDP datagrams on port 7005 on a background thread and rebroadcasts each payload as
 * text to receivers inside this app. onStartCommand queues the receive loop on a single-thread
 * executor. onDestroy shuts that executor down, and the loop polls the shutdown state to stop.
 * Each received string is posted to the main thread through the Handler before it is broadcast.
 */
package com.elnoren.mobile.intelligentclassroom.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于接收界面信息并广播
 */

public class ScreenService extends Service {

    /**
     * The one worker thread runs the receive loop. Its shutdown state also serves as the loop's
     * stop flag.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created when the service is constructed, which Android does on the main thread, so posted
     * work runs on the main looper.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown() does not interrupt a blocked receive. The loop only stops after the current
        // receive returns or times out, up to 3.4 seconds later.
        executor.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {

            DatagramSocket datagramSocket = null;
            DatagramPacket datagramPacket = null;

            try {
                byte data[] = new byte[256];
                datagramSocket = new DatagramSocket(7005);
                datagramPacket = new DatagramPacket(data, data.length);
            } catch (SocketException e) {
                e.printStackTrace();
            }

            try {

                while (!executor.isShutdown()) {
                    if (datagramSocket != null) {
                        try {
                            // The 3400 ms timeout makes receive throw periodically into the catch
                            // below, so the loop can recheck isShutdown instead of blocking
                            // forever.
                            datagramSocket.setSoTimeout(3400);
                            datagramSocket.receive(datagramPacket);
                            // Only the received length is decoded, using the platform default
                            // charset. Datagrams longer than the 256-byte buffer are truncated.
                            String screenInfo = new String(datagramPacket.getData(), 0, datagramPacket.getLength());

                            handler.post(() -> {
                                Intent screenIntent = new Intent();
                                screenIntent.setAction("screen_receiver");
                                // Restricting the broadcast to this package keeps it inside the
                                // app. The action "screen_receiver" and the extra "screen_info"
                                // are the contract with receivers.
                                screenIntent.setPackage(getPackageName());
                                screenIntent.putExtra("screen_info", screenInfo);
                                sendBroadcast(screenIntent);
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } finally {
                // Closing the socket frees port 7005, so a later queued loop can bind it again.
                if (datagramSocket != null) {
                    datagramSocket.disconnect();
                    datagramSocket.close();
                }
            }

        });


        // The service is not recreated after the system kills it unless something starts it again.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
