/*
 * Shows a horizontally scrolling image banner made of a RecyclerView, with a custom layout manager
 * and snap helper, plus an indicator row pinned to the bottom-right corner; the constructor builds
 * all of these. setImages hands the image list to the adapter and turns on circular mode only when
 * there are two or more pages. Auto-play posts a repeating runnable on a Handler. Attach and
 * detach, window visibility, touches, setImages and hide all start or stop it, and the autoPlaying
 * flag keeps the runnable from being posted twice. Page changes update the indicators, and adapter
 * item clicks go to an optional OnBannerClickListener.
 */
package com.elnoren.mobile.study.home.homepage.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.general.ui.module.feature.home.gallery.banner.BannerAdapter;
import app.general.ui.module.feature.home.gallery.banner.BannerImageLoader;
import app.general.ui.module.feature.home.gallery.banner.BannerSnapHelper;
import app.general.ui.module.feature.home.gallery.banner.ImageLoaderImpl;
import app.general.ui.module.feature.home.gallery.banner.SimpleOnPageChangeListener;
import app.util2.DensityUtils;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 上部Banner
 */
public class BannerView extends RelativeLayout implements BannerAdapter.PageSelectedListener {

    // 是否自动轮播
    public boolean autoPlay;
    /**
     * Set only by setImages, and true only for more than one image; it gates both startAutoPlay
     * and each tick of the runnable, so a single image never auto-scrolls.
     */
    public boolean hasMultiplePages;
    // 是否已经在自动轮播，对autoPlay的一层保护
    public boolean autoPlaying;
    // 自动轮播定时器
    public Handler handler = new Handler();
    // 自动轮播切换时间
    public long intervalTime = 3000L;

    // 图片轮播适配器
    public BannerAdapter adapter;
    // RecyclerView
    public RecyclerView recyclerView;
    // SnapHelper
    public BannerSnapHelper snapHelper;
    // LayoutManager
    public BannerLayoutManager layoutManager;
    // Indicators
    public BannerIndicators indicators;

    // Item点击监听器
    public OnBannerClickListener clickListener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here; the RecyclerView is added before the indicators, so
     * the indicators, as the later child, draw on top of the images.
     */
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initRecyclerView();
        initIndicators();
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(true);
        recyclerView.setHasFixedSize(true);
        snapHelper = new BannerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        layoutManager = new BannerLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        // 添加页面滑动监听器
        recyclerView.addOnScrollListener(scrollListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);

        adapter = new BannerAdapter(getContext());
        adapter.setImageLoader(new ImageLoaderImpl());
        // The adapter calls back into this view, and onItemClick below forwards item clicks.
        adapter.setPageSelectedListener(this);
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
    }

    private void initIndicators() {
        indicators = new BannerIndicators(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        // Margins are converted from dp to pixels so the indicators sit 15dp from the right and
        // 10dp from the bottom at any screen density.
        layoutParams.rightMargin = DensityUtils.dip2px(getContext(), 15f);
        layoutParams.bottomMargin = DensityUtils.dip2px(getContext(), 10f);
        indicators.setLayoutParams(layoutParams);
        addView(indicators);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Auto-play pauses while a finger is down and restarts on release or cancel; ACTION_MOVE
        // changes nothing. Because restarting posts a fresh delay, the next automatic advance
        // comes a full intervalTime after release. The event is always passed to super, so
        // dragging and clicks still work.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both count as not visible and stop the timer.
        if (visibility == VISIBLE) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    private synchronized void startAutoPlay() {
        // All three conditions are needed. Example: attaching posts the runnable and sets
        // autoPlaying, so a following VISIBLE callback skips the post and only one runnable is
        // ever queued.
        if (autoPlay && hasMultiplePages && !autoPlaying) {
            handler.postDelayed(autoPlayRunnable, intervalTime);
            autoPlaying = true;
        }
    }

    private synchronized void stopAutoPlay() {
        if (autoPlay || autoPlaying) {
            // The null token removes every pending callback and message on this handler, not only
            // autoPlayRunnable. The condition includes autoPlaying so that a timer started before
            // setAutoPlay(false) is still cancelled.
            handler.removeCallbacksAndMessages(null);
            autoPlaying = false;
        }
    }

    /**
     * 自动轮播定时任务
     */
    public Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // The flags are checked again because stopAutoPlay may have run since this was posted.
            // While both hold, the runnable reposts itself, so the loop continues until it is
            // stopped.
            if (autoPlaying && hasMultiplePages) {
                int position = layoutManager.getNextPosition();
                // A negative position means no next page; the scroll is skipped but the timer
                // keeps running.
                if (position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                handler.postDelayed(this, intervalTime);
            }
        }
    };

    public RecyclerView.OnScrollListener scrollListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // 滑动页面结束时更新Indicator状态
            if (indicators != null && indicators.isShowing() && position >= 0) {
                indicators.setSelectIndicator(position);
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }
    };

    /**
     * 是否自动轮播
     *
     * @param autoPlay boolean
     */
    public void setAutoPlay(boolean autoPlay) {
        // Only stores the flag; it neither starts nor stops playback, and takes effect at the next
        // start or stop call, such as attach, visibility, touch release or setImages.
        this.autoPlay = autoPlay;
    }

    /**
     * 设置ImageLoader
     *
     * @param imageLoader 图片加载器
     */
    public void setImageLoader(BannerImageLoader imageLoader) {
        // A null loader is ignored, leaving the loader already set, ImageLoaderImpl by default.
        if (imageLoader != null) {
            adapter.setImageLoader(imageLoader);
        }
    }

    /**
     * 设置Indicator宽度
     *
     * @param indicatorWidth float
     */
    public void setIndicatorWidth(float indicatorWidth) {
        indicators.setIndicatorWidth(indicatorWidth);
    }

    /**
     * 设置Indicator高度
     *
     * @param indicatorHeight float
     */
    public void setIndicatorHeight(float indicatorHeight) {
        indicators.setIndicatorHeight(indicatorHeight);
    }

    /**
     * 设置Indicator间距
     *
     * @param indicatorMargin float
     */
    public void setIndicatorMargin(float indicatorMargin) {
        indicators.setIndicatorMargin(indicatorMargin);
    }

    /**
     * 设置指示器选中颜色
     *
     * @param selectedColor 选中颜色
     */
    public void setIndicatorSelectedColor(String selectedColor) {
        indicators.setSelectedColor(selectedColor);
    }

    /**
     * 设置指示器未被选中颜色
     *
     * @param normalColor 未选中颜色
     */
    public void setIndicatorNormalColor(String normalColor) {
        indicators.setNormalColor(normalColor);
    }

    /**
     * 设置轮播间隔时间
     *
     * @param intervalTime 时间单位：毫秒
     */
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * 设置图片网址并显示
     *
     * @param images List<String>
     */
    public void setImages(List<String> images) {
        // The timer stops first so it cannot tick against the old layout, and circular mode is set
        // before the data. Example: 1 image turns circular mode off and startAutoPlay does
        // nothing; 3 images turn it on and start the timer if autoPlay is set. A null list counts
        // as 0 pages but is still passed to the adapter.
        setVisibility(VISIBLE);
        stopAutoPlay();
        int pageCount = images == null ? 0 : images.size();
        hasMultiplePages = pageCount > 1;
        indicators.setIndicatorCount(pageCount);
        layoutManager.setCircular(pageCount > 1);
        snapHelper.setCircular(pageCount > 1);
        adapter.setData(images);
        startAutoPlay();
    }

    /**
     * 隐藏轮播图
     */
    public void hide() {
        // The images stay in the adapter; a later setImages makes the banner visible again.
        setVisibility(GONE);
        stopAutoPlay();
    }

    /**
     * 设置轮播图片的点击监听器
     *
     * @param listener OnBannerClickListener
     */
    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onItemClick(int position) {
        // 图片被点击，返回位置
        if (clickListener != null) {
            // Reports the position given by the adapter; without a listener the click is dropped.
            clickListener.onBannerClick(position);
        }
    }

    /**
     * 轮播图图片点击监听器
     */
    public interface OnBannerClickListener {
        /**
         * Banner图片被点击回调
         *
         * @param position 图片位置
         */
        void onBannerClick(int position);
    }
}
