/*
 * Adds a scroll-driven load-more trigger to the swipe recycler view. A scroll listener tracks the
 * scroll state and, for linear layouts, watches the last visible position. Once the last item has
 * been off-screen during a scroll (loadPending) and then comes into view during a drag or fling,
 * dispatchLoadMore marks loading, shows the load-more view and calls the listener. Callers end a
 * load with setLoadComplete, which also disables the trigger, and turn it back on with
 * prepareLoadMore or resetLoadMore.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;

import com.elnoren.mobile.app.LoadMoreFooter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * 封装了scroll listtener的SwipeRecyclerView
 */
public class MainSwipeRecyclerView extends SwipeRecyclerView {
    /**
     * Written by the scroll listener; onScrolled dispatches a load only while this is dragging or
     * settling, so scrolls caused by layout alone do not start one.
     */
    public int listScrollState = RecyclerView.SCROLL_STATE_IDLE;//滚动状态
    public boolean loadMoreEnabled;//是否启用加载更多
    public boolean loading;//是否正处于加载状态
    /**
     * Set only after a scroll in which the last item was still off-screen, so a list whose items
     * all fit on screen never triggers a load by itself.
     */
    public boolean loadPending;//是否等待加载
    public LoadMoreListener loadMoreListener;//加载更多监听
    public LoadMoreView loadMoreView;

    public MainSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public MainSwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainSwipeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }

    private void initScrollListener() {
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                listScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

                RecyclerView.LayoutManager lm = getLayoutManager();
                // GridLayoutManager extends LinearLayoutManager and passes this check; any other
                // layout manager gets no load-more.
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager llm = (LinearLayoutManager) lm;
                int totalItemCount = lm.getItemCount();
                if (totalItemCount <= 0) {
                    return;
                }
                // Example: with 20 items, a last visible position of 18 sets loadPending; a later
                // drag that shows position 19 makes 19 + 1 == 20 and dispatches the load.
                int last = llm.findLastVisibleItemPosition();
                if (loadMoreEnabled) {
                    if (last + 1 < totalItemCount) {
                        loadPending = true;
                    } else if (totalItemCount == last + 1
                            && (listScrollState == RecyclerView.SCROLL_STATE_DRAGGING
                            || listScrollState == RecyclerView.SCROLL_STATE_SETTLING)) {
                        dispatchLoadMore();
                    }
                }
            }
        });
    }


    private void dispatchLoadMore() {
        // onScrolled keeps firing while the final item is visible, so the loading flag lets only
        // the first call through until setLoadComplete or a reset clears it.
        if (!loadPending || loading) {
            return;
        }
        loading = true;
        if (loadMoreView != null) {
            loadMoreView.onLoading();
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void setLoadComplete(boolean success, boolean hasFooter) {
        // Load-more stays off until prepareLoadMore or resetLoadMore turns it back on.
        loadMoreEnabled = false;
        loading = false;
        loadPending = false;

        loadMoreFinish(success, hasFooter);
    }

    /**
     * Enables load-more for a fresh list with no load in flight and no arrival pending.
     */
    public void prepareLoadMore() {
        loadMoreEnabled = true;
        loading = false;
        loadPending = false;
    }

    public void resetLoadMore() {
        loadMoreEnabled = true;
        loading = false;
        loadPending = false;

        // Reports the failure through the base class first, then switches a LoadMoreFooter view to
        // its error display; load-more is re-enabled, so the next scroll to the end tries again.
        loadMoreError(0, "");

        if (loadMoreView instanceof LoadMoreFooter) {
            ((LoadMoreFooter) loadMoreView).showLoadError();
        }
    }


    /**
     * Zero durations make adds, removals, moves and changes apply instantly; turning off change
     * animations makes notifyItemChanged rebind in place instead of cross-fading two holders.
     */
    public void disableItemAnimations() {
        RecyclerView.ItemAnimator animator = getItemAnimator();
        if (animator != null) {
            animator.setAddDuration(0);
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
            animator.setRemoveDuration(0);

            // 去掉change item动画
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }
    }

    @Override
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        // dispatchLoadMore calls this local copy, while the base class receives the same listener
        // too.
        this.loadMoreListener = loadMoreListener;
        super.setLoadMoreListener(loadMoreListener);
    }

    @Override
    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
        super.setLoadMoreView(loadMoreView);
    }
}
