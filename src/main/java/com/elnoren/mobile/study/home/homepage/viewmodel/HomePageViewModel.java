/*
 * Holds home page state behind LiveData: recent and shortcut resource logs, cached logs,
 * recommendation ads, a paged recommendation list and recommendation counts. It also opens
 * resources the user taps. Each load method feeds a source into a MediatorLiveData and removes
 * that source once a non-loading result arrives, so only the outcome is republished. Paging lives
 * in PagingState, which loadRecommendData advances and rolls back and saveLogs reads. onCleared
 * releases it and sets it to null. Taps go through openBanner or openResource, which choose
 * between a download task, a redirect activity and a generic opener.
 */
package com.elnoren.mobile.study.home.homepage.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import shared.core.session.SessionHelper;
import shared.core.base.result.LoadResult;
import shared.core.mobile.download.DownloadTaskOpener;
import shared.core.mobile.download.manager.DownloadManager;
import shared.core.mobile.opener.ResourceOpener;
import shared.core.mobile.study.home.homepage.RepositoryResult;
import shared.core.mobile.study.home.homepage.data.HomePageDataSource;
import shared.core.mobile.study.home.homepage.data.ResourceLogRepository;
import shared.core.mobile.study.home.homepage.ui.HomePageHost;
import shared.core.mobile.study.home.homepage.ui.PagingState;
import shared.core.mobile.study.resourcelog.repository.ResourceLogManager;
import shared.core.mobile.usage.UsageRecorder;
import shared.util.json.GsonProvider;
import app.core.util.lang.StringUtil;
import com.google.gson.Gson;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.bean.RecommendAds;
import com.elnoren.mobile.study.home.homepage.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.homepage.bean.RecommendCount;
import com.elnoren.mobile.study.home.homepage.bean.RecommendData;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class HomePageViewModel extends AndroidViewModel {

    public ResourceLogRepository logRepository;
    public DownloadManager downloadManager;

    public MediatorLiveData<List<ResourceLog>> recentLogs = new MediatorLiveData<>();
    public MediatorLiveData<List<ResourceLog>> shortcutLogs = new MediatorLiveData<>();


    public MediatorLiveData<List<RecommendAds>> adsLive = new MediatorLiveData<>();
    public MediatorLiveData<RecommendData> recommendDataLive = new MediatorLiveData<>();
    public MediatorLiveData<List<ResourceLog>> cacheLogs = new MediatorLiveData<>();
    public MediatorLiveData<List<RecommendCount>> recommendCountsLive = new MediatorLiveData<>();
    public MutableLiveData<RecommendAdsData> recommendAdsLive = new MutableLiveData<>();
    /**
     * Last non-null ads payload, kept so openBanner can map a banner position to its resource
     * without observing LiveData.
     */
    public RecommendAdsData recommendAds;

    public HomePageDataSource dataSource = new HomePageDataSource();

    public PagingState pagingState;
    public ResourceOpener resourceOpener;

    public HomePageViewModel(@NonNull Application application) {
        super(application);
        // Built from the application context rather than an activity, since an AndroidViewModel
        // can outlive activity recreation.
        logRepository = new ResourceLogRepository(application);
        downloadManager = DownloadManager.getInstance(application);
        resourceOpener = new ResourceOpener();
        pagingState = new PagingState();
        pagingState.setSessionInfo(SessionHelper.getSessionInfo(application));
    }

    public void loadRecentLogs() {
        LiveData<List<ResourceLog>> live = ResourceLogManager.getInstance().loadLogs(getApplication(), true);
        recentLogs.addSource(live, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> value) {
                // Removing the source in its first callback keeps only one value. Calling
                // loadRecentLogs again attaches a fresh source.
                recentLogs.removeSource(live);
                recentLogs.setValue(value);
            }
        });
    }

    public LiveData<List<ResourceLog>> getShortcutLogs() {
        return shortcutLogs;
    }

    public void loadShortcuts() {
        // Same one-shot pattern as loadRecentLogs, with a limit of 3 passed to the log manager.
        LiveData<List<ResourceLog>> live = ResourceLogManager.getInstance().loadLimitedLogs(
                getApplication(), false, 3);
        shortcutLogs.addSource(live, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> value) {
                shortcutLogs.removeSource(live);
                shortcutLogs.setValue(value);
            }
        });
    }

    public void saveLogs(List<ResourceLog> logs) {
        // For page 1 or a refresh, isLoadMore is false, so the second argument is true. When a
        // further page is appended it is false.
        logRepository.saveLogs(logs, !pagingState.isLoadMore());
    }

    public LiveData<List<ResourceLog>> getRecentLogs() {
        return recentLogs;
    }

    public LiveData<Boolean> getLogStatus(ResourceLog log) {
        return ResourceLogManager.getInstance().queryLogStatus(getApplication(), log);
    }

    public LiveData<Boolean> getLogStatusAt(ResourceLog log, int line) {
        return ResourceLogManager.getInstance().queryLogStatusAt(getApplication(), log, line);
    }

    public LiveData<LoadResult<String>> fetchLogContent(ResourceLog log, int line) {
        return ResourceLogManager.getInstance().fetchLogContent(log, line);
    }

    public void loadRecommendAds() {
        LiveData<LoadResult<RecommendAdsData>> live = dataSource.loadRecommendAds();
        this.adsLive.addSource(live, new Observer<LoadResult<RecommendAdsData>>() {
            @Override
            public void onChanged(@Nullable LoadResult<RecommendAdsData> recommendAdsDataResult) {
                // Loading states are skipped so the source stays attached until a final result
                // arrives.
                if (recommendAdsDataResult.isLoading()) return;
                adsLive.removeSource(live);
                // On failure or null data nothing is published and earlier values remain.
                // recommendAdsLive gets the whole payload, but adsLive updates only when adsList
                // is non-null.
                if (recommendAdsDataResult.isSuccess()) {
                    RecommendAdsData data = recommendAdsDataResult.data;
                    if (data == null) {
                        return;
                    }
                    recommendAds = data;
                    recommendAdsLive.setValue(data);
                    if (data.adsList != null) {
                        adsLive.setValue(data.adsList);
                    }
                }
            }
        });
    }

    public LiveData<List<RecommendAds>> getAdsLive() {
        return adsLive;
    }

    public void saveRecommendCounts(List<RecommendCount> counts) {
        logRepository.saveRecommendCounts(counts);
    }

    public void loadCachedLogs() {
        LiveData<RepositoryResult<List<ResourceLog>>> live = logRepository.loadCachedLogs();
        cacheLogs.addSource(live, new Observer<RepositoryResult<List<ResourceLog>>>() {
            @Override
            public void onChanged(@Nullable RepositoryResult<List<ResourceLog>> result) {
                // Unlike the network loads, the first emission is taken as final. A failed result
                // and null data both publish null, so observers must treat null as no cache.
                cacheLogs.removeSource(live);
                if (result.isSuccess()) {
                    List<ResourceLog> data = result.getData();
                    if (data != null) {
                        cacheLogs.setValue(data);
                        return;
                    }
                }
                cacheLogs.setValue(null);
            }
        });
    }

    public RecommendAdsData getRecommendAds() {
        return recommendAds;
    }

    public void openBanner(HomePageHost host, int position) {
        // Returns without action when no ads have loaded or the position is outside bannerListV2;
        // for example, position 3 with three banners.
        if (recommendAds == null || recommendAds.bannerListV2 == null ||
                position < 0 || position >= recommendAds.bannerListV2.size()) return;
        Resource resource = recommendAds.bannerListV2.get(position).getChannel();
        if (resource != null) {
            ResourceLog log = new ResourceLog();
            log.setCataid(resource.getCataid());
            log.setKey(resource.getKey());
            log.setResource(resource);
            // The resource is stored as JSON in the log because findDownloadTask later reads the
            // key back from that JSON, not from the Resource object.
            final Gson converter = GsonProvider.get();
            log.setResourceJson(converter instanceof Gson ? NBSGsonInstrumentation.toJson(converter, resource) :
                    converter.toJson(resource));
            openResource(host, log);
        }
    }

    public void openResource(HomePageHost host, ResourceLog log) {
        // Logs with this cataid open a matching download task if one exists, or else an AppInfo
        // through the redirect activity. Every other cataid goes to the generic resource opener.
        if (Objects.equals("100000001", log.getCataid())) {
            DownloadTask task = findDownloadTask(log);
            if (task != null) {
                DownloadTaskOpener.getInstance().open(host.getActivity(), task, downloadManager);
                UsageRecorder.getInstance().recordTask(host.getActivity(), task);
            } else {
                // If the conversion yields anything other than AppInfo, nothing opens and no usage
                // is recorded.
                Object object = ResourceClassBridge.convertResource(log.getResource());
                if (object instanceof AppInfo) {
                    AppInfo app = (AppInfo) object;
                    Intent intent = new Intent(host.getActivity(), SubjectRedirectActivity.class);
                    Bundle arg = new Bundle();
                    arg.putParcelable("appInfo", app);
                    intent.putExtra("args", arg);
                    host.getActivity().startActivity(intent);
                    UsageRecorder.getInstance().recordResource(host.getActivity(), log.getResource());
                }
            }
        } else {
            resourceOpener.open(host.getActivity(), host, log.getResource());
        }
    }

    /**
     * Looks up the task by the key stored in the resource JSON. Empty JSON, an empty key and
     * malformed JSON all return null.
     */
    private DownloadTask findDownloadTask(ResourceLog item) {
        String logJson = item.getResourceJson();
        if (!StringUtil.isEmpty(logJson)) {
            try {
                JSONObject resource = NBSJSONObjectInstrumentation.init(logJson);
                String key = resource.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    String[] ids = key.split("_");
                    // Takes the part after the first underscore when there is one, and the whole
                    // key otherwise: "a_b_c" gives "b", and "abc" gives "abc".
                    String downloadKey = ids.length > 1 ? ids[1] : ids[0];
                    return downloadManager.findTask(downloadKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public LiveData<RecommendAdsData> getRecommendAdsLive() {
        return recommendAdsLive;
    }

    public PagingState getPagingState() {
        return pagingState;
    }

    public ResourceLogRepository getLogRepository() {
        return logRepository;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public LiveData<List<ResourceLog>> getCacheLogs() {
        return cacheLogs;
    }

    /**
     * 当前推荐列表
     */
    public LiveData<RecommendData> getRecommendDataLive() {
        return recommendDataLive;
    }

    /**
     * canLoad true requests the next page; false resets to page 1. Example: from page 2,
     * loadRecommendData(true) stores and requests page 3, and a failure rolls back to 2. When
     * usePageCount is on and a page count other than -1 is known, that count is requested instead,
     * though the stored page stays as computed.
     */
    public void loadRecommendData(boolean canLoad) {
        pagingState.setLoadMore(canLoad);
        int page = canLoad ? pagingState.getPage() + 1 : 1;
        pagingState.setPage(page);
        if (pagingState.usePageCount()) {
            int p = pagingState.getPageCount();
            if (p != -1) page = p;
        }
        LiveData<LoadResult<Data<RecommendData>>> live = dataSource.loadRecommendData(page);
        this.recommendDataLive.addSource(live, new Observer<LoadResult<Data<RecommendData>>>() {
            @Override
            public void onChanged(@Nullable LoadResult<Data<RecommendData>> dataResult) {
                if (dataResult.isLoading()) return;
                recommendDataLive.removeSource(live);
                if (dataResult.isSuccess()) {
                    Data<RecommendData> data = dataResult.data;
                    if (data != null && data.getData() != null) {
                        // Each successful response updates pageCount, which the next call may
                        // request when usePageCount is on.
                        pagingState.setPageCount(data.getData().pageCount);
                        recommendDataLive.setValue(data.getData());
                        return;
                    }
                }
                // Rollback applies only to load-more, since a refresh already sits on page 1. On
                // any failure observers receive null.
                if (canLoad) {
                    int pageNum = pagingState.getPage();
                    pagingState.setPage(pageNum - 1);
                }
                recommendDataLive.setValue(null);
            }
        });
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Marks the refresh before both loads start. Ads and page 1 then load independently, each
        // publishing through its own LiveData.
        pagingState.setRefresh(true);
        loadRecommendAds();
        loadRecommendData(false);
    }

    public LiveData<LoadResult<Result>> fetchLogResult(ResourceLog log, String url){
        return dataSource.loadLogResult(log.getKey(), url);
    }

    public void loadRecommendCounts(String userIds) {
        // Null or empty ids request nothing.
        if (StringUtil.isEmpty(userIds)) {
            return;
        }
        LiveData<LoadResult<List<RecommendCount>>> live = dataSource.loadRecommendCounts(userIds);
        recommendCountsLive.addSource(live, new Observer<LoadResult<List<RecommendCount>>>() {
            @Override
            public void onChanged(@Nullable LoadResult<List<RecommendCount>> listResult) {
                // Loading states keep the source attached. A failure publishes nothing, so the
                // previous counts stay.
                if (listResult.isLoading()) return;
                recommendCountsLive.removeSource(live);
                if (listResult.isSuccess()) {
                    recommendCountsLive.setValue(listResult.data);
                }
            }
        });
    }

    public LiveData<List<RecommendCount>> getRecommendCountsLive() {
        return recommendCountsLive;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // pagingState is null after this, so methods that use it must not run after the ViewModel
        // is cleared.
        pagingState.release();
        pagingState = null;
    }
}
