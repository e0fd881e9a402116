/*
 * Loads pages of recommended items for the current account and channel and publishes each finished
 * load through the single responseLiveData, where a null value means the load failed.
 * loadRecommendData and loadFilteredData each attach a repository fetch as a temporary source,
 * detach it at the first non-loading result, and on success update page and totalPage before
 * publishing. Only loadRecommendData persists its result: the page number and the response JSON go
 * to shared preferences under keys built from account id and channel id. The praise, stat and
 * item-info methods pass their requests to RecommendRepository with the current account id. The
 * channel should be set before loading or restoring, because it selects both the request channel
 * and the preference keys; a null channel maps to id 0.
 */
package com.elnoren.mobile.study.home.mainpage.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.home.recommend.RecommendDataSource;
import app.home.recommend2.RecommendRepository;
import app.util2.Logger2;
import app.image3.PreferenceUtils;
import app.net.Resource2;
import app.imaging.GsonProvider;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public class RecommendViewModel extends AndroidViewModel {
    /**
     * Full key is puid + "_" + channelId + this suffix, so account "u1" on channel 5 stores its
     * last response under "u1_5_last_data".
     */
    public static final String LAST_DATA_KEY_SUFFIX = "_last_data";
    public static final String LAST_PAGE_KEY_SUFFIX = "_mainpage_last_loadpage";
    public static final String SP_FILE_NAME = "sp_mainpage_data";
    /**
     * Last page that loaded successfully or was restored from preferences; 0 means nothing has
     * loaded yet.
     */
    public int page;
    /**
     * Item index sent with the last successful recommend request; filter-mode requests send index
     * + 1.
     */
    public int index;
    public boolean filter;
    /**
     * Set from the server on each success; while it is 0 the end-of-data guards in both load
     * methods are skipped.
     */
    public int totalPage;
    public ChannelItem channel;
    public ChannelSortType sortType;

    public MediatorLiveData<RecommendResponse> responseLiveData = new MediatorLiveData<>();
    public RecommendDataSource repository;

    public RecommendViewModel(@NonNull Application application) {
        super(application);
        repository = new RecommendDataSource();
    }

    /**
     * Static route to readCachedResponse, used from the lambda in loadCachedLiveData.
     */
    public static RecommendResponse getCachedResponse(RecommendViewModel recommendViewModel) {
        return recommendViewModel.readCachedResponse();
    }

    /**
     * Stores page in the "sp_mainpage_page" file, not in SP_FILE_NAME, under the per-account,
     * per-channel key that loadSavedPage reads back.
     */
    private void savePage() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        int channelId = (channel == null) ? 0 : channel.getId();
        String key = puid + "_" + channelId + LAST_PAGE_KEY_SUFFIX;
        PreferenceUtils.putInt(getApplication().getApplicationContext(), "sp_mainpage_page", key, page);
    }

    /**
     * May return null when nothing usable is stored; loadCachedLiveData replaces null with an
     * empty response.
     */
    private RecommendResponse readCachedResponse() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        int channelId = (channel == null) ? 0 : channel.getId();
        String key = puid + "_" + channelId + LAST_DATA_KEY_SUFFIX;
        String s = PreferenceUtils.getString(getApplication().getApplicationContext(), SP_FILE_NAME, key, "");
        Gson gson = GsonProvider.getGson();
        return !(gson instanceof Gson) ? gson.fromJson(s, RecommendResponse.class)
                : NBSGsonInstrumentation.fromJson(gson, s, RecommendResponse.class);
    }

    public void saveCachedResponse(String s) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        int channelId = (channel == null) ? 0 : channel.getId();
        String key = puid + "_" + channelId + LAST_DATA_KEY_SUFFIX;
        PreferenceUtils.putString(getApplication().getApplicationContext(), SP_FILE_NAME, key, s);
    }

    /**
     * Reads the cache on a new thread and delivers the result on the main thread. The LiveData is
     * set only when the cached response has data, so with no cache it never emits.
     */
    public MutableLiveData<RecommendResponse> loadCachedLiveData() {
        MutableLiveData<RecommendResponse> m = new MutableLiveData<>();
        Observable
                .create((ObservableOnSubscribe<RecommendResponse>) emitter -> {
                    RecommendResponse result = RecommendViewModel.getCachedResponse(RecommendViewModel.this);
                    if (result == null) {
                        // RxJava 2 rejects null in onNext, so a missing cache becomes an empty
                        // response that the subscriber then filters out.
                        result = new RecommendResponse();
                    }
                    emitter.onNext(result);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<RecommendResponse>) result -> {
                    if (result != null && result.getData() != null) {
                        m.setValue(result);
                    }
                });
        return m;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Inserts the praise record on the io scheduler and subscribes with no callbacks, so the
     * caller gets no result.
     */
    public void praise(RecommendData recommendData) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        PraiseItem praiseItem = new PraiseItem();
        praiseItem.setRecommendId(recommendData.getId());
        praiseItem.setPuid(puid);
        RecommendRepository.getInstance().insertPraise(getApplication(), praiseItem)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public void cancelPraise(RecommendData recommendData) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        RecommendRepository.getInstance()
                .deletePraise(getApplication(), puid, recommendData.getId())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Restores page for the current channel and account; call after setChannel so the right key is
     * read.
     */
    public void refreshSavedPage() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        page = loadSavedPage(puid);
    }

    /**
     * Also true before any load, when page and totalPage are both 0.
     */
    public boolean isLastPage() {
        return page >= totalPage;
    }

    public boolean isFilter() {
        return filter;
    }

    /**
     * Worked cases. With filter false, loadNextPage false and page 3, the request is page 3, index
     * flag 1, item index 1, so the current page is reloaded. With page 0 it asks for page 1. With
     * filter true it asks for page + 1, index flag 0 and item index index + 1.
     */
    public void loadRecommendData(boolean filter, boolean loadNextPage) {
        this.filter = filter;
        int theIndex = !filter ? 1 : 0;
        int thePage = (filter || loadNextPage || (page == 0)) ? page + 1 : page;
        int theItemIndex = filter ? (index + 1) : 1;

        int channelId = (channel == null) ? 0 : channel.getId();

        Logger2.log("mainpage", "page: " + thePage + "      index: " + theItemIndex + "   channel:" + channelId);

        // Only next-page loads with a known total stop here. With page 5 and totalPage 5 the
        // request would be page 6, so nothing is fetched and nothing is emitted.
        if (loadNextPage && totalPage > 0 && thePage > totalPage) {
            return;
        }

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();


        // Responses that succeeded with a true status go through handleRecommendResult; any other
        // resource is passed on unchanged in a fresh MutableLiveData.
        LiveData<Resource2<RecommendResponse>> fetchLiveData = Transformations.switchMap(RecommendRepository.getInstance().fetchRecommendPage(puid, thePage, theIndex, theItemIndex, channelId), input -> {
                    LiveData<Resource2<RecommendResponse>> result;
                    if (input.isSuccessful() && input.data != null && input.data.isStatus()) {
                        result = RecommendRepository.getInstance().handleRecommendResult(input);
                    } else {
                        result = new MutableLiveData<>();
                        ((MutableLiveData) result).postValue(input);
                    }

                    return result;
                }
        );

        // Each call adds its own source. Removing it at the first non-loading value means one call
        // produces one published result and sources do not pile up.
        responseLiveData.addSource(fetchLiveData, recommendResponseResource -> {
            if (recommendResponseResource.isLoading()) {
                return;
            }
            responseLiveData.removeSource(fetchLiveData);
            if (recommendResponseResource.isSuccessful() && recommendResponseResource.data != null && recommendResponseResource.data.isStatus()) {
                // State changes only on success, so after a failure the same page is asked for
                // again.
                page = thePage;
                index = theItemIndex;
                totalPage = (int)recommendResponseResource.data.getTotalPage();
                responseLiveData.setValue(recommendResponseResource.data);
                savePage();
                Gson gson = GsonProvider.getGson();
                RecommendResponse data = recommendResponseResource.data;
                // The same response is saved as JSON so loadCachedLiveData can show it before the
                // next network load.
                saveCachedResponse(!(gson instanceof Gson) ? gson.toJson(data) : NBSGsonInstrumentation.toJson(gson, data));
            } else {
                responseLiveData.setValue(null);
            }
        });
    }

    /**
     * filter is set to the loadNextPage argument. A fresh load starts at page 1, index is left
     * unchanged and nothing is persisted. With page 2 and totalPage 2, a next-page call would ask
     * for page 3 and returns at the guard.
     */
    public void loadFilteredData(boolean loadNextPage) {
        this.filter = loadNextPage;
        int thePage =  loadNextPage ? page + 1 : 1;



        Logger2.log("mainpage filter", "page: " + thePage + "      index: ");

        if (totalPage > 0 && thePage > totalPage) {
            return;
        }

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // With no channel the call returns without publishing anything, so observers see no null
        // either.
        if (channel == null) {
            return;
        }
        // A channel id of -100 is replaced by its parent id; a missing sort type is sent as
        // "default".
        int theCh = channel.getId() == -100 ? channel.getParentId() : channel.getId();
        String theSort = sortType == null ? "default" : sortType.getSort();

        LiveData<Resource2<RecommendResponse>> fetchLiveData = Transformations.switchMap(RecommendRepository.getInstance().fetchChannelRecommend(puid, thePage, theCh, theSort), input -> {
                    LiveData<Resource2<RecommendResponse>> result;
                    if (input.isSuccessful() && input.data != null && input.data.isStatus()) {
                        result = RecommendRepository.getInstance().handleRecommendResult(input);
                    } else {
                        result = new MutableLiveData<>();
                        ((MutableLiveData) result).postValue(input);
                    }

                    return result;
                }
        );

        responseLiveData.addSource(fetchLiveData, recommendResponseResource -> {
            if (recommendResponseResource.isLoading()) {
                return;
            }
            responseLiveData.removeSource(fetchLiveData);
            if (recommendResponseResource.isSuccessful() && recommendResponseResource.data != null && recommendResponseResource.data.isStatus()) {
                page = thePage;
                totalPage = (int)recommendResponseResource.data.getTotalPage();
                responseLiveData.setValue(recommendResponseResource.data);
            } else {
                responseLiveData.setValue(null);
            }
        });
    }

    public LiveData<RecommendResponse> getResponseLiveData() {
        return responseLiveData;
    }

    public LiveData<Resource2<ResponseData>> queryResponseData(int channelId, RecommendData recommendData) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return RecommendRepository.getInstance().fetchItemInfo(puid, channelId, recommendData.getId() + "");
    }

    public LiveData<Resource2<String>> queryStatResult(RecommendData recommendData) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String id = recommendData.getStatId();
        int chId = (channel == null) ? 0 : channel.getId();
        // Same -100 to parent-id mapping as loadFilteredData, applied only when a channel is set.
        if (chId == -100) {
            chId = channel.getParentId();
        }
        return RecommendRepository.getInstance().submitEvent(puid, id, chId);
    }

    /**
     * Joins stat ids with commas, so ids "a" and "b" are sent as "a,b". An empty list returns a
     * LiveData that never emits.
     */
    public LiveData<Resource2<String>> queryStatResults(List<RecommendData> data) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String ids = "";
        for (RecommendData stat : data) {
            ids += stat.getStatId() + ",";
        }
        if (ids.length() > 0) {
            // 去掉最后一个","
            ids = ids.substring(0, ids.length() - 1);
            int chId = (channel == null) ? 0 : channel.getId();
            if (chId == -100) {
                chId = channel.getParentId();
            }
            return RecommendRepository.getInstance().reportEvent(puid, ids, chId);
        } else {
            return new MutableLiveData<>();
        }
    }

    /**
     * Moves everything from statsReadyItems into the result and clears it. Then, while holding the
     * lock on readyItems, it takes out items whose time tag is positive and at least 1000 ms old,
     * setting their tag to 0. A tag set 1200 ms ago is taken; one set 800 ms ago stays.
     */
    public List<RecommendData> takeReadyItems(List<RecommendData> readyItems, List<RecommendData> statsReadyItems) {
        List<RecommendData> statItems = new ArrayList<>();
        statItems.addAll(statsReadyItems);
        statsReadyItems.clear();
        synchronized (readyItems) {
            long currentTag = System.currentTimeMillis();
            Iterator<RecommendData> iterator = readyItems.listIterator();
            while (iterator.hasNext()) {//先把符合条件的数据取出来
                RecommendData item = iterator.next();
                if (item.getTimeTag() > 0 && currentTag - item.getTimeTag() >= 1000) {
                    statItems.add(item);
                    item.setTimeTag(0L);
                    iterator.remove();
                }
            }
        }
        return statItems;
    }

    /**
     * Returns 0 when no page has been saved for this account and channel.
     */
    public int loadSavedPage(String puid) {
        int channelId = (channel == null) ? 0 : channel.getId();
        String key = puid + "_" + channelId + LAST_PAGE_KEY_SUFFIX;
        return PreferenceUtils.getInt(getApplication().getApplicationContext(), "sp_mainpage_page", key, 0);
    }

    /**
     * Passes the note's cid and the current account id to unpraiseNote.
     */
    public LiveData<Resource2<TData<PraiseResult>>> queryPraise(ResNote resNote) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return RecommendRepository.getInstance().unpraiseNote(resNote.getCid(), puid);
    }

    /**
     * Passes the note's cid and the current account id to praiseNote.
     */
    public LiveData<Resource2<TData<PraiseResult>>> queryPraiseStatus(ResNote resNote) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return RecommendRepository.getInstance().praiseNote(resNote.getCid(), puid);
    }

    public void setChannel(ChannelItem channel) {
        this.channel = channel;
    }

    public ChannelItem getChannel() {
        return channel;
    }

    public void setSortType(ChannelSortType sortType) {
        this.sortType = sortType;
    }

    public RecommendDataSource getRepository() {
        return repository;
    }
}
