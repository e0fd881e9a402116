/*
 * Produces the subscribed channel lists for this home tab from the local cache and from the
 * network, and publishes them through localChannels and remoteChannels. Each path runs the raw
 * subscriptions through filterValidChannels. When nothing is left, each path falls back to a list
 * holding only the recommend channel, or an empty list when the account may not see it. Remote
 * loads also record channelData and write the cache that later local loads and
 * syncRecommendChannel read. mergeChannels and syncRecommendChannel also post to remoteChannels,
 * so its observers receive updates from several places.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UserConfig;

import app.net.Resource2;
import app.home.recommend2.RecommendRepository;
import app.mainpage.cache.MainPageCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class MainPageMicroReadViewModel extends AndroidViewModel {
    public static final String PAGE_PREF_NAME = "sp_mainpage_page";

    public MediatorLiveData<List<ChannelItem>> remoteChannels = new MediatorLiveData<>();
    public MediatorLiveData<List<ChannelItem>> localChannels = new MediatorLiveData<>();

    public ChannelData channelData;

    public MainPageMicroReadViewModel(@NonNull Application application) {
        super(application);
    }

    // 过滤无效频道
    private List<ChannelItem> filterValidChannels(List<ChannelItem> channels) {
        // Returns null rather than an empty list for null or empty input, and callers treat both
        // alike. It filters a shallow copy, so the input list keeps its entries, but renaming the
        // id-0 item changes that shared ChannelItem object.
        if (channels == null || channels.isEmpty()) return null;
        List<ChannelItem> validChannels = new ArrayList<>(channels);
        Iterator<ChannelItem> iterator = validChannels.iterator();
        while (iterator.hasNext()) {
            ChannelItem item = iterator.next();
            // Entries with id -1 are always dropped. Id 0 is relabelled and kept only while
            // shouldShowRecommend allows it. Example: ids [0,4,-1] become [0,4] for a signed-in
            // user with recommend on, and [4] for a guest.
            if (item.getId() == -1) {
                iterator.remove();
                continue;
            }
            if (item.getId() == 0) {
                item.setChannel("推荐");
                if (!shouldShowRecommend()) {
                    iterator.remove();
                }
            }
        }
        return validChannels;
    }

    private ChannelItem createRecommendChannel() {
        return new ChannelItem(0, "推荐");
    }

    /**
     * Guests never see it. Signed-in users see it unless a recommend config exists whose getAll()
     * is not 1, so a missing config counts as shown.
     */
    private boolean shouldShowRecommend() {
        if (AccountManager.getInstance().isGuest()) return false;
        UserConfig userConfig = AccountManager.getInstance().getCurrentAccount().getUserConfig();
        return userConfig == null || userConfig.getRecommend() == null || userConfig.getRecommend().getAll() == 1;
    }

    public void loadLocalChannels() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        LiveData<ChannelData> channelDataLiveData = MainPageCache.getInstance().loadChannels(puid);
        // The source is removed before handling, so only the first cached emission is used.
        localChannels.addSource(channelDataLiveData, channelData -> {
            localChannels.removeSource(channelDataLiveData);
            List<ChannelItem> subscribedChannels = null;
            if (channelData != null && channelData.getSubscribed() != null && !channelData.getSubscribed().isEmpty()) {
                subscribedChannels = filterValidChannels(channelData.getSubscribed());
            }
            if (subscribedChannels == null || subscribedChannels.isEmpty()) { // 缓存为空时，显示默认频道
                subscribedChannels = new ArrayList<>();
                if (shouldShowRecommend()) {
                    subscribedChannels.add(createRecommendChannel());
                }
            }
            localChannels.postValue(subscribedChannels);
        });
    }

    public LiveData<List<ChannelItem>> getLocalChannels() {
        return localChannels;
    }

    public ChannelData getChannelData() {
        return channelData;
    }

    public LiveData<List<ChannelItem>> getRemoteChannels() {
        return remoteChannels;
    }

    public void loadRemoteChannels() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        LiveData<Resource2<ResponseData<ChannelData>>> remoteChannelsLiveData = RecommendRepository.getInstance().fetchChannelData(puid);
        // Loading states are ignored, and the source is removed at the first final response.
        // channelData is overwritten on any successful status response, even when its data is
        // null. The cache is written only when a non-empty subscription list arrived.
        remoteChannels.addSource(remoteChannelsLiveData, response -> {
            if (response.isLoading()) return;
            remoteChannels.removeSource(remoteChannelsLiveData);
            List<ChannelItem> subscribedChannels = null;
            if (response.isSuccess() && response.data != null && response.data.isStatus()) {
                channelData = response.data.getData();
                if (channelData != null && channelData.getSubscribed() != null && !channelData.getSubscribed().isEmpty()) {
                    subscribedChannels = filterValidChannels(channelData.getSubscribed());
                    // 保存到缓存
                    MainPageCache.getInstance().saveChannels(puid, channelData);
                }
            }
            if (subscribedChannels == null || subscribedChannels.isEmpty()) { // 接口失败, 显示默认频道
                subscribedChannels = new ArrayList<>();
                if (shouldShowRecommend()) {
                    subscribedChannels.add(createRecommendChannel());
                }
            }
            remoteChannels.postValue(subscribedChannels);
        });
    }

    public LiveData<Boolean> refreshChannels() {
        MediatorLiveData<Boolean> mLiveData = new MediatorLiveData<>();

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        LiveData<Resource2<ResponseData<RefreshData>>> refreshLiveData = RecommendRepository.getInstance().fetchRefreshData(puid);
        // On success the refresh data goes to MainPageCache.updateLoadTag, and each value of that
        // LiveData is forwarded as the result. A failure or a false status posts false directly.
        mLiveData.addSource(refreshLiveData, response -> {
            if (response.isLoading()) return;
            if (response.isSuccess() && response.data != null && response.data.isStatus()) {
                LiveData<Boolean> booleanLiveData = MainPageCache.getInstance().updateLoadTag(puid, response.data.getData());
                mLiveData.addSource(booleanLiveData, mLiveData::postValue);
            } else {
                mLiveData.postValue(false);
            }
        });

        return mLiveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Returns true when any entry has id 0, and false for a null list.
     */
    private boolean containsRecommend(List<ChannelItem> channels) {
        if (channels != null) {
            ListIterator<ChannelItem> iterator = channels.listIterator();
            while (iterator.hasNext()) {
                ChannelItem item = iterator.next();
                if (item.getId() == 0) return true;
            }
        }
        return false;
    }

    /**
     * Entries of channelItems replace the entries of channels that share their id and go to the
     * end, while the remaining entries keep their order. Example: channels with ids [1,2,3] and
     * channelItems [2,4] give [1,3,2,4]. Nothing is posted when either list is null.
     */
    public void mergeChannels(List<ChannelItem> channels, List<ChannelItem> channelItems) {
        if (channels != null && channelItems != null) {
            List<ChannelItem> oldChannels = new ArrayList<>(channels);
            List<Integer> newChannelIds = new ArrayList<>();
            for (ChannelItem item : channelItems) {
                newChannelIds.add(item.getId());
            }
            Iterator<ChannelItem> iterator = oldChannels.iterator();
            while (iterator.hasNext()) {
                ChannelItem item = iterator.next();
                if (newChannelIds.contains(item.getId())) {
                    iterator.remove();
                }
            }
            oldChannels.addAll(channelItems);

            remoteChannels.postValue(oldChannels);
        }
    }

    public void syncRecommendChannel(List<ChannelItem> subscribed) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // Work happens only when the wanted recommend visibility differs from whether the given
        // list already holds id 0. subscribed must then be non-null, because its size is compared
        // below.
        boolean showRecommend = shouldShowRecommend();
        if (showRecommend != containsRecommend(subscribed)) {
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            LiveData<ChannelData> channelDataLiveData = MainPageCache.getInstance().loadChannels(puid);
            // Rebuilds the list from the cache the same way loadLocalChannels does, but uses the
            // showRecommend value captured before the load.
            remoteChannels.addSource(channelDataLiveData, channelData -> {
                remoteChannels.removeSource(channelDataLiveData);
                List<ChannelItem> subscribedChannels = null;
                if (channelData != null && channelData.getSubscribed() != null && !channelData.getSubscribed().isEmpty()) {
                    subscribedChannels = filterValidChannels(channelData.getSubscribed());
                }
                if (subscribedChannels == null || subscribedChannels.isEmpty()) {// 缓存为空时，显示默认频道
                    subscribedChannels = new ArrayList<>();
                    if (showRecommend) {
                        subscribedChannels.add(createRecommendChannel());
                    }
                }
                // Posts only when the channel count differs. Example: on-screen ids [0,5,7] with
                // recommend now off filter to [5,7], and that two-item list is posted.
                if (subscribed.size() != subscribedChannels.size())
                    remoteChannels.postValue(subscribedChannels);
            });
        }
    }

}
