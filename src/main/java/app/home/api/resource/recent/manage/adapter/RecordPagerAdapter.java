/*
 * Supplies fragments and their tab titles to a ViewPager from two parallel lists. The page count
 * comes from titles, so fragments must hold at least as many entries as titles.
 */
package app.home.api.resource.recent.manage.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class RecordPagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;
    public List<String> titles;

    public RecordPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // With null titles the pager has no pages, so getItem and getPageTitle are never asked
        // for.
        if (titles == null) {
            return 0;
        }
        return titles.size();
    }

    @Override
    public Fragment getItem(int i) {
        // The same index i selects the title in getPageTitle, so the two lists must stay aligned.
        return fragments.get(i);
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
