/*
 * Builds the home page header from a layout resource: a search entry, three shortcut entries and
 * an auto-playing image banner, and forwards their taps to one HomeHeaderClickListener. The
 * constructor inflates the layout, looks up the child views, configures the banner and only then
 * registers itself as click listener, so every view field is set before any tap can arrive.
 * Callers push content in through setBanners and setSearchVisible. Taps that arrive while no
 * listener is set are dropped.
 */
package com.elnoren.mobile.study.home.homepage.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import shared.core.mobile.study.home.homepage.ui.banner.ImageLoaderImpl;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.config.bean.BannerBean;
import com.elnoren.mobile.study.home.homepage.ui.banner.BannerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class HomePageHeader extends LinearLayout implements View.OnClickListener, BannerView.OnBannerClickListener {

    /**
     * Callbacks the host implements. The four entry callbacks come from onClick, matched by view
     * id, and onBannerPageSelected comes from onBannerClick with the banner's position.
     */
    public interface HomeHeaderClickListener {
        void onSearchClick();

        void onCourseClick();

        void onResourceClick();

        void onMicroAppClick();

        void onBannerPageSelected(int position);
    }

    public RelativeLayout searchLayout;
    public RelativeLayout courseLayout;
    public RelativeLayout resourceLayout;
    public RelativeLayout microAppLayout;
    public BannerView bannerView;

    public HomeHeaderClickListener clickListener;

    public HomePageHeader(Context context) {
        this(context, null);
    }

    public HomePageHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so every construction path inflates the layout and
     * wires the listeners. Vertical orientation stacks the inflated children top to bottom.
     */
    public HomePageHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_home_page_header, this);
        initViews();
        bindClickListeners();
    }

    /**
     * The casts assume the inflated layout holds these ids with these view types. A mismatch
     * throws ClassCastException during construction, and a missing id leaves a null field that
     * fails in initBanner or bindClickListeners.
     */
    private void initViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        courseLayout = (RelativeLayout) findViewById(R.id.rl_course);
        resourceLayout = (RelativeLayout) findViewById(R.id.rl_resource);
        microAppLayout = (RelativeLayout) findViewById(R.id.rl_micro_app);
        bannerView = (BannerView) findViewById(R.id.view_banner);
        initBanner();
    }

    /**
     * Indicator dots are 5 by 5 with a margin of 8 between them. With auto play on, the banner
     * advances every 4000 ms, that is every four seconds.
     */
    private void initBanner() {
        bannerView.setIndicatorNormalColor("#FFFFFF");
        bannerView.setIndicatorSelectedColor("#3D97D6");
        bannerView.setIndicatorWidth(5f);
        bannerView.setIndicatorHeight(5f);
        bannerView.setIndicatorMargin(8f);
        bannerView.setIntervalTime(4000L);
        bannerView.setImageLoader(new ImageLoaderImpl());
        bannerView.setAutoPlay(true);
        bannerView.setOnBannerClickListener(this);
    }

    private void bindClickListeners() {
        searchLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        resourceLayout.setOnClickListener(this);
        microAppLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls are paired, which is why the early return also
        // calls exit before leaving.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (clickListener == null) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // A view with none of the four ids falls through the chain untouched but still reaches the
        // exit call below.
        int id = v.getId();
        if (id == R.id.rl_search) {
            clickListener.onSearchClick();
        } else if (id == R.id.rl_course) {
            clickListener.onCourseClick();
        } else if (id == R.id.rl_resource) {
            clickListener.onResourceClick();
        } else if (id == R.id.rl_micro_app) {
            clickListener.onMicroAppClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onBannerClick(int position) {
        // The banner position is passed on unchanged. A tap with no listener set is ignored.
        if (clickListener != null) {
            clickListener.onBannerPageSelected(position);
        }
    }

    public void setOnHomeHeaderClickListener(HomeHeaderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSearchVisible(boolean visible) {
        searchLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A null or empty list hides the banner. Otherwise only each bean's image url reaches the
     * banner, in list order; for example, three beans give a three-image banner.
     */
    public void setBanners(List<BannerBean> banners) {
        if (banners == null || banners.isEmpty()) {
            bannerView.hide();
        } else {
            List<String> urls = new ArrayList<>();
            for (BannerBean banner : banners) {
                urls.add(banner.getImgUrl());
            }
            bannerView.setImages(urls);
        }
    }
}
