package app.main.core.rss.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /**
     * The channels are kept for the current user, so this asks the current user's list; unit and
     * user are those the caller's screen shows.
     */
    public boolean isSubscribed(String uuid, String fid, String uid) {
        return isSubscribed(uuid);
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

    /**
     * Stores the episode the user reached in the subscribed channel uuid.
     */
    public synchronized void updateEpisode(int episode, String uuid) {
        Map<String, RssChannelInfo> channels = load();
        RssChannelInfo channel = channels.get(uuid);
        if (channel != null) {
            channel.setEpisode(episode);
            save(channels);
        }
    }

    private static String offlineKey(String fid, String uid) {
        return "offline_" + fid + "_" + uid;
    }

    private Set<String> offlineSiteIds(String fid, String uid) {
        return new HashSet<>(prefs.getStringSet(offlineKey(fid, uid), new HashSet<String>()));
    }

    /**
     * The subscribed channels as collections of the account (unit fid, user uid), each marked
     * whether the user keeps it for offline reading.
     */
    public synchronized List<RssCollectionsInfo> getCollections(String fid, String uid) {
        Set<String> offline = offlineSiteIds(fid, uid);
        List<RssCollectionsInfo> collections = new ArrayList<>();
        for (RssChannelInfo channel : load().values()) {
            RssCollectionsInfo info = new RssCollectionsInfo();
            info.setSiteId(channel.getUuid());
            info.setSiteName(channel.getChannel());
            info.setCateId(channel.getCataId());
            info.setCateName(channel.getCataName());
            info.setLogoUrl(channel.getLogoUrl());
            info.setCover(channel.getImgUrl());
            info.setResourceType(channel.getResourceType());
            info.setOwner(uid);
            info.setUnitId(fid);
            info.setReadOffline(offline.contains(channel.getUuid()) ? 1 : 0);
            collections.add(info);
        }
        return collections;
    }

    public synchronized void addOffline(String fid, String uid, String siteId) {
        Set<String> offline = offlineSiteIds(fid, uid);
        if (offline.add(siteId)) {
            prefs.edit().putStringSet(offlineKey(fid, uid), offline).apply();
        }
    }

    public synchronized void removeOffline(String fid, String uid, String siteId) {
        Set<String> offline = offlineSiteIds(fid, uid);
        if (offline.remove(siteId)) {
            prefs.edit().putStringSet(offlineKey(fid, uid), offline).apply();
        }
    }
}
