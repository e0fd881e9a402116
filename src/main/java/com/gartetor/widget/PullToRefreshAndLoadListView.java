package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * A PullToRefreshListView that also loads the next page when it is scrolled to its end: the
 * ListFooter shows "load more" while setHasMoreData(true), the LoadNextPageListener loads the page
 * and onLoadComplete / setHasMoreData end the loading.
 */
public class PullToRefreshAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

    public interface LoadNextPageListener {
        void onLoadNextPage();
    }

    public interface OnLoadNextPageListener extends LoadNextPageListener {
    }

    public ListFooter listFooter;
    public LoadNextPageListener loadNextPageListener;
    public AbsListView.OnScrollListener outerScrollListener;
    public boolean loadMoreEnabled = true;
    public boolean footerReady;
    public boolean hasMoreData = true;

    public PullToRefreshAndLoadListView(Context context) {
        super(context);
        setupLoadMore();
    }

    public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLoadMore();
    }

    public PullToRefreshAndLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLoadMore();
    }

    /**
     * Adds the load-more footer once.
     */
    public void setupLoadMore() {
        if (footerReady) {
            return;
        }
        footerReady = true;
        listFooter = new ListFooter(getContext());
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadNextPageListener != null) {
                    loadNextPageListener.onLoadNextPage();
                }
            }
        });
        addFooterView(listFooter, null, false);
        super.setOnScrollListener(this);
    }

    public void prepareLoadMore() {
        setupLoadMore();
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // The list keeps its own listener for loading at the end and hands the events on.
        outerScrollListener = listener;
    }

    public void setLoadNextPageListener(LoadNextPageListener listener) {
        this.loadNextPageListener = listener;
    }

    public void setOnLoadMoreListener(LoadNextPageListener listener) {
        setLoadNextPageListener(listener);
    }

    public ListFooter getListFooter() {
        return listFooter;
    }

    /**
     * Whether another page can be loaded: shows "load more", or hides the footer.
     */
    public void setHasMoreData(boolean hasMore) {
        hasMoreData = hasMore;
        listFooter.setLoadEnable(loadMoreEnabled && hasMore);
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    /**
     * Shows the footer (with the message, when given) or hides it.
     */
    public void setFooterVisible(boolean visible, String message) {
        if (visible) {
            listFooter.show();
            if (message != null) {
                listFooter.setMessage(message);
            }
        } else {
            listFooter.hide();
        }
    }

    /**
     * Shows the footer again as the load-more switch and the has-more flag say.
     */
    public void refreshFooter() {
        listFooter.setLoadEnable(loadMoreEnabled && hasMoreData);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            listFooter.setLoadEnable(false);
        }
    }

    public void setLoadEnabled(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    public void setLoadMoreVisible(boolean visible) {
        if (visible) {
            listFooter.show();
        } else {
            listFooter.hide();
        }
    }

    public void hideFooter() {
        listFooter.hide();
    }

    public void hideLoadMore() {
        listFooter.hide();
    }

    public boolean isLoading() {
        return listFooter.getStatus() == ListFooter.STATUS_LOADING;
    }

    /**
     * The page finished loading: hasMore says whether another one can be loaded; message, when
     * given, is shown in the footer (e.g. an error).
     */
    public void onLoadComplete(boolean hasMore, String message) {
        setHasMoreData(hasMore);
        if (message != null) {
            if (loadMoreEnabled && hasMore) {
                listFooter.showLoadMore();
                listFooter.contentView.setText(message);
            } else {
                setFooterVisible(true, message);
            }
        }
    }

    public void setLoadComplete(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void setLoadMoreResult(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void startRefreshing() {
        startRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1
                && listFooter.getStatus() == ListFooter.STATUS_LOAD_MORE && !isRefreshing()) {
            listFooter.loadMore();
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
