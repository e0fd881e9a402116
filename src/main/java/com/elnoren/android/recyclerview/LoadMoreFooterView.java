/*
 * Attaches a load-more view below a RecyclerView and starts loads from scrolling or from a click
 * on that view. A scroll listener registered on the list calls loadMoreIfAtEnd, which calls
 * loadMore once the last visible position reaches the end. loadMore sets loading to true before
 * notifying the listener, and nothing in the class clears it again, so the caller must call
 * setLoading(false), and setHasMore as needed, before another load can start. Each flag change and
 * each scroll-state change builds a fresh LoadMoreState for the view. The end test needs a
 * LinearLayoutManager, so other layout managers never load on scroll.
 */
package com.elnoren.android.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import widget.loadmore.LoadMoreState;

/**
 * Footer shown below a RecyclerView that asks its listener for more items when scrolling reaches
 * the end, and pushes the enabled, has-more, loading and overflows-screen flags to the load-more view.
 */
public class LoadMoreFooterView extends FrameLayout {

    /**
     * The layout manager is read from this list on every check rather than stored, so replacing it
     * takes effect at the next check.
     */
    @NonNull
    public RecyclerView recyclerView;
    @NonNull
    public widget.loadmore.LoadMoreView loadMoreView;

    /**
     * These flags feed every LoadMoreState; change them through the setters, because assigning the
     * public fields directly skips updateLoadMoreState and leaves the view stale.
     */
    public boolean enabled = true;
    public boolean hasMore = true;
    public boolean loading = false;

    @Nullable
    public OnLoadMoreListener loadMoreListener;

    public LoadMoreFooterView(@NonNull Context context, @NonNull RecyclerView recyclerView) {
        // TextLoadMoreView is used when no view is supplied.
        this(context, new TextLoadMoreView(context), recyclerView);
    }

    public LoadMoreFooterView(@NonNull Context context, @NonNull widget.loadmore.LoadMoreView loadMoreView, @NonNull RecyclerView recyclerView) {
        super(context);
        this.loadMoreView = loadMoreView;
        this.recyclerView = recyclerView;
        // A click starts a load only while more items remain and no load is running, so repeated
        // taps during a load are ignored.
        loadMoreView.getView().setOnClickListener(view -> {
            if (!hasMore || loading) {
                return;
            }
            loadMore();
        });
        addView(loadMoreView.getView());
        // The listener is registered here, so scrolling can start a load before
        // setOnLoadMoreListener is called; such a load sets loading to true and notifies nobody.
        setRecyclerViewOnScrollListener(new ScrollListener());
        // If the RecyclerView has no layout manager yet, overflowsScreen is false here, and
        // TextLoadMoreView then hides itself as GONE.
        updateLoadMoreState();
    }


    @Nullable
    public RecyclerView.OnScrollListener scrollListener;

    public void setOnLoadMoreListener(@Nullable OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setRecyclerViewOnScrollListener(@NonNull RecyclerView.OnScrollListener scrollListener) {
        // The identity check keeps the same listener from being added twice, and the field holds
        // only the most recent one.
        if (this.scrollListener != scrollListener) {
            this.scrollListener = scrollListener;
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Nullable
    public RecyclerView.OnScrollListener getRecyclerViewOnScrollListener() {
        return scrollListener;
    }

    @NonNull
    public LoadMoreFooterView setLoading(boolean loading) {
        // Each setter refreshes the view only when the value actually changes and returns this, so
        // calls can be chained.
        if (this.loading != loading) {
            this.loading = loading;
            updateLoadMoreState();
        }
        return this;
    }

    @NonNull
    public LoadMoreFooterView setLoadMoreEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            updateLoadMoreState();
        }
        return this;
    }

    @NonNull
    public LoadMoreFooterView setHasMore(boolean hasMore) {
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
            updateLoadMoreState();
        }
        return this;
    }

    private void loadMoreIfAtEnd() {
        if (!hasMore || loading) {
            return;
        }
        // Only a LinearLayoutManager or a subclass such as GridLayoutManager can report the last
        // visible position here.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int totalItemCount = layoutManager.getItemCount();
        final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // the footer itself occupies the last position unless it is hidden
        final int vc = loadMoreView.getView().getVisibility() == View.GONE ? 1 : 0;
        // Example with 20 items: a visible footer needs the last visible position to reach 19, and
        // a GONE footer needs 18. With an empty list, NO_POSITION (-1) is not below -1 or -2, so
        // loadMore still runs.
        if (lastVisibleItemPosition < totalItemCount - 1 - vc) {
            return;
        }
        loadMore();
    }

    public void loadMore() {
        if (loading) {
            return;
        }
        // Setting loading before the callback switches the view to its loading text and makes any
        // re-entrant scroll or click return early; only setLoading(false) clears it.
        setLoading(true);
        if (null != loadMoreListener) {
            loadMoreListener.onLoadMore();
        }
    }

    private void updateLoadMoreState() {
        boolean overflowsScreen = false;
        if (this.enabled) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (null != layoutManager) {
                final int totalItemCount = layoutManager.getItemCount();
                final int visibleItemCount = getVisibleItemCount();
                final int vc = loadMoreView.getView().getVisibility() == View.GONE ? 1 : 0;
                // With 20 items, a visible footer and 8 rows on screen, 19 > 8 gives overflowsScreen; with
                // no layout manager or loading disabled, overflowsScreen stays false.
                overflowsScreen = totalItemCount - 1 - vc > visibleItemCount;
            }
        }
        loadMoreView.setLoadMoreState(new LoadMoreState(enabled, hasMore, loading, overflowsScreen));
    }

    /**
     * Counts positions inclusively, so first 3 and last 10 give 8; it returns 0 for a non-linear
     * layout manager or when nothing is laid out.
     */
    private int getVisibleItemCount() {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return 0;
        }
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return 0;
        }
        final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        return lastVisibleItemPosition - firstVisibleItemPosition + 1;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * As an inner class it reads the footer's current flags directly.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // While disabled the listener ignores scrolling, but the setters still push the state.
            if (!enabled)
                return;
            loadMoreIfAtEnd();
            // Only this callback refreshes overflowsScreen, so the view's visibility follows the
            // visible count after each scroll-state change, not on each onScrolled call.
            updateLoadMoreState();
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!enabled)
                return;
            loadMoreIfAtEnd();
        }
    }
}
