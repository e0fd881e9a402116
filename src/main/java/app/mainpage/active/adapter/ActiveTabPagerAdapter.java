/*
 * Pairs a list of fragments with a list of tabs by index for a ViewPager, keeping its own copies
 * of both so the caller's lists can change freely afterwards. updateTabs and clear rebuild the
 * copies and notify the pager. getItemPosition then reports any fragment no longer present as
 * POSITION_NONE so the pager drops it. The pager's setPrimaryItem callback records the fragment
 * currently shown.
 */
package app.mainpage.active.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;

import java.util.ArrayList;
import java.util.List;

public class ActiveTabPagerAdapter extends FragmentStatePagerAdapter {
    public List<MainActiveTab> tabs = new ArrayList<>();
    public List<Fragment> fragments = new ArrayList<>();
    public Fragment currentFragment;

    public ActiveTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void updateTabs(List<Fragment> fragments, List<MainActiveTab> tabs) {
        this.tabs.clear();
        this.fragments.clear();
        this.tabs.addAll(tabs);
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    public void clear() {
        this.tabs.clear();
        this.fragments.clear();
        notifyDataSetChanged();
    }

    public List<MainActiveTab> getTabs() {
        return tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null past either end rather than throwing.
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Compares by identity, so a fragment keeps a page only while the same instance is still
        // listed; replacing [A, B] with [B, C] moves B to 0 and gives A POSITION_NONE.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to two spaces when there are fewer tabs than fragments.
        return position >= 0 && position < tabs.size() ? tabs.get(position).getName() : "  ";
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Called by the pager whenever the shown page changes, so this tracks the visible
        // fragment.
        currentFragment = (Fragment) object;
    }
}
