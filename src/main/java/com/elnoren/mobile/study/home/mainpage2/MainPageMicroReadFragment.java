/*
 * Shows reading channels as pages: each channel gets a MainPageRecommendFragment in a pager that
 * cannot be swiped, with a tab indicator above it. lazyLoad asks the view model for local
 * channels. Their observer rebuilds the pages, starts a remote channel load and refreshes
 * channels, and remote results rebuild the pages again. Pull-to-refresh, returning to the
 * foreground and scroll-to-top events drive refreshes of the child pages, which report back
 * through pageListener to close the pull-down. EventBus and app-lifecycle listeners are registered
 * in onViewCreated and removed in onDestroyView, so handlers only run while the views exist.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.microread.channel.MicroReadChannelActivity;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageMicroReadViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageIndicator;
import com.elnoren.mobile.study.home.mainpage2.widget.NestedScrollLayout;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.base.lifecycle.ActivityCallbackAdapter;
import app.base.lifecycle.ActivityStateListener;
import app.base.lifecycle.AppLifecycleManager;
import app.home.recommend.LazyLoadFragment;
import app.home.recommend.MainPageRecommendFragment;
import study.home.mainpage.holder.callback.RecommendRefreshCallback;
import app.mainpage.tabs.ChannelPagerAdapter;
import app.mainpage.tabs.model.ChannelListHolder;
import account.AccountAction;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 微阅读首页，按频道分页展示
 */
@NBSInstrumented
public class MainPageMicroReadFragment extends LazyLoadFragment implements OnRefreshListener {
    /**
     * Request code passed to startActivityForResult when the indicator's "more" button opens the
     * channel screen.
     */
    public static final int REQUEST_CODE_CHANNEL = 0x10;

    /**
     * These view fields are bound in onViewCreated and stay null until then, which is why the
     * refresh callbacks check refreshLayout for null.
     */
    public NestedScrollLayout nestedScrollLayout;
    public SmartRefreshLayout refreshLayout;
    public MainPageIndicator pageIndicator;
    public NoScrollViewPager viewPager;
    public ChannelPagerAdapter pagerAdapter;

    /**
     * Scoped to this fragment through ViewModelProviders, so it keeps its LiveData across view
     * recreation; created in onCreate before any observer is attached.
     */
    public MainPageMicroReadViewModel viewModel;

    /**
     * Stores the Params under the "params" key, the same key onViewCreated reads back to set the
     * nested scroll mode.
     */
    public static MainPageMicroReadFragment createWithParams(final Params params) {
        MainPageMicroReadFragment fragment = new MainPageMicroReadFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("params", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageMicroReadFragment.class.getName());
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(MainPageMicroReadViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageMicroReadFragment.class.getName());
    }


    public static MainPageMicroReadFragment newInstance(){
        // Default construction uses scroll mode 0.
        return createWithParams(new Params(0));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageMicroReadFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_micro_read, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageMicroReadFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
        return view;
    }

    /**
     * Registered with AccountManager in onViewCreated as a pending task owned by this fragment;
     * when run, it has the view model resync the recommended channel against the channels
     * currently in the adapter.
     */
    public final AccountAction accountListener = new AccountAction() {
        @Override
        public void run() {
            viewModel.syncRecommendChannel(pagerAdapter.getChannels());
        }
    };

    @Override
    public void onDestroyView() {
        // Mirrors the registrations in onViewCreated so that event and lifecycle handlers, which
        // use the pager and adapter, stop firing once the view is gone.
        EventBus.getDefault().unregister(this);
        AppLifecycleManager.getInstance().removeActivityListener(lifecycleCallback);
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveChannelChangeEvent(ChannelListHolder holder) {
        // A null event or a null channel list is ignored; otherwise the view model merges the
        // incoming list with the channels currently shown.
        if (holder != null && holder.channels != null) {
            viewModel.mergeChannels(pagerAdapter.getChannels(), holder.channels);
        }
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        if (event != null) {
            // Only top-button clicks coming from the MicroRead tab are handled; events from other
            // tabs fall through.
            if (event.from == MainToTopClickEvent.From.MicroRead) {
                scrollCurrentToTop();
            }
        }
    }

    private void scrollCurrentToTop() {
        // Acts only on the page under the pager's current position, and only if it is a recommend
        // page.
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof MainPageRecommendFragment) {
            ((MainPageRecommendFragment) fragment).updateVisibility(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        nestedScrollLayout = view.findViewById(R.id.view_nested_scroll);

        refreshLayout = view.findViewById(R.id.srf_micro_read);
        // Only the pull-down refresh is enabled; load-more and over-scroll are switched off here.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);

        pageIndicator = view.findViewById(R.id.indicator_micro_read);

        viewPager = view.findViewById(R.id.vp_main_micro_read);
        // Swiping is disabled, so page changes come from the indicator or from setCurrentItem.
        viewPager.setNoScroll(true);
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        pageIndicator.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

        refreshLayout.setOnRefreshListener(this);

        pageIndicator.setOnIndicatorCallback(indicatorCallback);

        // Registrations come after the adapter and pager exist, because the handlers they enable
        // dereference those fields.
        EventBus.getDefault().register(this);
        AppLifecycleManager.getInstance().addActivityListener(lifecycleCallback);
        AccountManager.getInstance().registerPendingTask(this, accountListener);

        // Must follow the adapter setup, since both observers call updateChannels, which reads
        // pagerAdapter and viewPager.
        observeViewModel();

        // If the fragment was created without arguments, no mode is set and the layout keeps its
        // default.
        Params params = getArguments() != null ? (Params) getArguments().getParcelable("params") : null;
        if (params != null) {
            nestedScrollLayout.setMode(params.scrollMode);
        }
    }

    public final MainPageIndicator.OnIndicatorCallback indicatorCallback = new MainPageIndicator.OnIndicatorCallback() {

        @Override
        public void onMoreClick(View v) {
            // Rapid repeated taps are dropped so that the channel screen is not launched twice.
            if (CommonUtils.isFastClick())
                return;

            Intent intent = new Intent(getActivity(), MicroReadChannelActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CHANNEL);
        }
    };

    private void observeViewModel() {
        viewModel.getLocalChannels().observe(this, channelsObserver);
        viewModel.getRemoteChannels().observe(this, channelUpdateObserver);
    }

    /**
     * First data path: show the local channels, then request remote ones and refresh channels with
     * refreshCurrent false, so a failed refresh just closes any pull-down.
     */
    public final Observer<List<ChannelItem>> channelsObserver = new Observer<List<ChannelItem>>() {
        @Override
        public void onChanged(@Nullable List<ChannelItem> channelItems) {
            updateChannels(channelItems);

            viewModel.loadRemoteChannels();
            updateVisibility(false);
        }
    };

    /**
     * Remote results only rebuild the pages; no refresh is triggered from here.
     */
    public final Observer<List<ChannelItem>> channelUpdateObserver = new Observer<List<ChannelItem>>() {
        @Override
        public void onChanged(@Nullable List<ChannelItem> channelItems) {
            updateChannels(channelItems);
        }
    };

    /**
     * Builds one page per channel. If the count differs from what is shown, every page is created
     * fresh. If the count is equal, existing pages are reused by matching each item through
     * findFragment. Example: 5 shown and 6 arrive gives six new pages; 5 arrive in a new order and
     * each matched page is reused with its loaded state. A null list leaves the pages untouched.
     */
    private void updateChannels(List<ChannelItem> items) {
        if (items == null) return;

        final boolean itemSizeChanged = items.size() != pagerAdapter.getChannels().size();
        List<Fragment> fragments = new ArrayList<>();
        for (ChannelItem item : items) {
            MainPageRecommendFragment fragment;
            if (itemSizeChanged) {
                fragment = MainPageRecommendFragment.newInstance(item);
            } else {
                Fragment pre = pagerAdapter.findFragment(item);
                if (pre instanceof MainPageRecommendFragment) {
                    fragment = (MainPageRecommendFragment) pre;
                } else {
                    fragment = MainPageRecommendFragment.newInstance(item);
                }
            }
            // Every page, new or reused, reports its refresh outcome back to pageListener.
            fragment.setRefreshCallback(pageListener);
            fragments.add(fragment);
        }
        // The offscreen limit is set to the channel count so the pager keeps every channel page
        // alive instead of recreating distant ones.
        viewPager.setOffscreenPageLimit(items.size());
        pagerAdapter.update(fragments, items);
        pageIndicator.refresh();
        // Each rebuild, including one caused by a remote update, returns the pager to the first
        // channel.
        viewPager.setCurrentItem(0);
    }

    public RecommendRefreshCallback pageListener = new RecommendRefreshCallback() {
        @Override
        public void onRefreshResult(boolean success) {
            // The pull-down is closed with the page's success flag; the null check covers results
            // that arrive before the view is bound.
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(success);
            }
        }

        @Override
        public void onRefreshRequested() {

        }
    };

    /**
     * 刷新请求
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-down takes the same path as becoming visible, so on a failed channel refresh the
        // current page still reloads.
        onVisible();
    }

    @Override
    public void lazyLoad() {
        // Only the local channels are requested here; the remote load follows from
        // channelsObserver once local data arrives.
        viewModel.loadLocalChannels();
    }



    // region 界面可见性 和 刷新请求


    public final ActivityStateListener lifecycleCallback = new ActivityCallbackAdapter() {
        @Override
        public void onActivityStarted(Activity activity) {
            // Only acts while this fragment is visible. When the activity starts, the children are
            // told they are visible, remote channels load if none are cached yet, and channels
            // refresh without forcing the current page.
            if (isVisibleNow()) {
                // 页面可见时，刷新推荐最新数据

                setChildrenVisibility(true);

                if (viewModel.getChannelData() == null)
                    viewModel.loadRemoteChannels();

                updateVisibility(false);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // When the activity stops, every recommend page is told it is detached from the
            // activity.
            if (isVisibleNow()) {
                setChildrenVisibility(false);
            }
        }
    };

    // 微阅读切换到前台触发子Fragment的可见刷新
    @Override
    public void onVisible() {
        // Passes true so that a failed channel refresh still reloads the current page instead of
        // only closing the pull-down.
        if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MainPageRecommendFragment) {
            updateVisibility(true);
        }
    }

    // 刷新频道，成功时刷新各子页面，否则只刷新当前页或结束下拉刷新
    private void updateVisibility(final boolean refreshCurrent) {
        // Each call returns a LiveData observed with this fragment as owner. Example on success
        // with 4 pages and current position 2: page 2 runs onRefresh and pages 0, 1 and 3 get
        // setDataLoaded(false).
        final LiveData<Boolean> observer = viewModel.refreshChannels();
        observer.observe(this, isSuccess -> {
            // The comparison is by reference against Boolean.TRUE; a null result goes to the
            // failure branch.
            if (isSuccess == Boolean.TRUE) {
                // 刷新频道成功，刷新当前界面，其余页面标记为未加载
                final int currentPosition = viewPager.getCurrentItem();
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = pagerAdapter.getItem(i);
                    if (fragment instanceof MainPageRecommendFragment) {
                        if (currentPosition == i) {
                            ((MainPageRecommendFragment) fragment).onRefresh();
                        } else {
                            ((MainPageRecommendFragment) fragment).setDataLoaded(false);
                        }
                    }
                }

            } else {
                // On failure, refreshCurrent decides between reloading the current page (pull-down
                // or visibility path) and just ending the pull-down animation.
                if (refreshCurrent) {
                    Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                    if (fragment instanceof MainPageRecommendFragment) {
                        ((MainPageRecommendFragment) fragment).onRefresh();
                    }
                } else {
                    if (refreshLayout != null)
                        refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Fans out to every recommend page in the adapter, calling onVisibleChanged when visible and
     * onDetachFromActivity otherwise, with the host activity in both cases.
     */
    private void setChildrenVisibility(boolean isVisible) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (fragment instanceof MainPageRecommendFragment) {
                if (isVisible) {
                    ((MainPageRecommendFragment) fragment).onVisibleChanged(getActivity());
                } else {
                    ((MainPageRecommendFragment) fragment).onDetachFromActivity(getActivity());
                }
            }
        }
    }


    // endregion


    public static class Params implements Parcelable {
        /**
         * Rebuilds Params from a parcel so the scroll mode survives being stored in the fragment
         * arguments.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        /**
         * Passed to nestedScrollLayout.setMode in onViewCreated.
         */
        public int scrollMode;

        public Params(int scrollMode) {
            this.scrollMode = scrollMode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes a single int; the parcel constructor must read fields back in this same
            // order.
            dest.writeInt(scrollMode);
        }

        public Params(Parcel in) {
            scrollMode = in.readInt();
        }
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onPause() {
        // The lifecycle overrides below wrap each super call with tracing-session calls and add no
        // behavior of their own.
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageMicroReadFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageMicroReadFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageMicroReadFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageMicroReadFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageMicroReadFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageMicroReadFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageMicroReadFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
