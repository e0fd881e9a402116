package app.main.core.rss.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.imaging.GsonProvider;

/**
 * The channels the current user subscribed to, kept on the device per user (puid) in
 * subscription order.
 */
public class ResourceDataManager {

    private static final String PREFS_NAME = "rss_subscriptions";
    private static ResourceDataManager instance;

    private final SharedPreferences prefs;

    private ResourceDataManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ResourceDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceDataManager(context);
        }
        return instance;
    }

    private String key() {
        return "channels_" + AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    private synchronized Map<String, RssChannelInfo> load() {
        String json = prefs.getString(key(), null);
        Map<String, RssChannelInfo> channels = new LinkedHashMap<>();
        if (json != null) {
            List<RssChannelInfo> list = GsonProvider.getGson().fromJson(json, new TypeToken<List<RssChannelInfo>>() {
            }.getType());
            if (list != null) {
                for (RssChannelInfo channel : list) {
                    channels.put(channel.getUuid(), channel);
                }
            }
        }
        return channels;
    }

    private synchronized void save(Map<String, RssChannelInfo> channels) {
        prefs.edit().putString(key(), GsonProvider.getGson().toJson(new ArrayList<>(channels.values()))).apply();
    }

    public boolean isSubscribed(String uuid) {
        return uuid != null && load().containsKey(uuid);
    }

    public List<RssChannelInfo> getChannels() {
        return new ArrayList<>(load().values());
    }

    public synchronized void addChannel(RssChannelInfo channel) {
        if (channel == null || channel.getUuid() == null) {
            return;
        }
        Map<String, RssChannelInfo> channels = load();
        channels.put(channel.getUuid(), channel);
        save(channels);
    }

    public synchronized void removeChannel(String uuid) {
        Map<String, RssChannelInfo> channels = load();
        if (channels.remove(uuid) != null) {
            save(channels);
        }
    }
}
