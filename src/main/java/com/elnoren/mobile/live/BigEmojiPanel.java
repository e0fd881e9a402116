/*
 * Emoji picker view that splits the full emoji list into pages of ten, shows each page as a grid
 * inside a ViewPager and reports taps to a listener. Construction inflates the layout and builds
 * every page up front. The indicator dots follow the pager and are hidden when there is only one
 * page. The pager adapter shows the prebuilt page views rather than creating them on demand.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.viewpagerindicator.CirclePageIndicator;

import app.swipeback.view.ViewUtils;
import app.core.mobile.live.EmojiGridAdapter;
import app.live.push.DanmakuTextUtils;

import java.util.ArrayList;
import java.util.List;

public class BigEmojiPanel extends RelativeLayout {
    /**
     * Callback for a tapped emoji. It may be null, in which case taps are ignored.
     */
    public interface ItemClickListener {
        void onEmojiSelected(DanmakuTextUtils.Emoji emoji);
    }

    public CirclePageIndicator indicator;
    public ItemClickListener itemClickListener;
    public List<DanmakuTextUtils.Emoji> emojis;
    /**
     * Holds one inflated grid view per page, in page order, and the pager adapter indexes into it
     * by position.
     */
    public List<View> pageViews;
    public ViewPager viewPager;

    public BigEmojiPanel(Context context) {
        this(context, null);
    }

    /**
     * The listener is read at tap time, so it can be set after the pages are built.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public BigEmojiPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor chains here, so the pages exist as soon as the view is created.
     */
    public BigEmojiPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_big_smile, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator) findViewById(R.id.vIndicator);
        emojis = DanmakuTextUtils.getEmojis();

        setupPages();
    }

    private void setupPages() {
        pageViews = new ArrayList<>();
        final int GRID_NUM = 10;
        // Ceiling division: 23 emojis give 22/10+1 = 3 pages and 20 give 2. An empty list gives
        // -1/10+1 = 1 page with an empty grid, since Java integer division truncates toward zero.
        int count = ((emojis.size() - 1) / GRID_NUM) + 1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            // Inflated with no parent because the pager adapter attaches it later.
            View emojiView = inflater.inflate(R.layout.fra_elnoren_smile_sub, null);
            GridView emojiList = (GridView) ViewUtils.findView(emojiView, R.id.gv_smile);
            // Page i covers indices from i*10 up to min(size, (i+1)*10). For example, page 2 of 23
            // emojis holds items 20 to 22, as a subList view over emojis.
            emojiList.setAdapter(new EmojiGridAdapter(getContext(), emojis.subList(i * GRID_NUM, Math.min(emojis.size(), (i + 1) * GRID_NUM))));
            emojiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Instrumentation enter and exit hooks wrap the handler body and must stay
                    // paired.
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // The item comes from this page's own adapter, so the position is local to the
                    // page.
                    DanmakuTextUtils.Emoji item = (DanmakuTextUtils.Emoji) parent.getItemAtPosition(position);
                    if (item != null && itemClickListener != null) {
                        itemClickListener.onEmojiSelected(item);
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(emojiView);
        }
        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        if (count == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page views themselves are used as the pager's item keys.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            // The prebuilt page is attached here. destroyItem only detaches it and leaves it in
            // pageViews for reuse.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = pageViews.get(position);
            container.removeView(view);
        }
    }
}
