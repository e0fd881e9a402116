/*
 * Keeps the home page tab configuration and display mode in static state shared by the whole
 * process. The default config sets show flags and turns them into seven tabs in a fixed order;
 * getConfig rebuilds a missing or empty tab list and hides the huodong tab in place on every read.
 * compareConfigs classifies an incoming config against the current one by tab keys and names.
 * setCurrentMode notifies one listener, which registerListener attaches to a lifecycle owner and
 * clears when that owner is destroyed. Tab names come from string resources through
 * AppLifecycleManager's application, and this also happens while the class initializes.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.StringRes;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;

import app.base.lifecycle.AppLifecycleManager;

import java.util.ArrayList;
import java.util.List;

public class MainPageConfigManager {

    /**
     * Results of compareConfigs, from no change, to renamed tabs only, to changed tab set or
     * order.
     */
    public static final int RESULT_NONE = 0x100;
    public static final int RESULT_TABS_CHANGED = 0x101;
    public static final int RESULT_NAMES_CHANGED = 0x102;

    /**
     * Only this display value counts as shown; any other value counts as hidden.
     */
    public static final int DISPLAY_ON = 1;
    /**
     * A single slot: a later registration replaces the earlier listener.
     */
    public static OnModeChangeListener listener;
    public static MainPageConfig config = createDefaultConfig();
    public static final int MODE_DEFAULT = 0x2;
    public static final int MODE_ALT = 0x3;
    public static int currentMode = MODE_DEFAULT;

    public static OnModeChangeListener setListener(OnModeChangeListener listener) {
        MainPageConfigManager.listener = listener;
        return listener;
    }

    /**
     * Changes the shared config in place, so any config given to setConfig also has its huodong
     * tab set to display 0 the first time it is read.
     */
    public static MainPageConfig getConfig() {
        if (config == null) {
            config = createDefaultConfig();
        }
        if (config.list == null || config.list.isEmpty()) {
            config.list = buildTabs(config);
        }
        hideActiveTabs(config);
        return config;
    }

    public static int getCurrentMode() {
        return currentMode;
    }

    /**
     * A null argument falls back to the default; a config with no tab list is repaired lazily by
     * getConfig.
     */
    public static void setConfig(MainPageConfig mainPageConfig) {
        if (mainPageConfig != null) {
            config = mainPageConfig;
        } else {
            config = createDefaultConfig();
        }
    }

    /**
     * Restores the default mode and config without notifying or clearing the listener.
     */
    public static void reset() {
        currentMode = MODE_DEFAULT;
        config = createDefaultConfig();
    }

    public static boolean isChangyongTab(MainPageTab tab) {
        return tab != null && "showHp_changyong".equals(tab.getKey());
    }

    public static boolean isZhishipinTab(MainPageTab tab) {
        return tab != null && "showHp_zhishipin".equals(tab.getKey());
    }

    public static String getResString(@StringRes int id) {
        return AppLifecycleManager.getInstance().getApplication().getString(id);
    }

    /**
     * The listener is called only when the mode actually changes, with the new mode.
     */
    public static void setCurrentMode(int mode) {
        if (mode != currentMode) {
            currentMode = mode;
            if (listener != null) {
                listener.onModeChanged(currentMode);
            }
        }
    }

    /**
     * The same-listener check comes before the observer is added, so registering the current
     * listener again from another owner ties it to no new lifecycle.
     */
    public static void registerListener(LifecycleOwner o, OnModeChangeListener listener) {
        if (o == null || o.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (MainPageConfigManager.listener == listener) {
            return;
        }
        o.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    owner.getLifecycle().removeObserver(this);
                    // Cleared only if still the same listener, so a newer registration from
                    // another owner is kept.
                    if (MainPageConfigManager.listener == listener) {
                        setListener(null);
                    }
                }
            }
        });
        MainPageConfigManager.listener = listener;
    }

    /**
     * Compares position by position, counting displayed tabs plus the micro-service tab whatever
     * its display value. With shown keys A,B on both sides but a renamed B the result is
     * RESULT_NAMES_CHANGED; a list size difference is RESULT_TABS_CHANGED even if the extra tab is
     * hidden. getConfig hides the old huodong tab first, so a displayed huodong tab in newConfig
     * shows up as changed tabs.
     */
    public static int compareConfigs(MainPageConfig newConfig) {
        int result = RESULT_NONE;
        MainPageConfig oldConfig = getConfig();
        if (oldConfig == null) {
            return result;
        }
        if (newConfig == null) {
            result = RESULT_TABS_CHANGED;
            return result;
        }
        List<MainPageTab> oldList = oldConfig.list;
        List<MainPageTab> newList = newConfig.list;
        if (oldList == null || newList == null) {
            result = RESULT_TABS_CHANGED;
            return result;
        }
        if (oldList.size() != newList.size()) {
            result = RESULT_TABS_CHANGED;
            return result;
        }
        StringBuilder oldKeys = new StringBuilder();
        StringBuilder oldNames = new StringBuilder();
        StringBuilder newKeys = new StringBuilder();
        StringBuilder newNames = new StringBuilder();
        for (int i = 0; i < oldList.size(); i++) {
            MainPageTab oldItem = oldList.get(i);
            if (oldItem.getDisplay() == DISPLAY_ON || isMicroServiceTab(oldItem)) {
                oldKeys.append(oldItem.getKey());
                oldNames.append(oldItem.getName());
            }
            MainPageTab newItem = newList.get(i);
            if (newItem.getDisplay() == DISPLAY_ON || isMicroServiceTab(newItem)) {
                newKeys.append(newItem.getKey());
                newNames.append(newItem.getName());
            }
        }
        if (!oldKeys.toString().equals(newKeys.toString())) {
            result = RESULT_TABS_CHANGED;
            return result;
        }
        if (!oldNames.toString().equals(newNames.toString())) {
            result = RESULT_NAMES_CHANGED;
            return result;
        }

        return RESULT_NONE;
    }

    /**
     * Defaults to MODE_ALT, with the micro-service and huodong tabs hidden (0) and every other tab
     * shown (1).
     */
    public static MainPageConfig createDefaultConfig() {
        MainPageConfig config = new MainPageConfig();
        config.showHp_model = MODE_ALT;
        config.showHp_changyong = 1;
        config.showHp_weidushu = 1;
        config.showHp_guanzhu = 1;
        config.showHp_zhishipin = 1;
        config.showHp_zhizhen = 1;
        config.showMicroServiceHp = 0;
        config.showHp_faxian = 1;
        config.showHp_huodong = 0;
        config.list = buildTabs(config);
        return config;
    }

    public static boolean isMicroServiceTab(MainPageTab tab) {
        return tab != null && "showMicroServiceHp".equals(tab.getKey());
    }

    /**
     * Order is fixed, and compareConfigs matches tabs by index, so reordering here changes its
     * results.
     */
    public static List<MainPageTab> buildTabs(MainPageConfig config) {
        List<MainPageTab> tabs = new ArrayList<>();
        tabs.add(createChangyongTab(config.showHp_changyong));
        tabs.add(createFaxianTab(config.showHp_faxian));
        tabs.add(createMicroServiceTab(config.showMicroServiceHp));

        tabs.add(createGuanzhuTab(config.showHp_guanzhu));
        tabs.add(createHuodongTab(config.showHp_huodong));
        tabs.add(createWeidushuTab(config.showHp_weidushu));
        tabs.add(createZhishipinTab(config.showHp_zhishipin));

        return tabs;
    }

    public static boolean isWeidushuTab(MainPageTab tab) {
        return tab != null && "showHp_weidushu".equals(tab.getKey());
    }

    public static MainPageTab createWeidushuTab(int display) {
        return new MainPageTab("showHp_weidushu", getResString(R.string.string_home_tab_micro_read), display);
    }

    public static boolean isGuanzhuTab(MainPageTab tab) {
        return tab != null && "showHp_guanzhu".equals(tab.getKey());
    }

    /**
     * Sets display to 0 on every huodong tab in the list; a null or empty list is left alone.
     */
    public static void hideActiveTabs(MainPageConfig config) {

        if (config != null && config.list != null && !config.list.isEmpty()) {
            for (MainPageTab tab : config.list) {
                if (isHuodongTab(tab)) {
                    tab.setDisplay(0);
                }
            }
        }

    }

    public static MainPageTab createGuanzhuTab(int display) {
        return new MainPageTab("showHp_guanzhu", getResString(R.string.string_home_tab_attention), display);
    }

    public static boolean isHuodongTab(MainPageTab tab) {
        return tab != null && "showHp_huodong".equals(tab.getKey());
    }

    public static boolean isFaxianTab(MainPageTab tab) {
        return tab != null && "showHp_faxian".equals(tab.getKey());
    }

    public static MainPageTab createHuodongTab(int display) {
        return new MainPageTab("showHp_huodong", getResString(R.string.string_home_tab_active), display);
    }

    public static MainPageTab createFaxianTab(int display) {
        return new MainPageTab("showHp_faxian", getResString(R.string.string_home_tab_find), display);
    }

    /**
     * The micro-service and huodong tabs do not count. A null config or list returns true. The
     * loop runs over a copy of the shared list.
     */
    public static boolean hasVisibleTab() {
        MainPageConfig config = getConfig();
        if (config == null || config.list == null) {
            return true;
        }
        List<MainPageTab> copy = new ArrayList<>(config.list);
        for (MainPageTab tab : copy) {
            if (!isMicroServiceTab(tab) && !isHuodongTab(tab) && tab.getDisplay() == DISPLAY_ON) {
                return true;
            }
        }

        return false;
    }

    public static MainPageTab createMicroServiceTab(int display) {
        return new MainPageTab("showMicroServiceHp", getResString(R.string.string_home_tab_main), display);
    }

    public static MainPageTab createZhishipinTab(int display) {
        return new MainPageTab("showHp_zhishipin", getResString(R.string.string_home_tab_zhi_video), display);
    }

    public static MainPageTab createChangyongTab(int display) {
        return new MainPageTab("showHp_changyong", getResString(R.string.string_home_tab_record), display);
    }

    public interface OnModeChangeListener {

        void onModeChanged(int newMode);
    }
}
