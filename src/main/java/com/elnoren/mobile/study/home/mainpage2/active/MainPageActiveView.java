/*
 * A tab container for the main page's activity area: a non-swipeable ViewPager whose pages are
 * built from a tab list, plus an error text that asks a callback to retry. setFragmentManager must
 * run before setData or refresh, because it creates the adapter that both of them feed. setData
 * turns tabs into fragments, hands fragments and tabs to the adapter, and then refreshes whichever
 * of the two optional indicators are attached. A null tab list from setData is shown as a load
 * error. The nested-scroll host methods expose the current page's RecyclerView so an outer
 * scrolling parent can hand scrolling to it.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageIndicator;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.home.hottopic.MainPageHotTopicFragment;
import app.mainpage.active.adapter.ActiveTabPagerAdapter;
import home.nested.NestedPageHost;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MainPageActiveView extends FrameLayout implements NestedPageHost, View.OnClickListener {

    /**
     * Bound to both indicators through setupWithViewPager, so the top and tab indicators stay on
     * the same page.
     */
    public NoScrollViewPager viewPager;
    public MainPageIndicator topIndicator;
    public MainPageIndicator tabIndicator;
    public TextView errorView;
    public ActiveTabPagerAdapter adapter;

    public ActiveViewCallback callback;


    public MainPageActiveView(@NonNull Context context) {
        this(context, null);
    }

    public MainPageActiveView(@NonNull Context context,
                              @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageActiveView(@NonNull Context context,
                              @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_main_page_active, this);
        viewPager = findViewById(R.id.vp_main_active);
        viewPager.setNoScroll(true);
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs reuses their fragments instead of recreating them.
        viewPager.setOffscreenPageLimit(3);

        errorView = findViewById(R.id.tv_error);
        errorView.setOnClickListener(this);
    }

    /**
     * Binds before storing and refreshing, then syncs the highlight to the pager's current page,
     * so it can be called before or after data arrives.
     */
    public void setTopIndicator(MainPageIndicator indicator) {
        indicator.setupWithViewPager(viewPager);
        this.topIndicator = indicator;
        this.topIndicator.refresh();
        this.topIndicator.setCurrentItem(viewPager.getCurrentItem());
    }

    public void setTabIndicator(MainPageIndicator indicator) {
        indicator.setupWithViewPager(viewPager);
        this.tabIndicator = indicator;
        this.tabIndicator.refresh();
        this.tabIndicator.setCurrentItem(viewPager.getCurrentItem());
    }

    /**
     * Only list pages reload; the hot-topic page and the state before setFragmentManager are
     * silently ignored, as is a fragment not yet attached.
     */
    public void refreshCurrentFragment() {
        if (adapter != null) {
            Fragment fragment = adapter.getCurrentFragment();
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MainPageActiveListFragment) {
                    ((MainPageActiveListFragment) fragment).reloadData();
                }
            }
        }
    }

    @Override
    public int getCurrentIndex() {
        return getTop();
    }

    @Override
    public NestedChildRecyclerView getCurNestedChildRecyclerView() {
        if (adapter != null) {
            Fragment fragment = adapter.getCurrentFragment();
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof MainPageActiveListFragment) {
                    return ((MainPageActiveListFragment) fragment).getRecyclerView();
                } else if (fragment instanceof MainPageHotTopicFragment) {
                    return ((MainPageHotTopicFragment) fragment).getHotRecyclerView();
                }
            }
        }
        return null;
    }

    public List<MainActiveTab> getTabList() {
        if (adapter != null) {
            return adapter.getTabs();
        }
        return null;
    }

    /**
     * 清空数据
     */
    public void refresh() {
        // Requires setFragmentManager to have been called, since the adapter is used here without
        // a null check.
        adapter.clear();
        if (tabIndicator != null) {
            tabIndicator.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the handler and must stay paired around
        // any new branch.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == errorView) {
            if (callback != null) {
                callback.onRetry();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setActiveViewCallback(ActiveViewCallback callback) {
        this.callback = callback;
    }

    public void setData(List<MainActiveTab> tabs) {
        // A null list is the failure signal (the view model posts null when loading tabs fails),
        // so the error view shows and an empty list clears the pages.
        errorView.setVisibility(tabs == null ? VISIBLE : GONE);
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        List<Fragment> fragments = new ArrayList<>();
        for (MainActiveTab tab : tabs) {
            // Tabs with any other cataid get no page; this value matches the one the view model
            // gives its custom hot tab.
            if ("100000013".equals(tab.getCataid())) {
                // This id equals the view model's CUSTOM_HOT_ID, so the inserted hot tab becomes a
                // hot-topic page while other tabs become list pages keyed by cataid and id.
                if ("id_custom_hot".equals(tab.getId())) {
                    fragments.add(MainPageHotTopicFragment.newInstance());
                } else {
                    MainPageActiveListFragment.Params params = MainPageActiveListFragment.Params.create(tab.getCataid(), tab.getId());
                    fragments.add(MainPageActiveListFragment.newInstance(params));
                }
            }
        }
        // Without an adapter the built fragments are discarded, but the indicators are still
        // refreshed.
        if (adapter != null) {
            adapter.updateTabs(fragments, tabs);
        }
        if (tabIndicator != null) {
            tabIndicator.refresh();
        }
        if (topIndicator != null) {
            topIndicator.refresh();
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        // Each call replaces the adapter, so fragments from a previous adapter are no longer
        // driven by the pager.
        adapter = new ActiveTabPagerAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
    }

    /**
     * Set through setActiveViewCallback; invoked only when the error view is tapped.
     */
    public interface ActiveViewCallback {
        void onRetry();
    }

}
