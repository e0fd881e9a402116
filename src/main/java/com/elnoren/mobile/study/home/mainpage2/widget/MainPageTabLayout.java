/*
 * Top tab bar that draws one scaling title per ViewPager page under a 16dp blue line, and decides
 * whether the tabs spread across the full width. setupWithViewPager registers pageChangeListener
 * so swipes move the indicator, then rebuilds the tabs from the pager's adapter. Each size change
 * to a new width runs updateAdjustMode, which picks the mode from the page count. For four or more
 * pages, it compares the widest title measured at 17dp against an even share of the width, then
 * rebuilds the tabs so their padding matches the mode. Tabs are tagged "title_" plus their index,
 * so getTitleView can find one later.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.mobile.study.home.mainpage.view.ScalePagerTitleView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.base.util.DisplayUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class MainPageTabLayout extends LinearLayout {

    public ViewPager viewPager;

    public MagicIndicator magicIndicator;
    public CommonNavigator navigator;
    /**
     * Read by the adapter's getTitleView when it builds tabs: true spreads the tabs evenly with no
     * side padding, false keeps natural widths with 15dp on each side.
     */
    public boolean adjustMode = true;

    /**
     * Last width seen by onSizeChanged. It is 0 until the first layout, and while it is 0,
     * updateAdjustMode leaves the choice unchanged for four or more pages.
     */
    public int lastWidth;
    /**
     * Measures titles at 17dp, the same size set on each tab's text, so the widths compared in
     * updateAdjustMode match the drawn text size.
     */
    public TextPaint textPaint = new TextPaint();

    public static final String TITLE_TAG_PREFIX = "title_";

    /**
     * Kept in a field so setupWithViewPager can remove this same instance from a previous pager.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            magicIndicator.onPageSelected(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            magicIndicator.onPageScrollStateChanged(state);
        }
    };


    public MainPageTabLayout(Context context) {
        this(context, null);
    }

    public MainPageTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        textPaint.setTextSize(DisplayUtils.dp2px(getContext(), 17F));
        initIndicator();
    }

    private void initIndicator() {
        magicIndicator = new MagicIndicator(getContext());
        navigator = new CommonNavigator(getContext());
        navigator.setAdapter(navigatorAdapter);
        navigator.setAdjustMode(adjustMode);
        navigator.setIndicatorOnTop(true);
        magicIndicator.setNavigator(navigator);

        addView(magicIndicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A size change can keep the same width, for example when only the height changes;
        // returning here then avoids rebuilding every tab.
        if (lastWidth == getMeasuredWidth()) {
            return;
        }

        lastWidth = getMeasuredWidth();
        updateAdjustMode();
    }

    /**
     * Only the indicator moves; the pager stays on its current page.
     */
    public void setCurrentItem(int index) {
        magicIndicator.onPageSelected(index);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        // Rebuilds the tabs at once from the new pager's adapter, so they appear as soon as a
        // pager is attached.
        navigatorAdapter.notifyDataSetChanged();
    }

    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            CharSequence pageTitle = viewPager == null || viewPager.getAdapter() == null ? "" : viewPager.getAdapter().getPageTitle(index);

            ScalePagerTitleView colorTransitionPagerTitleView = new ScalePagerTitleView(context);
            // getTitleView below searches for this tag, so the prefix and index here must stay in
            // step with it.
            colorTransitionPagerTitleView.setTag(TITLE_TAG_PREFIX + index);
            colorTransitionPagerTitleView.setText(pageTitle);
            colorTransitionPagerTitleView.setGravity(Gravity.CENTER);
            colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);

            colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#999999"));
            colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#333333"));

            colorTransitionPagerTitleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Jumps without a smooth scroll. viewPager is read when the tab is clicked, so
                    // tabs follow a pager that is replaced later.
                    viewPager.setCurrentItem(index, false);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // In adjust mode the tabs share the width equally and need no padding; otherwise 15dp
            // on each side separates tabs sized to their text.
            int padding = DisplayUtils.dp2px(getContext(), adjustMode ? 0 : 15F);
            colorTransitionPagerTitleView.setPadding(padding, 0, padding, 0);
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // A single 16dp by 3dp line with 2dp rounded ends. MODE_EXACTLY keeps the line at that
            // fixed width under every tab, whatever the title length.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setRoundRadius(DisplayUtils.dp2px(context, 2F));
            indicator.setLineHeight(DisplayUtils.dp2px(context, 3F));
            indicator.setLineWidth(DisplayUtils.dp2px(context, 16F));
            return indicator;
        }
    };

    public View getTitleView(int index) {
        // Finds a tab by the tag set in the adapter's getTitleView; returns null when no tab with
        // that index has been built.
        return findViewWithTag(TITLE_TAG_PREFIX + index);
    }

    // Spreads the tabs over the full width only when every title fits its share
    public void updateAdjustMode() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter.getCount();
            // A single tab keeps its natural width instead of stretching across the bar.
            if (count == 1) {
                adjustMode = false;
            } else if (count == 2 || count == 3) {
                adjustMode = true;
            } else if (lastWidth > 0) {
                float max = 0;
                for (int i = 0; i < count; i++) {
                    CharSequence pageTitle = adapter.getPageTitle(i);
                    // A null title is measured as two spaces.
                    String titleText = pageTitle == null ? "  " : pageTitle.toString();
                    float width = textPaint.measureText(titleText);
                    if (width > max) {
                        max = width;
                    }
                }

                // Spreads the tabs only if the even share exceeds the widest title. Example: a
                // width of 1080 over 5 pages gives 216, so a widest title of 200 px spreads the
                // tabs, and one of 230 px does not.
                adjustMode = lastWidth * 1f / count > max;
            }
        }

        // Also runs when there is no pager or adapter, and then reapplies the current mode. The
        // notify call rebuilds the tabs so each one takes the padding for the chosen mode.
        navigator.setAdjustMode(adjustMode);
        navigatorAdapter.notifyDataSetChanged();
    }
}
