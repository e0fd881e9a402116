/*
 * Backs the main page's activity area: it loads the tab list for a label and pages through that
 * label's activity items, publishing each through LiveData. Tab loading keeps the raw server tabs
 * in tabs and posts a display copy in which the server's tab with id "1" is swapped for a
 * client-built hot tab, or the hot tab is added after the first tab, depending on the user's
 * recommend setting. List loading follows a cursor (lastValue and lastPage), turns resources into
 * MainActiveData on a background task, filters out already-viewed items, sets course join states,
 * and keeps loading more while a fresh page is short. setParams must be called before loadListData
 * or notifyStateChanged so that the label and cataid are known. changedLiveData tells observers
 * that dataList was changed in place.
 */
package com.elnoren.mobile.study.home.mainpage2.active.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elnoren.document.BookWeb;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.ResXyCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.active.CourseStateManager;
import com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment;
import com.elnoren.mobile.study.home.mainpage2.active.bean.ActiveListData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UserConfig;

import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.Resource2;
import app.core.base.util.DisplayUtils;
import app.home.activelist.ActiveListRepository;
import d.g.w.l2.j.recent.RecentManager;
import d.g.w.l2.j.recent.RecordRepository;
import app.resource.sync.RecentRecordManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class MainPageActiveViewModel extends AndroidViewModel {

    /**
     * The list request passes a literal 20, the same value as this.
     */
    public static final int PAGE_LIMIT = 20;
    public static final String CUSTOM_HOT_ID = "id_custom_hot"; // 自定义-热门帖子-的ID值

    /**
     * Posts the display tab list, or null when loading fails, which the view shows as an error.
     */
    public MediatorLiveData<List<MainActiveTab>> tabsLiveData = new MediatorLiveData<>();
    public MediatorLiveData<DataModel<List<MainActiveData>>> listLiveData = new MediatorLiveData<>();
    public MutableLiveData<Boolean> changedLiveData = new MutableLiveData<>(); // 列表数据是否有改变

    /**
     * Raw server tabs without the synthetic hot tab; updateTabs rebuilds its display copy from
     * here.
     */
    public List<MainActiveTab> tabs = new ArrayList<>();
    /**
     * Accumulates every page shown so far; a fresh load clears it and a load-more appends to it.
     */
    public List<MainActiveData> dataList = new ArrayList<>();

    public MainPageActiveListFragment.Params params;

    public long lastPage;
    /**
     * Cursor for the next request, replaced from each successful response.
     */
    public long lastValue = -1; // -1 第一页
    /**
     * 0 means failed and 2 means loaded; because it starts at 0, isLoadFailed is true until the
     * first result arrives.
     */
    public int loadState; // 标签刷新状态

    public int pageSize; // 每页的数据

    public MainPageActiveViewModel(@NonNull Application application) {
        super(application);
        // Two items per display row, e.g. 3 rows gives 6; it is only read through getPageSize, not
        // by loadListData.
        pageSize = DisplayUtils.getRowCount(application) * 2;
    }

    /**
     * 更新标签
     */
    public void updateTabs(List<MainActiveTab> tabList) {
        // The tabList argument only decides whether an update is needed; the new display list is
        // always rebuilt from the stored server tabs.
        if (isLoaded() && tabList != null) {
            boolean hasHotTab = hasHotTab(tabList);
            boolean recommendDisabled = isRecommendDisabled();
            // Example: recommend disabled (true) while the new list has no id "1" tab (false)
            // means they differ, so the hot tab is inserted after the first tab.
            if (recommendDisabled != hasHotTab) { // 不一致，才去更新
                List<MainActiveTab> targetTab = new ArrayList<>(tabs);
                if (recommendDisabled) { // 如果新的标签关闭热门推荐
                    insertHotTab(targetTab, 1);
                    tabsLiveData.postValue(targetTab);
                } else {
                    if (removeHotTab(targetTab)) { // 移除成功.
                        insertHotTab(targetTab, 0);
                        tabsLiveData.postValue(targetTab);
                    }
                }
            }
        }
    }

    /**
     * 保存动态数据的浏览记录
     */
    public LiveData<Resource2<String>> getLiveResourceLog(Resource resource) {
        // When no log can be built, a LiveData already holding an empty result is returned so
        // observers still get a value.
        ResourceLog resourceLog = RecentRecordManager.buildResourceLog(getApplication(), resource);
        if (resourceLog == null) {
            MutableLiveData<Resource2<String>> liveData = new MutableLiveData<>();
            liveData.postValue(Resource2.create(null, ""));
            return liveData;
        }
        return RecordRepository.getInstance().saveResource(resourceLog);
    }

    /**
     * 标签数据是否有为加载
     */
    public boolean isLoaded() {
        return loadState == 2;
    }

    /**
     * 数据是否为最后一页
     */
    public boolean isLastPage() {
        return lastPage == 1;
    }

    @Override
    public void onCleared() {
        lastValue = 0;
    }

    /**
     * 标课状态更新
     */
    public void notifyStateChanged(List<String> courseIds) {
        String cataId = params != null ? params.cataid : "";
        boolean haveModified = false;
        // Only these two cataids carry course items whose join state is shown.
        if ("0".equals(cataId) || "100000034".equals(cataId)) {
            // updateJoinState returns true unless it throws, so a change is posted whenever the
            // cataid matches.
            haveModified = updateJoinState(dataList, courseIds);
        }
        if (haveModified) {
            changedLiveData.postValue(true);
        }
    }

    /**
     * 数据是否为加载失败
     */
    public boolean isLoadFailed() {
        return loadState == 0;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<MainActiveData> getDataList() {
        return dataList;
    }

    /**
     * 加载标签数据
     */
    public void loadTabs(String labelId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        LiveData<Resource2<DataModel<List<MainActiveTab>>>> liveData = ActiveListRepository.getInstance()
                .getActiveTabsByLabel(labelId, puid);
        // Each call adds a new repository source; loading emissions are skipped and state is reset
        // to failed before checking the result.
        tabsLiveData.addSource(liveData, result -> {
            if (result.isLoading()) {
                return;
            }
            loadState = 0;
            if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                loadState = 2;
                tabs.clear();
                if (result.data.getData() != null) {
                    tabs.addAll(result.data.getData());
                    List<MainActiveTab> targetTab = new ArrayList<>(tabs);
                    // With recommend enabled the server's id "1" tab is replaced by the hot tab at
                    // index 0; otherwise the hot tab goes after the first tab. Example: server
                    // tabs [A, "1", B] become [hot, A, B].
                    if (removeHotTab(targetTab)) {
                        insertHotTab(targetTab, 0);
                    } else {
                        insertHotTab(targetTab, 1);
                    }
                    tabsLiveData.postValue(targetTab);
                } else {
                    // A successful response with no data posts an empty list rather than null, so
                    // the view shows no error.
                    tabsLiveData.postValue(new ArrayList<>());
                }
            } else {
                tabsLiveData.postValue(null);
            }
        });
    }

    public LiveData<List<MainActiveTab>> getTabsLiveData() {
        return tabsLiveData;
    }

    public LiveData<DataModel<List<MainActiveData>>> getListLiveData() {
        return listLiveData;
    }

    public LiveData<Boolean> getChangedLiveData() {
        return changedLiveData;
    }

    /**
     * An empty list stays empty, so a label with no tabs never shows only the hot tab; index 1 is
     * safe because the list has at least one item.
     */
    private void insertHotTab(List<MainActiveTab> list, int index) {
        if (!list.isEmpty()) {
            list.add(index, createHotTab());
        }
    }

    /**
     * 是否包含新的热门标签
     */
    private boolean hasHotTab(List<MainActiveTab> list) {
        if (list != null && !list.isEmpty()) {
            for (MainActiveTab tab : list) {
                if (Objects.equals("1", tab.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 移除新热门标签.
     */
    private boolean removeHotTab(List<MainActiveTab> list) {
        if (list != null && !list.isEmpty()) {
            if (!isRecommendDisabled()) {
                Iterator<MainActiveTab> it = list.iterator();
                while (it.hasNext()) { // 只有推荐可见时,才加入热门
                    MainActiveTab tab = it.next();
                    if (Objects.equals("1", tab.getId())) {
                        it.remove();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private MainActiveTab createHotTab() {
        // This cataid is the only one the view builds pages for, and CUSTOM_HOT_ID routes this tab
        // to the hot-topic fragment.
        MainActiveTab tab = new MainActiveTab("100000013", "热门帖子");
        tab.setId(CUSTOM_HOT_ID);
        return tab;
    }

    /**
     * 推荐是否被关闭
     */
    private boolean isRecommendDisabled() {
        // Guests always count as recommend enabled; a logged-in account with no config or
        // recommend setting counts as disabled.
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        UserConfig userConfig = AccountManager.getInstance().getCurrentAccount().getUserConfig();
        if (userConfig == null || userConfig.getRecommend() == null) {
            return true;
        }
        return userConfig.getRecommend().getAll() == 1;
    }

    public void setParams(MainPageActiveListFragment.Params params) {
        this.params = params;
    }

    /**
     * 主页-动态加载接口
     */
    public void loadListData(boolean loadMore) {
        // A fresh load after the last page restarts from the first page.
        if (!loadMore && isLastPage()) {
            lastValue = -1;
            lastPage = 0;
        }
        // Passes the stored cursor, -1 on the first request, and uses an empty label id when
        // params are unset.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String lableId = params != null ? params.lableId : "";
        LiveData<Resource2<DataModel<ActiveListData>>> liveData =
                ActiveListRepository.getInstance().getActiveListByLabel(puid, lableId, 20, lastValue);
        listLiveData.addSource(liveData, result -> {
            if (result.isLoading()) {
                return;
            }
            // Dropping the source after the first non-loading result ensures each response is
            // handled once.
            listLiveData.removeSource(liveData);
            DataModel<List<MainActiveData>> viewData = new DataModel<>();
            if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                viewData.setResult(1);
                ActiveListData listData = result.data.getData();
                if (listData != null) {
                    // The cursor is advanced before filtering, so the next request continues after
                    // this page even if every item is filtered out.
                    lastPage = listData.getLastPage();
                    lastValue = listData.getLastValue();

                    LiveData<List<MainActiveData>> buildLiveData = buildDataLiveData(listData);
                    // Processing is asynchronous; the cleared or appended dataList and the posted
                    // viewData both wait for the built list.
                    listLiveData.addSource(buildLiveData, listValue -> {
                        listLiveData.removeSource(buildLiveData);
                        if (!loadMore) {
                            dataList.clear();
                        }
                        if (listValue != null) {
                            dataList.addAll(listValue);
                        }
                        viewData.setData(listValue);
                        listLiveData.postValue(viewData);

                        // Keeps paging while a fresh load has fewer than 20 items or a load-more
                        // came back empty after filtering. Example: the first page returns 20
                        // items, filtering removes 8, dataList holds 12, so load-more runs and
                        // appends.
                        if (!isLastPage() && ((!loadMore && dataList.size() < 20)
                                || (loadMore && listValue != null && listValue.isEmpty()))) {
                            loadListData(true);
                        }
                    });
                    return;
                }
            }
            // Reached on a failed or empty response; viewData is posted without setResult(1) and
            // with no data.
            listLiveData.postValue(viewData);
        });
    }


    /**
     * 构建一个数据处理好的liveData.
     * 显示到界面之前，过滤掉已经存在于资源记录中的资源.
     */
    private LiveData<List<MainActiveData>> buildDataLiveData(ActiveListData data) {
        MutableLiveData<List<MainActiveData>> liveData = new MutableLiveData<>();
        List<MainActiveData> allActiveData = new ArrayList<>();
        if (data != null && data.getList() != null) {
            for (Resource item : data.getList()) {
                allActiveData.add(new MainActiveData(item));
            }
        }
        // An empty page is posted at once without starting a background task.
        if (allActiveData.isEmpty()) {
            liveData.postValue(allActiveData);
            return liveData;
        }
        // Runs on the executor because the recent-log lookup is synchronous; results come back
        // through postValue, which is safe from any thread.
        TaskExecutor.getInstance().submit(() -> {
            boolean needFilter = false; // 课程类型并不需要检查是否在资源标签中
            List<MainActiveData> courseData = new ArrayList<>();
            for (MainActiveData activeData : allActiveData) {
                Resource resource = activeData.getResource();
                if (resource != null) {
                    Object content = resource.getContents();
                    if (content instanceof ResXyCourse) {
                        courseData.add(activeData);
                    } else if (content instanceof Group || content instanceof AppInfo || content instanceof BookWeb) {
                        needFilter = true;
                    }
                }
            }
            if (!courseData.isEmpty()) {
                updateJoinState(courseData, CourseStateManager.getInstance().getCourseIds());
            }
            if (needFilter) { // 只用对 课程之外的类型进行检查.
                filterRecordedResources(allActiveData);
            }
            return allActiveData;
        }).setCallback(new TaskCallback<List<MainActiveData>>() {
            @Override
            public void onComplete(List<MainActiveData> result) {
                liveData.postValue(result);
            }

            @Override
            public void onError(Throwable e) {
                // Any failure in the task yields an empty page, so the pagination callback still
                // runs.
                liveData.postValue(new ArrayList<>());
            }
        });
        return liveData;
    }

    /**
     * 过滤掉已经存在于资源记录中的 资源
     */
    private void filterRecordedResources(List<MainActiveData> dataList) {
        // 接口没有获取到，也将返回全部的资源.
        List<ResourceLog> tempList = RecentManager.getInstance().getRecentLogsSync(getApplication());
        if (tempList != null && !tempList.isEmpty()) {
            // Only Group, AppInfo and BookWeb items are removed, and only when a recent log
            // matches them.
            Iterator<MainActiveData> it = dataList.iterator();
            while (it.hasNext()) {
                Resource resource = it.next().getResource();
                if (resource != null) {
                    Object contents = resource.getContents();
                    if (contents instanceof Group || contents instanceof AppInfo || contents instanceof BookWeb) {
                        if (isRecorded(tempList, resource)) {
                            it.remove(); // 过滤,已有浏览记录的资源.
                        }
                    }
                }
            }
        }
    }

    /**
     * 资源是否存在与资源记录当中(进一步要去比对  resourceLog.cataId 和 resource.cataId)
     */
    private boolean isRecorded(List<ResourceLog> doneList, Resource resource) {
        for (ResourceLog item : doneList) {
            // Both cataid and key must match; the same key under another cataid does not count as
            // recorded.
            if (resource.getCataid().equals(item.getCataid())
                    && resource.getKey().equals(item.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新课程资源的加入状态
     */
    private boolean updateJoinState(final List<MainActiveData> dataList, final List<String> joinedIds) {
        try {
            // With no joined ids, each course's own isJoin flag decides; otherwise membership of
            // the resource key in joinedIds does.
            boolean notChanged = joinedIds.isEmpty();
            for (MainActiveData data : dataList) {
                if (data.getResource().getContents() instanceof ResXyCourse) {
                    if (notChanged) {
                        data.setState(((ResXyCourse) data.getResource().getContents()).isJoin() ? 1 : 0);
                    } else {
                        data.setState(joinedIds.contains(data.getResource().getKey()) ? 1 : 0);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取资源更新进度
     */
    public LiveData<Integer> getProgressLiveData(Resource resource) {
        // When no log can be built, progress 0 is returned so observers still get a value.
        ResourceLog log = RecentRecordManager.buildResourceLog(getApplication(), resource);
        if (log == null) {
            MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();
            progressLiveData.postValue(0);
            return progressLiveData;
        }
        return RecentManager.getInstance().addRecentToTopLive(getApplication(), log);
    }

    public MainActiveData getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    public void removeItem(MainActiveData data) {
        // Observers are told only when the item was actually present.
        if (dataList.remove(data)) {
            changedLiveData.postValue(true);
        }
    }

}
