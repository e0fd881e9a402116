/*
 * Channel bar that pairs a MagicIndicator with a ViewPager, with an optional "more" button, a
 * divider beside it and a bottom divider. The navigator's adapter reads the page count and titles
 * directly from whatever pager setupWithViewPager stored. pageChangeListener forwards the pager's
 * page events to the indicator, so the selected tab tracks swipes. setupWithViewPager does not
 * notify the adapter, so refresh is what rebuilds the tabs from the new pager or its changed
 * adapter. Tapping a tab selects its page, and a tap on "more" goes to the OnIndicatorCallback.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.util.tools.DensityUtil;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

@NBSInstrumented
public class MainPageIndicator extends FrameLayout implements View.OnClickListener {

    public MagicIndicator magicIndicator;
    public TextView tvMore;
    public ImageView ivDivider;
    public View bottomDivider;

    public ViewPager viewPager;

    public OnIndicatorCallback indicatorCallback;
    /**
     * Forwarding all three callbacks keeps the indicator's scroll offset, selection and scroll
     * state in step with the pager. The listener is kept in a field so the same instance can be
     * removed when another pager is attached.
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

    public MainPageIndicator(@NonNull Context context) {
        this(context, null);
    }

    public MainPageIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    private void initViews() {
        FrameLayout.inflate(getContext(), R.layout.view_main_page_indicator, this);
        magicIndicator = findViewById(R.id.indicator_channel);
        tvMore = findViewById(R.id.tv_more);
        ivDivider = findViewById(R.id.iv_divider);
        bottomDivider = findViewById(R.id.view_divider);

        // With adjust mode off, the tabs keep their natural widths instead of splitting the bar
        // evenly.
        CommonNavigator navigator = new CommonNavigator(getContext());
        // navigatorAdapter is a field initializer declared further down. It is already assigned
        // here because all field initializers run before the constructor body that calls
        // initViews.
        navigator.setAdapter(navigatorAdapter);
        navigator.setAdjustMode(false);
        navigator.setIndicatorOnTop(false);
        magicIndicator.setNavigator(navigator);
    }

    private void bindListeners() {
        tvMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.tv_more) {
            if (indicatorCallback != null) {
                indicatorCallback.onMoreClick(v);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Moves only the indicator's highlight; the pager's current page does not change.
     */
    public void setCurrentItem(int index) {
        magicIndicator.onPageSelected(index);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // Unregisters from the previous pager, so a pager that is replaced here no longer drives
        // this bar.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        this.viewPager = viewPager;
        // Passing a null pager throws NullPointerException here.
        this.viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public void refresh() {
        navigatorAdapter.notifyDataSetChanged();
    }

    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            // Zero tabs while no pager, or no pager adapter, is set.
            return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // The title is read fresh from the pager adapter each time a tab is built; a null
            // title becomes an empty label below.
            CharSequence pageTitle = viewPager == null || viewPager.getAdapter() == null ? "" : viewPager.getAdapter().getPageTitle(index);

            MainChannelTitleView channelTitleView = new MainChannelTitleView(context);
            channelTitleView.setTag(pageTitle);
            // Gray for unselected tabs and white for the selected one; these are set before the
            // navigator can call onSelected or onDeselected on the new tab.
            channelTitleView.setNormalColor(Color.parseColor("#999999"));
            channelTitleView.setSelectedColor(Color.parseColor("#FFFFFF"));
            channelTitleView.setTitle(pageTitle == null ? "" : pageTitle.toString());
            channelTitleView.setTitleBackground(R.drawable.selector_main_pager_title_bg);

            // index is captured for each tab, so a click jumps the pager to that tab's page.
            // viewPager is read at click time, so a click does nothing while no pager is set.
            channelTitleView.setOnClickListener(view -> {
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            });

            return channelTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Returning null means no underline or other indicator shape is supplied; selection
            // shows only through each tab's color and background.
            return null;
        }
    };

    public interface OnIndicatorCallback {
        void onMoreClick(View view);
    }

    public void setOnIndicatorCallback(OnIndicatorCallback indicatorCallback) {
        this.indicatorCallback = indicatorCallback;
    }

    /**
     * The 36dp right margin keeps the tabs clear of the more button in this frame. Hiding the
     * button sets the margin to 0, so the tabs can use the full width.
     */
    public void setShowMoreButton(boolean isShow) {
        tvMore.setVisibility(isShow ? VISIBLE : GONE);
        ivDivider.setVisibility(isShow ? VISIBLE : GONE);

        ViewGroup.LayoutParams layoutParams = magicIndicator.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = isShow ? DensityUtil.dp2px(getContext(), 36f) : 0;
        }
    }

    public void setShowBottomDivider(boolean isShow) {
        bottomDivider.setVisibility(isShow ? VISIBLE : GONE);
    }


    public void hide(boolean animate) {
        setVisibility(GONE);
    }

    public void show(boolean animate) {
        if (animate) {
            // The animation plays on this view as it becomes visible; with animate false, the bar
            // simply appears.
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_indicator_in));
        }
        setVisibility(VISIBLE);
    }
}
