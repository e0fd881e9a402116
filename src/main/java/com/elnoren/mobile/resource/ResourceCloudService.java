package com.elnoren.mobile.resource;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.support.DataLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiUrls;
import app.list.db.AppDao;
import app.main.core.rss.data.ResourceDataManager;

/**
 * Keeps the user's channel subscriptions: a subscribe or unsubscribe is stored on the device at
 * once and then sent to the server in the background.
 */
public class ResourceCloudService extends Service {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final CloudServiceBinder binder = new CloudServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class CloudServiceBinder extends Binder {

        public void subscribe(RssChannelInfo channelInfo, long subscribeCntChanged) {
            addChannel(channelInfo, "count", subscribeCntChanged);
        }

        private void addChannel(RssChannelInfo channelInfo, String extraName, long extraValue) {
            if (channelInfo == null) {
                return;
            }
            ResourceDataManager.getInstance(getApplicationContext()).addChannel(channelInfo);
            StringBuilder query = new StringBuilder();
            ApiUrls.add(query, "uuid", channelInfo.getUuid());
            ApiUrls.add(query, "cataid", channelInfo.getCataId());
            ApiUrls.add(query, "resourceType", channelInfo.getResourceType());
            ApiUrls.add(query, extraName, extraValue);
            send(ApiUrls.url("subscribe-channel", query));
        }

        /**
         * Adds a channel or an app to the user's resources; expiredTime 0 means it does not expire.
         */
        public void addResource(IResourceInfo resourceInfo, long expiredTime) {
            if (resourceInfo instanceof RssChannelInfo) {
                subscribe((RssChannelInfo) resourceInfo, 1);
            } else if (resourceInfo instanceof AppInfo) {
                AppInfo app = (AppInfo) resourceInfo;
                // The user's app lists are read per owner and unit, so the row is stored as theirs.
                Account account = AccountManager.getInstance().getCurrentAccount();
                app.setOwner(account.getUid());
                app.setUnitId(account.getFid());
                AppDao.getInstance(getApplicationContext(), app.getCataId()).insertApp(app);
                StringBuilder query = new StringBuilder();
                ApiUrls.add(query, "appid", app.getAppId());
                ApiUrls.add(query, "cataid", app.getCataId());
                ApiUrls.add(query, "expiredTime", expiredTime);
                send(ApiUrls.url("add-app", query));
            }
        }

        public void removeResource(IResourceInfo resourceInfo) {
            if (resourceInfo instanceof RssChannelInfo) {
                unsubscribe((RssChannelInfo) resourceInfo);
            } else if (resourceInfo instanceof AppInfo) {
                AppInfo app = (AppInfo) resourceInfo;
                Account account = AccountManager.getInstance().getCurrentAccount();
                AppDao.getInstance(getApplicationContext(), app.getCataId()).deleteApp(app.getAppId(), account.getUid(), account.getFid());
                StringBuilder query = new StringBuilder();
                ApiUrls.add(query, "appid", app.getAppId());
                ApiUrls.add(query, "cataid", app.getCataId());
                send(ApiUrls.url("remove-app", query));
            }
        }

        /**
         * Adds a newspaper to the user's reading under the tag.
         */
        public void addChannel(RssChannelInfo channelInfo, long tagId) {
            addChannel(channelInfo, "tagId", tagId);
        }

        public void removeChannel(RssChannelInfo channelInfo) {
            unsubscribe(channelInfo);
        }

        /**
         * Adds an audio album to the user's audios; audioSize is its number of episodes.
         */
        public void download(RssChannelInfo channelInfo, long audioSize) {
            subscribe(channelInfo, audioSize);
        }

        public void remove(RssChannelInfo channelInfo) {
            unsubscribe(channelInfo);
        }

        public void unsubscribe(RssChannelInfo channelInfo) {
            if (channelInfo == null) {
                return;
            }
            ResourceDataManager.getInstance(getApplicationContext()).removeChannel(channelInfo.getUuid());
            StringBuilder query = new StringBuilder();
            ApiUrls.add(query, "uuid", channelInfo.getUuid());
            ApiUrls.add(query, "resourceType", channelInfo.getResourceType());
            send(ApiUrls.url("unsubscribe-channel", query));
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
