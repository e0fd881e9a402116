package com.gartetor.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab bar that switches fragments in a container. Each tab has a tag, an indicator view shown
 * in this bar and a fragment class; the fragment is made when its tab is first selected, and
 * later switches only show or hide it, so its state is kept. The selected and the unselected
 * fragment are told through the listener interfaces below that they implement.
 */
public class FragmentTabHost extends LinearLayout implements View.OnClickListener {

    /**
     * Told when its tab becomes hidden or shown.
     */
    public interface TabVisibilityListener {
        void onTabHidden();

        void onTabShown();
    }

    public interface TabFragmentListener {
        void onTabUnselected();

        void onTabSelected();
    }

    public interface OnTabChangeListener {
        void onTabUnselected();

        void onTabSelected();
    }

    public interface TabChangeListener {
        void onTabUnselected();

        void onTabSelected();
    }

    /**
     * Told the first time its tab is shown, and when its tab is selected again while current.
     */
    public interface TabPage {
        void onFirstShow();

        void refreshPage();
    }

    public interface TabCallback {
        void onTabSelected();

        void onTabReselected();
    }

    public interface OnTabChangedListener {
        void onTabSelected();

        void onTabReselected();
    }

    public interface OnFragmentSwitchListener {
        void onFragmentChanged();
    }

    /**
     * Told by the host after the current tab has changed.
     */
    public interface OnTabSwitchListener {
        void onTabSwitched(int index, String tag);
    }

    public static class TabInfo {
        public final String tag;
        public final View indicator;
        public final Class<? extends Fragment> fragmentClass;
        public final Bundle args;
        public Fragment fragment;
        public boolean shown;

        public TabInfo(String tag, View indicator, Class<? extends Fragment> fragmentClass, Bundle args) {
            this.tag = tag;
            this.indicator = indicator;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    public final List<TabInfo> tabs = new ArrayList<>();
    public FragmentManager fragmentManager;
    public int containerId;
    public TabInfo currentTab;
    public OnTabSwitchListener onTabSwitchListener;

    public FragmentTabHost(Context context) {
        this(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setup(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setOnTabSwitchListener(OnTabSwitchListener listener) {
        this.onTabSwitchListener = listener;
    }

    /**
     * Adds a tab. A fragment the FragmentManager restored under the tag is taken over and hidden,
     * so a recreated activity does not make a second copy.
     */
    public void addTab(String tag, View indicator, Class<? extends Fragment> fragmentClass, Bundle args) {
        TabInfo tab = new TabInfo(tag, indicator, fragmentClass, args);
        if (fragmentManager != null) {
            tab.fragment = fragmentManager.findFragmentByTag(tag);
            if (tab.fragment != null && !tab.fragment.isHidden()) {
                fragmentManager.beginTransaction().hide(tab.fragment).commitNowAllowingStateLoss();
            }
        }
        tabs.add(tab);
        indicator.setTag(tab);
        indicator.setOnClickListener(this);
        addView(indicator, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onClick(View v) {
        TabInfo tab = (TabInfo) v.getTag();
        setCurrentTabByTag(tab.tag);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public String getCurrentTabTag() {
        return currentTab != null ? currentTab.tag : null;
    }

    public int getCurrentTab() {
        return currentTab != null ? tabs.indexOf(currentTab) : -1;
    }

    public Fragment getCurrentFragment() {
        return currentTab != null ? currentTab.fragment : null;
    }

    public View getTabIndicator(String tag) {
        TabInfo tab = findTab(tag);
        return tab != null ? tab.indicator : null;
    }

    public TabInfo findTab(String tag) {
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tag)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Selects the tab with the tag; an unknown tag is ignored. Selecting the current tab again
     * only tells its fragment that it was reselected.
     */
    public void setCurrentTabByTag(String tag) {
        TabInfo newTab = findTab(tag);
        if (newTab == null || fragmentManager == null) {
            return;
        }
        if (newTab == currentTab) {
            dispatchReselected(newTab.fragment);
            return;
        }
        TabInfo oldTab = currentTab;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (oldTab != null && oldTab.fragment != null) {
            transaction.hide(oldTab.fragment);
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(getContext(), newTab.fragmentClass.getName(), newTab.args);
            transaction.add(containerId, newTab.fragment, newTab.tag);
        } else {
            transaction.show(newTab.fragment);
        }
        // Set before the commit: the new fragment resumes inside it and asks which tab is current.
        currentTab = newTab;
        transaction.commitNowAllowingStateLoss();
        for (TabInfo tab : tabs) {
            tab.indicator.setSelected(tab == newTab);
        }
        if (oldTab != null) {
            dispatchUnselected(oldTab.fragment);
        }
        dispatchSelected(newTab);
        if (onTabSwitchListener != null) {
            onTabSwitchListener.onTabSwitched(tabs.indexOf(newTab), newTab.tag);
        }
    }

    public void dispatchUnselected(Fragment fragment) {
        if (fragment instanceof TabVisibilityListener) {
            ((TabVisibilityListener) fragment).onTabHidden();
        }
        if (fragment instanceof TabFragmentListener) {
            ((TabFragmentListener) fragment).onTabUnselected();
        }
        if (fragment instanceof OnTabChangeListener) {
            ((OnTabChangeListener) fragment).onTabUnselected();
        }
        if (fragment instanceof TabChangeListener) {
            ((TabChangeListener) fragment).onTabUnselected();
        }
    }

    public void dispatchSelected(TabInfo tab) {
        Fragment fragment = tab.fragment;
        if (fragment instanceof TabVisibilityListener) {
            ((TabVisibilityListener) fragment).onTabShown();
        }
        if (fragment instanceof TabFragmentListener) {
            ((TabFragmentListener) fragment).onTabSelected();
        }
        if (fragment instanceof OnTabChangeListener) {
            ((OnTabChangeListener) fragment).onTabSelected();
        }
        if (fragment instanceof TabChangeListener) {
            ((TabChangeListener) fragment).onTabSelected();
        }
        if (fragment instanceof TabCallback) {
            ((TabCallback) fragment).onTabSelected();
        }
        if (fragment instanceof OnTabChangedListener) {
            ((OnTabChangedListener) fragment).onTabSelected();
        }
        if (fragment instanceof OnFragmentSwitchListener) {
            ((OnFragmentSwitchListener) fragment).onFragmentChanged();
        }
        if (fragment instanceof TabPage && !tab.shown) {
            ((TabPage) fragment).onFirstShow();
        }
        tab.shown = true;
    }

    public void dispatchReselected(Fragment fragment) {
        if (fragment instanceof TabCallback) {
            ((TabCallback) fragment).onTabReselected();
        }
        if (fragment instanceof OnTabChangedListener) {
            ((OnTabChangedListener) fragment).onTabReselected();
        }
        if (fragment instanceof TabPage) {
            ((TabPage) fragment).refreshPage();
        }
    }
}
