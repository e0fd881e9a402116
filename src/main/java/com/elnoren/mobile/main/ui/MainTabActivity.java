package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.FragmentTabHost;

import org.greenrobot.eventbus.EventBus;

import app.attachment.convert.GroupHubFragment;
import app.base.BackHandler;
import app.base.lifecycle.BaseActivity;
import app.home.mainpage.MainPageHostFragment;
import app.launch.MineParentFragment;
import app.main.event.MainTabChangeEvent;
import chat.conversation.ui.ConversationListFragment;
import note.detail.NoteParentFragment;

/**
 * The main screen: home, messages, groups, notes and mine, one tab each. The current tab is kept
 * across recreation; the extra switchToMineTab opens the mine tab.
 */
public class MainTabActivity extends BaseActivity implements FragmentTabHost.OnTabSwitchListener {
    public static final String TAB_HOME = "tabHome";
    public static final String TAB_MESSAGE = "tabMessage";
    public static final String TAB_GROUP = "tabGroup";
    public static final String TAB_NOTE = "tabNote";
    public static final String TAB_MINE = "tabMine";
    public static final String EXTRA_SWITCH_TO_MINE_TAB = "switchToMineTab";
    public static final String STATE_CURRENT_TAB = "currentTab";

    /**
     * True from onCreate until onDestroy of a main tab screen.
     */
    public static boolean mainTabActive;

    public FragmentTabHost tabHost;
    public int statusBarColor = Color.WHITE;

    public static boolean isMainTabActive() {
        return mainTabActive;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        mainTabActive = true;
        tabHost = findViewById(R.id.main_tab_host);
        tabHost.setup(getSupportFragmentManager(), R.id.main_tab_content);
        addTab(TAB_HOME, R.string.main_tab_home, MainPageHostFragment.class);
        addTab(TAB_MESSAGE, R.string.main_tab_message, ConversationListFragment.class);
        addTab(TAB_GROUP, R.string.main_tab_group, GroupHubFragment.class);
        addTab(TAB_NOTE, R.string.main_tab_note, NoteParentFragment.class);
        addTab(TAB_MINE, R.string.main_tab_mine, MineParentFragment.class);
        tabHost.setOnTabSwitchListener(this);

        String tag = savedInstanceState != null ? savedInstanceState.getString(STATE_CURRENT_TAB) : null;
        if (tag == null) {
            tag = MainTabChangeManager.getInstance().currentTab;
        }
        if (getIntent().getBooleanExtra(EXTRA_SWITCH_TO_MINE_TAB, false)) {
            tag = TAB_MINE;
        }
        tabHost.setCurrentTabByTag(tabHost.findTab(tag) != null ? tag : TAB_HOME);
    }

    public void addTab(String tag, int labelResId, Class<? extends Fragment> fragmentClass) {
        TextView indicator = new TextView(this);
        indicator.setGravity(Gravity.CENTER);
        indicator.setText(labelResId);
        indicator.setTextColor(getResources().getColor(R.color.main_tab_text));
        tabHost.addTab(tag, indicator, fragmentClass, null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra(EXTRA_SWITCH_TO_MINE_TAB, false)) {
            tabHost.setCurrentTabByTag(TAB_MINE);
        }
    }

    /**
     * Keeps the tab manager and the web pages listening on the EventBus up to date.
     */
    @Override
    public void onTabSwitched(int index, String tag) {
        for (int i = 0; i < tabHost.getTabCount(); i++) {
            TextView indicator = (TextView) tabHost.tabs.get(i).indicator;
            indicator.setTextColor(getResources().getColor(i == index ? R.color.main_tab_text_selected : R.color.main_tab_text));
        }
        MainTabChangeManager.getInstance().setCurrentTab(tag);
        EventBus.getDefault().post(new MainTabChangeEvent(index, tag));
    }

    public String getCurrentTabTag() {
        return tabHost != null ? tabHost.getCurrentTabTag() : null;
    }

    /**
     * Used by a tab page whose toolbar color changes, so the status bar matches it.
     */
    public void updateStatusBarColor(int color) {
        statusBarColor = color;
        setStatusBarColor();
    }

    @Override
    public int getBaseStatusBarColor() {
        return statusBarColor;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CURRENT_TAB, getCurrentTabTag());
    }

    /**
     * The current tab's page handles back first (its own back stack); otherwise the app goes to
     * the background instead of closing the main screen.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = tabHost != null ? tabHost.getCurrentFragment() : null;
        if (fragment instanceof BackHandler && ((BackHandler) fragment).onBackPressed()) {
            return;
        }
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainTabActive = false;
    }
}
