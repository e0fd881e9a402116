/*
 * Pages channel fragments in a ViewPager. It keeps a fragment list and a channel list that line up
 * by index: getCount and getItem read the fragments, while getPageTitle and findFragment read the
 * channels. update and clear replace both lists and call notifyDataSetChanged, and getItemPosition
 * decides which existing pages survive.
 */
package app.mainpage.tabs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<ChannelItem> channels = new ArrayList<>();


    public ChannelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies both lists into this adapter's own lists, so later changes to the caller's lists do
     * not affect the pager. The two lists must have matching order and length.
     */
    public void update(List<Fragment> fragments, List<ChannelItem> channels) {
        this.fragments.clear(); this.channels.clear();
        this.fragments.addAll(fragments); this.channels.addAll(channels);
        notifyDataSetChanged();
    }

    public void clear() {
        this.fragments.clear(); this.channels.clear();
        notifyDataSetChanged();
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= 0 && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // -2 is PagerAdapter.POSITION_NONE. A fragment that is no longer in the list, compared by
        // identity, is removed after notifyDataSetChanged, while kept fragments report their new
        // index.
        int position = -2;
        for (int index = 0; index < fragments.size(); index++) {
            if (fragments.get(index) == object) {
                position = index;
                break;
            }
        }
        return position;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions and null items give an empty title rather than throwing.
        String title = "";
        if (position >= 0 && position < channels.size()) {
            ChannelItem item = channels.get(position);
            if (item != null) {
                title = item.getChannel();
            }
        }
        return title;
    }

    /**
     * 根据item获取fragment
     */
    public Fragment findFragment(ChannelItem item) {
        if (item != null) {
            int index = -1;
            // The loop does not break, so with duplicate ids the last match wins. getItem returns
            // null if that index has no fragment.
            for (int i = 0; i < channels.size(); i++) {
                if (item.getId() == channels.get(i).getId()) {
                    index = i;
                }
            }
            if (index != -1) {
                return getItem(index);
            }
        }
        return null;
    }
}
