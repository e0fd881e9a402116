/*
 * Backs the record section of the home page: recent resource logs, a paged recommendation feed and
 * recommendation ads, each delivered through its own MediatorLiveData. Log loads read up to
 * LOG_COUNT recent logs and wrap them with divider and more-button rows. loadRecommendList pages
 * the feed with lastPage and lastValue, collects items in resources and tracks the second item of
 * the newest page. releaseSecondResource saves lastValue to preferences once that item is
 * released, and a later non-refresh load resumes from the saved value. The other methods convert
 * recommended content for forwarding or pass single calls on to repositories.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendListData;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import app.net.Resource2;
import async.Async;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.startup.api.AttachmentConverter;
import app.group.topic.GroupApi;
import app.home.api.ads.AdsRepository;
import app.common.mobile.study.home.mainpage.record.RecordResourceLogs;
import app.home.recommend2.RecommendRepository;
import d.g.w.l2.j.recent.RecentManager;
import d.g.w.l2.j.recent.RecordRepository;
import app.clipboard.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPageRecordViewModel extends AndroidViewModel {
    /**
     * These name the preference file and key that hold the feed's lastValue cursor.
     * releaseSecondResource writes it and loadRecommendList reads it.
     */
    public static String PREF_NAME = "cx_home_record";
    public static String LAST_VALUE_KEY = "recommend_last_value";

    public static final int LOG_COUNT = 3;
    public final MediatorLiveData<List<ResourceLog>> logsLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<RecommendAdsData> adsLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<DataModel<List<Resource>>> recommendLiveData = new MediatorLiveData<>();

    /**
     * Set once at construction to twice the screen width from DisplayUtils and read only through
     * getPageSize.
     */
    public final int pageSize;

    /**
     * Paging state from the last successful feed response; isSinglePage treats lastPage == 1 as a
     * feed with one page.
     */
    public int lastPage;
    public String lastValue;

    /**
     * Holds the raw recent logs from loadLogs, without the inserted divider and button rows.
     */
    public final List<ResourceLog> logs = new ArrayList<>();

    /**
     * Second item of the newest fetched page, kept until releaseSecondResource is called with that
     * same instance.
     */
    public Resource secondResource;

    /**
     * All feed items loaded so far. A refresh or a non-memCache load clears it before the new page
     * is appended.
     */
    public final List<Resource> resources = new ArrayList<>();

    public RecommendAdsData adsData;

    public MainPageRecordViewModel(@NonNull Application application) {
        super(application);
        pageSize = DisplayUtils.getScreenWidth(application) * 2;
    }

    /**
     * Positions come from counting the topSign-0 logs, so the divider lands before them only when
     * they sit at the end of the list. Example: for [a,b,c] with only c at topSign 0, pos is 2 and
     * the result is [a,b,more,recentDivider,c,recommendDivider]. With all three at 0, pos is 0 and
     * no more button is added. With none at 0, more is appended at the end.
     */
    private List<ResourceLog> insertFooterItems(List<ResourceLog> resourceLogs) {
        if (resourceLogs == null || resourceLogs.isEmpty()) return new ArrayList<>();
        List<ResourceLog> newResourceLogs = new ArrayList<>(resourceLogs);
        int topItemCount = 0;
        for (ResourceLog resourceLog : newResourceLogs) {
            if (resourceLog.getTopSign() == 0) {
                topItemCount += 1;
            }
        }
        int pos = -1;
        if (topItemCount > 0) { // 插入到 topSign 为 0 的条目之前
            pos = newResourceLogs.size() - topItemCount;
            newResourceLogs.add(pos, RecordResourceLogs.recentDividerLog());
        }
        if (pos > 0) {
            newResourceLogs.add(pos, RecordResourceLogs.moreButtonLog());
        } else if (pos == -1 && newResourceLogs.size() > 0) {
            newResourceLogs.add(RecordResourceLogs.moreButtonLog());
        }
        newResourceLogs.add(RecordResourceLogs.recommendDividerLog());
        return newResourceLogs;
    }

    /**
     * Uses the same layout as insertFooterItems with a common divider first, which makes pos at
     * least 1 whenever topSign-0 logs exist, so the more button is always added. Example: [a,b,c]
     * with c at 0 gives [common,a,b,more,recentDivider,c,newGroupDivider]. Null or empty input is
     * returned as it is.
     */
    private List<ResourceLog> insertHeaderItems(List<ResourceLog> resourceLogs) {
        if (resourceLogs == null || resourceLogs.isEmpty()) return resourceLogs;
        List<ResourceLog> newResourceLogs = new ArrayList<>(resourceLogs);
        int topItemCount = 0;
        for (ResourceLog resourceLog : newResourceLogs) {
            if (resourceLog.getTopSign() == 0) {
                topItemCount += 1;
            }
        }
        newResourceLogs.add(0, RecordResourceLogs.commonDividerLog());
        int pos = -1;
        if (topItemCount > 0) { // 插入到 topSign 为 0 的条目之前
            pos = newResourceLogs.size() - topItemCount;
            newResourceLogs.add(pos, RecordResourceLogs.recentDividerLog());
        }
        if (pos > 0) {
            newResourceLogs.add(pos, RecordResourceLogs.moreButtonLog());
        } else if (pos == -1 && newResourceLogs.size() > 0) {
            newResourceLogs.add(RecordResourceLogs.moreButtonLog());
        }
        newResourceLogs.add(RecordResourceLogs.newGroupDividerLog(true));
        return newResourceLogs;
    }

    public void loadLogs() {
        LiveData<List<ResourceLog>> recentLogsLiveData = RecentManager.getInstance().getHomeRecentLogs(getApplication(), LOG_COUNT);
        // Only the first emission is handled. logs keeps the raw entries while observers get the
        // list with inserted rows, and a null result posts an empty list.
        logsLiveData.addSource(recentLogsLiveData, resourceLogs -> {
            logsLiveData.removeSource(recentLogsLiveData);
            logs.clear();
            if (resourceLogs != null) {
                logs.addAll(resourceLogs);
            }
            List<ResourceLog> footerLogs = insertFooterItems(logs);
            logsLiveData.postValue(footerLogs);
        });
    }

    public void loadLogsWithHeader() {
        LiveData<List<ResourceLog>> recentLogsLiveData = RecentManager.getInstance().getHomeRecentLogs(getApplication(), LOG_COUNT);
        // Unlike loadLogs, this leaves the logs field untouched and posts null when the query
        // yields null.
        logsLiveData.addSource(recentLogsLiveData, resourceLogs -> {
            logsLiveData.removeSource(recentLogsLiveData);
            logsLiveData.postValue(insertHeaderItems(resourceLogs));
        });
    }

    public LiveData<List<ResourceLog>> getLogsLiveData() {
        return logsLiveData;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isSinglePage() {
        return lastPage == 1;
    }

    public LiveData<Boolean> hasCachedResources() {
        // Snapshot taken before the task starts, so the background work does not see later changes
        // to resources.
        List<Resource> cachedResources = new ArrayList<>(resources);
        return Transformations.map(Async.newRxTask(() -> {
            return app.home.recommend.cache.RecommendRepository.markJoinedGroups(cachedResources);
        }).execute(), data -> {
            // A null task result maps to false.
            return data != null && data.getData();
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Reads the page it is given rather than the accumulated resources, so this is index 1 of the
     * newest page. A page with fewer than two items clears it.
     */
    private void updateSecondResource(List<Resource> resource) {
        if (resource.size() >= 2) {
            secondResource = resource.get(1);
        } else {
            secondResource = null;
        }
    }

    public SourceData toSourceData(Resource resource) {
        // Each of the two content types it handles becomes a SourceData of type 9 carrying an
        // attachment built by AttachmentConverter; any other content gives null.
        if (resource.getContents() instanceof RecommendTopic) {
            RecommendTopic topic = (RecommendTopic) resource.getContents();
            Topic mTopic = new Topic();
            mTopic.setGroup(topic.getGroup());
            mTopic.setBbsid(topic.getBbsid());
            mTopic.setUuid(topic.getUuid());
            mTopic.setTitle(topic.getTitle());
            mTopic.setContent(topic.getContent());
            mTopic.setAttachment(topic.getAttachment());
            mTopic.setCreate_puid(topic.getCreaterPuid());
            mTopic.setCreaterName(topic.getCreateName());
            mTopic.setShareUrl(topic.getShareUrl());
            if (topic.getImgs() != null) {
                List<TopicImage> content_imgs = new ArrayList<>();
                for (String url : topic.getImgs()) {
                    TopicImage topicImage = new TopicImage();
                    topicImage.setImgUrl(url);
                    content_imgs.add(topicImage);
                }
                mTopic.setContent_imgs(content_imgs);
            }
            Attachment attachment = AttachmentConverter.fromTopic(mTopic);
            SourceData data = new SourceData();
            data.setSourceType(9);
            data.setChatAttachment(attachment);
            return data;
        } else if (resource.getContents() instanceof RecommendNote) {
            RecommendNote note = (RecommendNote) resource.getContents();
            NoteInfo info = new NoteInfo();
            info.setCid(note.getCid());
            info.setTitle(note.getTitle());
            info.setContent(note.getContent());
            if (note.getAttachment() != null) {
                info.setAttachment(new ArrayList<>(note.getAttachment()));
            }
            info.setCreaterId(note.getCreaterId());
            info.setCreaterPuid(note.getCreaterId());
            info.setCreaterName(note.getCreaterName());
            info.setIsRtf(note.getIsRtf());
            if (note.getImgs() != null) {
                ArrayList content_imgs = new ArrayList<>();
                for (String url : note.getImgs()) {
                    // Note images are created as NoteImage and stored in a raw list before being
                    // set on the note.
                    TopicImage topicImage = new NoteImage();
                    topicImage.setImgUrl(url);
                    content_imgs.add(topicImage);
                }
                info.setImgs(content_imgs);
            }
            Attachment attachment = AttachmentConverter.fromNote(getApplication(), info);
            SourceData data = new SourceData();
            data.setSourceType(9);
            data.setChatAttachment(attachment);
            return data;
        } else {
            return null;
        }
    }

    public void loadRecommendList(boolean refresh, boolean memCache, boolean top) {
        // With memCache the cursor already in memory is reused as it is. Otherwise a refresh of a
        // single-page feed starts again with no cursor, and any other load resumes from the cursor
        // saved in preferences, which may be null.
        if (!memCache) {
            if (refresh && isSinglePage()) {
                lastValue = null;
                lastPage = 0;
            } else {
                lastValue = PrefsHelper.getPreferences(getApplication(),
                        PREF_NAME).getString(LAST_VALUE_KEY, null);
            }
        }

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Map<String, String> data = new HashMap<>();
        data.put("puid", puid);
        data.put("pageSize", "20");
        data.put("ignoreField", "extendParam");
        if (lastValue != null) {
            data.put("lastValue", lastValue);
        }
        data.put("tag", "1");
        data.put("flush", refresh ? "1" : "0");
        data.put("top", top ? "1" : "0");

        LiveData<Resource2<DataModel<RecommendListData>>> liveData = app.home.recommend.cache.RecommendRepository.getInstance().fetchRecommendList(data);
        // On success with result 1 the paging cursor advances, the page is appended to resources,
        // and observers receive the accumulated list. A failure posts a DataModel whose result and
        // data were never set.
        recommendLiveData.addSource(liveData, response -> {
            if (response.isLoading()) return;
            recommendLiveData.removeSource(liveData);
            DataModel<List<Resource>> models = new DataModel<>();
            if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
                models.setResult(1);
                RecommendListData responseData = response.data.getData();
                if (responseData != null) {
                    lastPage = responseData.getLastPage();
                    lastValue = responseData.getLastValue();
                    models.setData(responseData.getList());
                    // Refreshes and non-memCache loads clear the list first, so only memCache
                    // loads without refresh keep earlier pages.
                    if (!memCache || refresh) {
                        resources.clear();
                    }
                    if (responseData.getList() != null) {
                        resources.addAll(responseData.getList());
                        updateSecondResource(responseData.getList());
                    }
                    // Replaces the page-only data set above with the shared resources list itself.
                    models.setData(resources);
                }
            }
            recommendLiveData.postValue(models);
        });
    }


    public void loadRecommendAds() {
        LiveData<Resource2<RecommendAdsData>> liveData = AdsRepository.getInstance().fetchAds();
        // Failures post nothing, so the previous ads value stays. setValue is used here because
        // addSource callbacks run on the main thread.
        adsLiveData.addSource(liveData, response -> {
            if (response.isLoading()) return;
            adsLiveData.removeSource(liveData);
            if (response.isSuccess() && response.data != null) {
                adsData = response.data;
                adsLiveData.setValue(adsData);
            }
        });
    }


    public LiveData<DataModel<List<Resource>>> getRecommendLiveData() {
        return recommendLiveData;
    }

    public LiveData<Boolean> checkLogFavorite(ResourceLog log) {
        // Passes the log to RecentManager.removeRecentLog and returns its result.
        return RecentManager.getInstance().removeRecentLog(getApplication(), log);
    }

    public LiveData<Resource2<String>> fetchLogInfo(ResourceLog resLog) {
        return RecordRepository.getInstance().queryLogStatus(resLog);
    }

    public void releaseSecondResource(Resource secondResource) {
        // The match is by instance, so only the exact object last stored by updateSecondResource
        // releases it. Once it matches, the field is cleared even when lastValue is empty and
        // nothing is saved.
        if (this.secondResource == null || secondResource != this.secondResource) {
            return;
        }
        if (StringUtils2.isNotEmpty(lastValue)) {
            PrefsHelper.getPreferences(getApplication(), PREF_NAME).edit().putString(LAST_VALUE_KEY, lastValue).apply();
        }
        this.secondResource = null;
    }

    public LiveData<Resource2<TData<PraiseResult>>> praiseTopic(String contentId, boolean isPraise) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (isPraise) {
            return RecommendRepository.getInstance().praiseNote(contentId, puid);
        } else {
            return RecommendRepository.getInstance().unpraiseNote(contentId, puid);
        }
    }

    public LiveData<Resource2<DataModel<String>>> fetchCourseInfo(String courseId) {
        if (StringUtils2.isNotEmpty(courseId)) {
            // Removes every occurrence of mooc_, so mooc_123 becomes 123. Null or empty ids pass
            // through unchanged.
            courseId = courseId.replace("mooc_", "");
        }
        return RecordRepository.getInstance().fetchRecordStatus(courseId, "1");
    }

    public RecommendAdsData getAdsData() {
        return adsData;
    }

    public LiveData<Resource2<Result>> setTopicLiked(String topicId, boolean isLike) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // A missing puid is sent as an empty string.
        if (StringUtils2.isEmpty(puid)) puid = "";
        if (isLike) {
            return GroupApi.getInstance().likeTopic(topicId, puid);
        } else {
            return GroupApi.getInstance().unlikeTopic(topicId, puid);
        }
    }

    public LiveData<Resource2<String>> fetchLogContent(ResourceLog resourceLog) {
        return RecordRepository.getInstance().saveResource((resourceLog));
    }

    public LiveData<Resource2<String>> updateLogStatus(ResourceLog resourceLog, int status) {
        return RecordRepository.getInstance().saveResourceWithFlag(resourceLog, status);
    }

    public LiveData<RecommendAdsData> getAdsLiveData() {
        return adsLiveData;
    }

    public LiveData<Integer> getLogCount(ResourceLog log) {
        // Passes the log to RecentManager.addRecentToTopLive and returns its LiveData.
        return RecentManager.getInstance().addRecentToTopLive(getApplication(), log);
    }

    public LiveData<Boolean> updateLogFlag(ResourceLog resourceLog, int topFlag) {
        return RecentManager.getInstance().setRecentTopSign(getApplication(), resourceLog, topFlag);
    }

}
