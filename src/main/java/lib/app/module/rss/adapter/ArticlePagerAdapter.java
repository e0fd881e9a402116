package lib.app.module.rss.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.ui.NewRssArticleFragment;
import com.elnoren.mobile.rss.ui.RssArticleFragment;

import java.util.List;

/**
 * One article page per item. Mode 1 shows the articles in the current reader, any other mode in
 * the older one.
 */
public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    private final List<RssChannelItemInfo> items;
    private final Context context;
    private int mode;

    public ArticlePagerAdapter(FragmentManager fm, List<RssChannelItemInfo> items, Context context) {
        super(fm);
        this.items = items;
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void addItem(RssChannelItemInfo item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        RssChannelItemInfo item = items.get(position);
        if (mode == 1) {
            return NewRssArticleFragment.newInstance(item.getId(), position, item, null);
        }
        return RssArticleFragment.newInstance(item.getChnlUuid(), position, item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Only clear makes the shown pages stale; appended items keep the pages in place.
     */
    @Override
    public int getItemPosition(Object object) {
        return items.isEmpty() ? POSITION_NONE : POSITION_UNCHANGED;
    }
}
