package app.core.api.contentcenter.newspaper.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the newspaper tabs (all, area, hot): each tab is a fragment class made with its own
 * arguments, titled for the pager's title strip.
 */
public class NPTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * The number of newspaper tabs; the screen opens on the middle one.
     */
    public static final int PAGE_COUNT = 3;

    public final FragmentActivity activity;
    public final List<TabInfo> tabs = new ArrayList<>();

    public NPTabPagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    /**
     * Adds a tab showing fragmentClass with args, titled title.
     */
    public void addTab(Class<? extends Fragment> fragmentClass, Bundle args, String title) {
        tabs.add(new TabInfo(fragmentClass, args, title));
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tab = tabs.get(position);
        return Fragment.instantiate(activity, tab.fragmentClass.getName(), tab.args);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    public static class TabInfo {
        public final Class<? extends Fragment> fragmentClass;
        public final Bundle args;
        public final String title;

        public TabInfo(Class<? extends Fragment> fragmentClass, Bundle args, String title) {
            this.fragmentClass = fragmentClass;
            this.args = args;
            this.title = title;
        }
    }
}
