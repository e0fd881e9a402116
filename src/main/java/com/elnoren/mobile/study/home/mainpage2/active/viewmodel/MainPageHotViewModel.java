/*
 * Loads a paged list of resources for one category from ActiveListRepository and publishes each
 * finished page through listLiveData, while keeping every loaded item in data. The paging cursor
 * lives in lastValue and lastPage: each successful response overwrites them, and the next
 * load-more sends them back. A separate flow collects the topics shown by MainHotGroup items, asks
 * the repository which ones the account has praised, flags each topic, and reports through
 * praiseLiveData whether any was flagged. togglePraise and buildSourceData are stateless helpers
 * that work on single items.
 */
package com.elnoren.mobile.study.home.mainpage2.active.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainHotGroup;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.core.base.util.DisplayUtils;
import app.home.activelist.ActiveListRepository;
import app.startup.api.AttachmentConverter;
import app.group.topic.GroupApi;

import java.util.ArrayList;
import java.util.List;

public class MainPageHotViewModel extends AndroidViewModel {


    /**
     * Sent as the page size on every list request; the number of items that actually arrive
     * depends on the response.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Receives one DataModel per finished list request; setResult(1) is called only when the
     * request succeeded.
     */
    public MediatorLiveData<DataModel<List<Resource>>> listLiveData = new MediatorLiveData<>();

    public MediatorLiveData<Boolean> praiseLiveData = new MediatorLiveData<>();

    /**
     * A first load or a refresh sends -1; after that the field holds the cursor returned by the
     * last successful page.
     */
    public long lastValue = -1;
    /**
     * isLastPage treats 1 as the final page; a refresh resets it to 0.
     */
    public long lastPage;

    /**
     * Holds the items of all loaded pages; it is cleared only when a refresh response succeeds, so
     * a failed refresh keeps the old items.
     */
    public List<Resource> data = new ArrayList<>();

    /**
     * Twice the number of items that fit on screen, for example 8 visible items give 16.
     */
    public int preloadCount;

    public MainPageHotViewModel(@NonNull Application application) {
        super(application);
        preloadCount = DisplayUtils.getVisibleItemCount(application) * 2;
    }

    /**
     * Resets the cursor on every refresh; a load-more keeps the previous lastValue.
     */
    public void loadHotList(boolean isLoadMore) {
        if (!isLoadMore) {
            this.lastValue = -1;
            this.lastPage = 0;
        }

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        // The request uses the current lastValue, so a load-more continues from the cursor of the
        // previous page.
        final LiveData<Resource2<DataModel<ActiveListData>>> liveData = ActiveListRepository
                .getInstance()
                .getActiveListByCata(puid, "100000013", PAGE_SIZE, lastValue);

        // Loading emissions are skipped so the source stays attached until a final success or
        // failure arrives.
        listLiveData.addSource(liveData, sourceResource -> {
            if (sourceResource.isLoading()) {
                // ignore
                return;
            }
            // Detaching on the first final state means each request posts exactly once, and
            // repeated calls don't pile up old sources.
            listLiveData.removeSource(liveData);
            DataModel<List<Resource>> listDataModel = new DataModel<>();
            // All three checks must hold: the request succeeded, the body is present and the
            // server result code is 1.
            if (sourceResource.isSuccess()
                    && sourceResource.data != null
                    && sourceResource.data.getResult() == 1) {
                listDataModel.setResult(1);

                ActiveListData activeListData = sourceResource.data.getData();
                if (activeListData != null) {
                    // The cursor moves only on success, so after a failure a load-more asks for
                    // the same page again.
                    this.lastPage = activeListData.getLastPage();
                    this.lastValue = activeListData.getLastValue();
                    listDataModel.setData(activeListData.getList());

                    // Clearing here instead of before the request keeps the old items until the
                    // new first page has arrived.
                    if (!isLoadMore) {
                        this.data.clear();
                    }
                    if (activeListData.getList() != null) {
                        this.data.addAll(activeListData.getList());
                    }
                }
            }

            // Posted on failure as well, so observers get one value per finished request and can
            // detect a failure because the result was never set to 1.
            listLiveData.postValue(listDataModel);
        });
    }

    /**
     * Returns the live accumulating list itself, which later pages keep growing.
     */
    public List<Resource> getResources() {
        return data;
    }

    public LiveData<Boolean> getPraiseLiveData() {
        return praiseLiveData;
    }

    public LiveData<DataModel<List<Resource>>> getListLiveData() {
        return listLiveData;
    }

    public int getPreloadCount() {
        return preloadCount;
    }

    public boolean isLastPage() {
        return lastPage == 1;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }


    /**
     * Only topics with a non-empty uuid are sent; if no topic qualifies, nothing is requested and
     * praiseLiveData gets no value.
     */
    public void loadPraiseStatus(List<Resource> resources) {
        // 处理点赞
        if (resources != null && !resources.isEmpty()) {
            List<String> topicList = new ArrayList<>();
            for (Resource resource : resources) {
                if (resource.getContents() instanceof MainHotGroup) {
                    Topic topic = ((MainHotGroup) resource.getContents()).getShowHotTopic();
                    if (topic != null && StringUtils2.isNotEmpty(topic.getUuid())) {
                        topicList.add(topic.getUuid());
                    }
                }
            }

            if(topicList.isEmpty()){
                return;
            }

            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

            final LiveData<Resource2<DataModel<List<String>>>> praiseLiveDate = ActiveListRepository.getInstance().getPraisedTopics(puid, topicList);

            // Same pattern as the list load: loading states are ignored and the source is detached
            // after the first final result.
            praiseLiveData.addSource(praiseLiveDate,result -> {
                if (result.isLoading()) {
                    return;
                }
                praiseLiveData.removeSource(praiseLiveDate);
                // A failed lookup emits nothing, so the topics keep their previous praise flags.
                if (result.isSuccess()
                        && result.data != null
                        && result.data.getResult() == 1) {
                    // Emits true when at least one topic was flagged as praised and false
                    // otherwise.
                    boolean hasChanged = applyPraiseStatus(resources, result.data.getData());
                    praiseLiveData.setValue(hasChanged);
                }
            });
        }
    }

    /**
     * Sets each shown topic's flag to 1 if its id, converted to a decimal string, is in data, and
     * to 0 otherwise; for example id 42 matches the entry "42". With null or empty data it returns
     * false and leaves every flag unchanged.
     */
    private boolean applyPraiseStatus(List<Resource> resources, List<String> data) {
        boolean hasChanged = false;

        if (data == null || data.isEmpty()) {
            return hasChanged;
        }

        for (Resource resource : resources) {
            if (resource.getContents() instanceof MainHotGroup) {
                Topic topic = ((MainHotGroup) resource.getContents()).getShowHotTopic();
                if (topic == null) {
                    continue;
                }
                if (data.contains(topic.getId() + "")) {
                    topic.setIsPraise(1);
                    hasChanged = true;
                } else {
                    topic.setIsPraise(0);
                }
            }
        }
        return hasChanged;
    }

    /**
     * Picks the praise or cancel call from isPraise and returns the GroupApi LiveData directly, so
     * this view model does not track the outcome.
     */
    public LiveData<Resource2<Result>> togglePraise(String uuid, boolean isPraise) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

        // If StringUtils2 reports the puid as empty, an empty string is passed instead.
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        if (isPraise) {
            return GroupApi.getInstance().praiseTopic(uuid, puid);
        } else {
            return GroupApi.getInstance().cancelPraiseTopic(uuid, puid);
        }
    }

    /**
     * Returns null unless the contents is a MainHotGroup with a shown topic.
     */
    public SourceData buildSourceData(Resource resources) {
        SourceData sourceData = null;
        if (resources.getContents() instanceof MainHotGroup) {
            MainHotGroup mainHotGroup = (MainHotGroup) resources.getContents();
            Topic topic = mainHotGroup.getShowHotTopic();
            if (topic != null) {
                // When the topic has no group, the enclosing MainHotGroup is attached before
                // conversion; this changes the topic object permanently.
                if (topic.getGroup() == null) {
                    topic.setGroup(mainHotGroup);
                }
                Attachment attachment = AttachmentConverter.fromTopic(topic);
                sourceData = new SourceData();
                sourceData.setSourceType(9);
                sourceData.setChatAttachment(attachment);
            }
        }
        return sourceData;
    }
}
