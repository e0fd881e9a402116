/*
 * Feeds card pages and titles to a view pager from two lists that the setters store by reference,
 * not by copy. getItemPosition always answers POSITION_NONE, so every notifyDataSetChanged, such
 * as the one in clearAll, makes the pager drop and rebuild all pages.
 */
package chapter.detail.card;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class CardPagerAdapter extends FragmentStatePagerAdapter {

    public List<Fragment> fragments;
    public List<String> titles;

    public CardPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    /**
     * Clears the stored lists in place, so the caller's own lists are emptied too; the refresh
     * then leaves zero pages.
     */
    public void clearAll() {
        if (fragments != null) {
            fragments.clear();
        }
        if (titles != null) {
            titles.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Before the state adapter removes the page, a wrapper's inner card is taken out of the
        // wrapper's child manager.
        Fragment f = (Fragment) object;
        if (f instanceof CardWrapperFragment) {
            ((CardWrapperFragment) f).removeCardFragment();
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages; getItem has no such guard, so the list must be set
        // before the pager asks for items.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or empty titles list gives every page an empty title; a non-empty list must
        // hold an entry at each position asked for.
        if (titles == null || titles.isEmpty()) {
            return "";
        }
        return titles.get(position);
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
