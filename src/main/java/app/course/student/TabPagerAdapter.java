/*
 * Backs a tabbed pager with parallel lists of fragments and titles. Each mutator here changes both
 * lists together, so index i in one matches index i in the other. Rebuilding pages on change
 * depends on getItemPosition.
 */
package app.course.student;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends without notifying the pager, so the new tab appears only after notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clearFragments(){
        fragments.clear();
        titles.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes each notifyDataSetChanged rebuild every page, which is how clearing
        // and inserting tabs become visible.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * A position past the end is clamped to the size; for example, 9 on a three-item list inserts
     * at index 3. A negative position reaches List.add unchanged and throws.
     */
    public void addFragmentAt(int position, Fragment fragment, String title) {
        if(position>fragments.size()){
            position = fragments.size();
        }
        fragments.add(position,fragment);
        titles.add(position,title);
    }

    /**
     * Returns the first matching tab index, or -1 when no title matches.
     */
    public int indexOfTitle(String title) {
        return titles.indexOf(title);
    }
}
