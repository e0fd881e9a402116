/*
 * Adds a scroll-driven load-more trigger to a swipe list, keeping its own copies of the base
 * class's load-more listener and view. A scroll listener records the latest scroll state. While
 * autoLoad is on, it arms canLoadMore once the last visible item is before the end, then fires
 * loading when the end is reached during a drag or fling. The loading flag blocks repeat requests
 * until the caller reports back through onLoadCompleted, which re-enables autoLoad, or
 * completeLoad, which disables it.
 */
package com.elnoren.mobile.study.home.homepage.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elnoren.mobile.app.LoadMoreFooter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class HomePageSwipeRecyclerView extends SwipeRecyclerView {
    // -1 until the first scroll state change is reported
    public int scrollState = -1;
    public boolean autoLoad;
    /**
     * Set only by a scroll where the last item is not yet visible, and cleared by both completion
     * methods, so reaching the end only loads after some scrolling toward it.
     */
    public boolean canLoadMore;
    public boolean loading;
    public LoadMoreListener loadMoreListener;
    public LoadMoreView loadMoreView;

    public HomePageSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public HomePageSwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageSwipeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachScrollListener();
    }

    private void attachScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                // Only LinearLayoutManager and its subclasses are handled; with any other layout
                // manager load-more never fires from here.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int itemCount = layoutManager.getItemCount();
                    if (itemCount <= 0) return;
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    if (autoLoad) {
                        // Example: with 20 items and position 18 last visible, triggerPosition is
                        // 19, so canLoadMore is armed. Once position 19 is visible,
                        // triggerPosition equals 20 and load-more is dispatched if the list is
                        // dragging or settling.
                        int triggerPosition = lastVisibleItemPosition + 1;
                        if (triggerPosition < itemCount) {
                            canLoadMore = true;
                        } else if (itemCount == triggerPosition &&
                                (scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                                || scrollState == RecyclerView.SCROLL_STATE_SETTLING)) {
                            dispatchLoadMore();
                        }
                    }
                }
            }
        });
    }

    private void dispatchLoadMore() {
        // Both flags are needed. canLoadMore means the user scrolled before reaching the end, and
        // loading stops duplicate requests until a completion call clears it. The view is told
        // before the listener, so it shows loading first.
        if (canLoadMore && !loading) {
            loading = true;
            if (loadMoreView != null) {
                loadMoreView.onLoading();
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * enable autoLoad,when a page load completed;
     */
    public void onLoadCompleted() {
        // Clears all three flags and passes code 0 with an empty message to the base
        // loadMoreError. A LoadMoreFooter is then reset for the next page.
        autoLoad = true;
        loading = false;
        canLoadMore = false;
        loadMoreError(0, "");
        if (loadMoreView instanceof LoadMoreFooter) {
            ((LoadMoreFooter) loadMoreView).reset();
        }
    }

    @Override
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        // Kept here because dispatchLoadMore calls the listener directly; the base class also
        // receives it.
        this.loadMoreListener = loadMoreListener;
        super.setLoadMoreListener(loadMoreListener);
    }

    @Override
    public void setLoadMoreView(LoadMoreView loadMoreView) {
        // Kept here so dispatchLoadMore and onLoadCompleted can reach the view; the base class
        // also receives it.
        this.loadMoreView = loadMoreView;
        super.setLoadMoreView(loadMoreView);
    }

    /**
     * disable autoLoad,when a load completed;
     */
    public void completeLoad(boolean success, boolean empty) {
        // With autoLoad off, scrolling triggers nothing until onLoadCompleted. success and empty
        // go straight to the base loadMoreFinish.
        autoLoad = false;
        loading = false;
        canLoadMore = false;
        loadMoreFinish(success, empty);
    }
}
