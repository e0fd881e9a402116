package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.TextView;

import com.gartetor.widget.PullToRefreshAndLoadListView;

/**
 * List with pull-to-refresh at the top and load-more at the bottom, both reported to one
 * ListViewListener; each can be switched on and off.
 */
public class ExtListView extends PullToRefreshAndLoadListView {

    public interface ListViewListener {
        void onRefresh();

        void onLoadMore();

        /**
         * The header's update-time line is about to show; the listener writes its own text.
         */
        void onUpdateText(TextView refreshTextView);
    }

    public interface OnScrollListener extends AbsListView.OnScrollListener {
    }

    public ListViewListener listViewListener;

    public ExtListView(Context context) {
        super(context);
        setupLoadMore();
    }

    public ExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLoadMore();
    }

    public ExtListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLoadMore();
    }

    public void setListViewListener(final ListViewListener listener) {
        this.listViewListener = listener;
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listViewListener != null) {
                    listViewListener.onRefresh();
                }
            }
        });
        setLoadNextPageListener(new LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                if (listViewListener != null) {
                    listViewListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Each header state change lets the listener write the update-time line.
     */
    @Override
    public void setRefreshState(int state) {
        super.setRefreshState(state);
        if (listViewListener != null && updateTimeView != null) {
            listViewListener.onUpdateText(updateTimeView);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        setPullRefreshEnabled(enable);
    }

    /**
     * Shows the "load more" footer when enabled, hides it otherwise.
     */
    public void setPullLoadEnable(boolean enable) {
        loadMoreEnabled = enable;
        setHasMoreData(enable);
    }

    public void stopRefresh() {
        onRefreshComplete();
    }

    /**
     * Ends a load: the footer goes back to "load more" while loading stays enabled.
     */
    public void stopLoadMore() {
        setHasMoreData(loadMoreEnabled);
    }
}
