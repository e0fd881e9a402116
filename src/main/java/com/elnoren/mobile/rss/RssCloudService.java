package com.elnoren.mobile.rss;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.gartetor.loader.support.DataLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiUrls;
import app.main.core.rss.data.ResourceDataManager;

/**
 * Keeps the user's RSS subscriptions in step with the cloud: a channel added while reading is
 * stored on the device at once and then sent to the server in the background.
 */
public class RssCloudService extends Service {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final CloudBinder binder = new CloudBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps running so that reading screens can bind to it later.
        return START_STICKY;
    }

    /**
     * Told when a subscription is removed from the home grid.
     */
    public interface RssListener {
        void onRssRemoved(String cataId, String aid, int resourceType);
    }

    public class CloudBinder extends Binder {

        /**
         * Subscribes the user to the channel uuid (named channelName) under the category cataId.
         */
        public void addChannel(String cataId, String uuid, String channelName, int resourceType) {
            if (uuid == null) {
                return;
            }
            RssChannelInfo channelInfo = new RssChannelInfo();
            channelInfo.setCataId(cataId);
            channelInfo.setUuid(uuid);
            channelInfo.setChannel(channelName);
            channelInfo.setResourceType(resourceType);
            ResourceDataManager.getInstance(getApplicationContext()).addChannel(channelInfo);
            StringBuilder query = new StringBuilder();
            ApiUrls.add(query, "uuid", uuid);
            ApiUrls.add(query, "cataid", cataId);
            ApiUrls.add(query, "resourceType", resourceType);
            // path inferred: the same subscribe call the resource cloud service sends
            send(ApiUrls.url("subscribe-channel", query));
        }
    }

    private void send(final String url) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle args = new Bundle();
                    args.putString(DataLoader.KEY_API_URL, url);
                    DataLoader.loadContent(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
