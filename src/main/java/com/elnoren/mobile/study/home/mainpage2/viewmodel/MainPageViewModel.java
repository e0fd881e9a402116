/*
 * Holds the home page's tab configuration and recommended ads, and publishes changes through two
 * MediatorLiveData streams that a host screen observes. loadRecommendAds attaches a repository
 * stream, skips loading states, detaches on the first finished result and publishes only
 * successful non-null data. buildDisplayTabs filters the stored config into visible tabs, falling
 * back to a single built-in tab. createTabFragments maps those tabs to fragments and drops
 * unmapped tabs from the same list, so tabs and fragments stay index-aligned. setCurrentFragment
 * records the shown fragment and reports an analytics event chosen by its type.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;

import app.net.Resource2;
import app.launch.HubAppResources;
import app.course.track.HomeReporter;
import app.home.api.ads.AdsRepository;
import app.invitecode.popup.InviteCodeMenu;
import app.home.recommend.LazyLoadFragment;
import app.home.mainpage.MainPageAttentionFragment;
import app.home.mainpage.MainPageFindFragment;
import app.home.mainpage.MainPageRecordFragment;
import app.home.mainpage.MainPageUnitFragment;
import app.home.mainpage.MainPageVideoWebFragment;
import app.home.hottopic.ActivityWebFragment;
import app.resource.sync.RecentRecordManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainPageViewModel extends AndroidViewModel {
    /**
     * Last successful, non-null ads result; only loadRecommendAds assigns it, so it stays null
     * until a fetch succeeds.
     */
    public RecommendAdsData adsData;
    /**
     * May be null; buildDisplayTabs then falls back to a single default tab.
     */
    public MainPageConfig config;
    // 当前显示的 Tab fragment
    public Fragment currentFragment;

    /**
     * Fed only by loadRecommendAds; failed or empty fetches never emit here.
     */
    public MediatorLiveData<RecommendAdsData> adsLiveData = new MediatorLiveData<>();
    /**
     * Receives the tab position computed by refreshConfig.
     */
    public MediatorLiveData<Integer> tabIndexLiveData = new MediatorLiveData<>();

    public MainPageViewModel(@NonNull Application application) {
        super(application);
    }

    public void setConfig(MainPageConfig config) {
        this.config = config;
    }

    public RecommendAdsData getAdsData() {
        return adsData;
    }

    public LiveData<RecommendAdsData> getAdsLiveData() {
        return adsLiveData;
    }

    public LiveData<Integer> getTabIndexLiveData() {
        return tabIndexLiveData;
    }

    public MainPageConfig getConfig() {
        return config;
    }

    public void loadRecommendAds() {
        LiveData<Resource2<RecommendAdsData>> liveData = AdsRepository.getInstance().fetchAds();
        // Each call attaches a fresh source, which stays attached until it delivers a non-loading
        // result.
        adsLiveData.addSource(liveData, resource -> {
            // Loading emissions return before removeSource, so the source stays attached until a
            // terminal state arrives.
            if (resource.isLoading())
                return;
            // Detached on the first finished result, success or failure, so a later refresh needs
            // another call; a failure leaves adsData and adsLiveData unchanged.
            adsLiveData.removeSource(liveData);
            if (resource.isSuccessful()) {
                RecommendAdsData data = resource.data;
                // Successful but empty data also keeps the previously published ads.
                if (data == null)
                    return;
                this.adsData = data;
                adsLiveData.setValue(data);
            }
        });
    }

    /**
     * 重新获取配置
     * 比较后得到的位置发送到tabIndexLiveData
     */
    public void refreshConfig() {
        // Must run before config is replaced, because the comparison receives the previous config;
        // swapping the two lines would pass the new config instead.
        int position = MainPageConfigManager.compareConfigs(config);
        this.config = MainPageConfigManager.getConfig();
        // postValue may be called off the main thread; observers get the position later on the
        // main thread.
        tabIndexLiveData.postValue(position);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public List<MainPageTab> buildDisplayTabs() {
        List<MainPageTab> displayTabs = new ArrayList<>();
        if (config != null && config.list != null) {
            for (MainPageTab tab : config.list) {
                // Only tabs whose display flag equals exactly 1 are kept; null tabs and
                // micro-service tabs are dropped here.
                if (tab != null && tab.getDisplay() == 1) {
                    if (MainPageConfigManager.isMicroServiceTab(tab))
                        continue;
                    // Resets the flags on the config's own tab objects, not copies, so every
                    // rebuild starts them uninitialised and without the to-top state.
                    tab.setInitialize(false);
                    tab.setShowToTop(false);
                    displayTabs.add(tab);
                }
            }
        }
        // Guarantees at least one tab: e.g. a null config or one whose tabs all have display 0
        // yields one micro-service tab in that mode, otherwise one changyong tab.
        if (displayTabs.isEmpty()) {
            if (InviteCodeMenu.isMicroServiceMode())
                displayTabs.add(MainPageConfigManager.createMicroServiceTab(1));
            else
                displayTabs.add(MainPageConfigManager.createChangyongTab(1));
        }
        return displayTabs;
    }

    public List<LazyLoadFragment> createTabFragments(List<MainPageTab> tabs) {
        List<LazyLoadFragment> fragments = new ArrayList<>();
        // Uses an iterator so unmapped tabs can be removed while looping; this mutates the
        // caller's list, e.g. [changyong, unknown, faxian] becomes [changyong, faxian] beside
        // fragments [Record, Find].
        Iterator<MainPageTab> iterator = tabs.listIterator();
        while (iterator.hasNext()) {
            MainPageTab tab = iterator.next();
            if (MainPageConfigManager.isChangyongTab(tab))
                fragments.add(MainPageRecordFragment.newInstance());
            else if (MainPageConfigManager.isGuanzhuTab(tab))
                fragments.add(MainPageAttentionFragment.newInstance());
            else if (MainPageConfigManager.isWeidushuTab(tab))
                fragments.add(MainPageMicroReadFragment.newInstance());
            else if (MainPageConfigManager.isZhishipinTab(tab))
                fragments.add(MainPageVideoWebFragment.newInstance());
            else if (MainPageConfigManager.isFaxianTab(tab))
                fragments.add(MainPageFindFragment.newInstance());
            else if (MainPageConfigManager.isMicroServiceTab(tab))
                fragments.add(MainPageUnitFragment.newInstance());
            else
                iterator.remove();
        }
        return fragments;
    }

    /**
     * 将tab对应的资源加入最近记录
     *
     * @param tab 打开的tab
     */
    public void openTabResource(MainPageTab tab) {
        // Only the weidushu and zhishipin tabs map to a resource; any other tab adds no record.
        Resource resource = null;
        if (MainPageConfigManager.isWeidushuTab(tab))
            resource = HubAppResources.weidushuResource();
        else if (MainPageConfigManager.isZhishipinTab(tab))
            resource = HubAppResources.knowledgeVideoResource();
        if (resource != null)
            RecentRecordManager.getInstance().addRecordAsync(getApplication(), resource);
    }

    /**
     * 记录当前显示的 Tab fragment 并上报它的事件
     */
    public void setCurrentFragment(Fragment fragment) {
        this.currentFragment = fragment;
        reportFragmentEvent(fragment);
    }

    /**
     * 上报 Tab fragment 的事件
     */
    public void reportFragmentEvent(Fragment fragment) {
        // Types not listed, such as MainPageFindFragment or MainPageUnitFragment, report nothing;
        // ActivityWebFragment is checked even though createTabFragments never builds one.
        if (fragment instanceof MainPageRecordFragment)
            HomeReporter.reportHomeCommon();
        else if (fragment instanceof MainPageAttentionFragment)
            HomeReporter.reportHomeFollow();
        else if (fragment instanceof ActivityWebFragment)
            HomeReporter.reportHomeActivity();
        else if (fragment instanceof MainPageMicroReadFragment)
            HomeReporter.reportHomeWeread();
        else if (fragment instanceof MainPageVideoWebFragment)
            HomeReporter.reportHomeVideo();
    }
}
