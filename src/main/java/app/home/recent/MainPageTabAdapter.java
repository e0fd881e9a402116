/*
 * Pager adapter that pairs lazily loading fragments with a parallel list of tab descriptors, where
 * index i in one list matches index i in the other. setData replaces both lists together. clearAll
 * first tells added fragments they are invisible, then empties both lists. Page count follows the
 * fragment list, while titles and tab lookups read the tab list and fall back when a position is
 * out of range.
 */
package app.home.recent;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;

import app.home.recommend.LazyLoadFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPageTabAdapter extends FragmentStatePagerAdapter {

    public List<LazyLoadFragment> fragments = new ArrayList<>();
    public List<MainPageTab> tabs = new ArrayList<>();

    public MainPageTabAdapter(FragmentManager fm) {
        super(fm);
    }

    public MainPageTab getTab(int position) {
        if (tabs != null && position >= 0 && position < tabs.size()) {
            return tabs.get(position);
        }
        return null;
    }

    /**
     * Errors from onInvisible are printed and ignored, so the lists are still cleared and the
     * pager notified.
     */
    public void clearAll() {
        try {
            for (LazyLoadFragment item : fragments) {
                if (item != null && item.isAdded()) {
                    item.onInvisible();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        fragments.clear();
        tabs.clear();
        notifyDataSetChanged();
    }

    public boolean hasFragments() {
        return fragments != null && !fragments.isEmpty();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= 0 && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    /**
     * Returns the current index for a fragment still in the list and POSITION_NONE for a removed
     * one, which makes the pager destroy that page. This is what lets notifyDataSetChanged swap
     * pages after setData or clearAll. Matching is by identity, not equals.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Blank placeholder title used when the position has no tab.
        String title = "  ";
        if (tabs != null && position >= 0 && position < tabs.size()) {
            title = tabs.get(position).getName();
        }
        return title;
    }

    public void setData(List<LazyLoadFragment> fragments, List<MainPageTab> tabs) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        this.tabs.clear();
        this.tabs.addAll(tabs);
        notifyDataSetChanged();
    }

    /**
     * Copies the name and default-selected flag onto existing tabs with the same key. Tabs are
     * never added or removed, and no change notification is sent here; a null or empty list is
     * ignored.
     */
    public void updateTabs(List<MainPageTab> newTabs) {
        if (newTabs == null || newTabs.isEmpty()) {
            return;
        }
        for (MainPageTab mainPageTab : tabs) {
            for (MainPageTab newTab : newTabs) {
                if (mainPageTab.getKey().equals(newTab.getKey())) {
                    mainPageTab.setName(newTab.getName());
                    mainPageTab.setDefaultSelected(newTab.isDefaultSelected());
                }
            }
        }
    }

}
