package com.yanzhenjie.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The notes feed list: a SwipeRecyclerView that asks for the next page a few rows before the
 * end (the preload count), so scrolling does not stop at the load-more footer.
 */
public class DynamicSwipeRecyclerView extends SwipeRecyclerView {

    public int preLoadCount;
    public LoadMoreListener loadMoreListener;
    public int lastRequestedCount = -1;

    public DynamicSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public DynamicSwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicSwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                preLoad(dy);
            }
        });
    }

    public void setPreLoadCount(int preLoadCount) {
        this.preLoadCount = preLoadCount;
    }

    @Override
    public void setLoadMoreListener(LoadMoreListener listener) {
        super.setLoadMoreListener(listener);
        this.loadMoreListener = listener;
    }

    /**
     * Scrolling down with the last visible row within preLoadCount of the end asks for the next
     * page, once for each size of the list.
     */
    private void preLoad(int dy) {
        if (dy <= 0 || preLoadCount <= 0 || loadMoreListener == null || getAdapter() == null
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int itemCount = getAdapter().getItemCount();
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (itemCount != lastRequestedCount && lastVisible >= itemCount - 1 - preLoadCount) {
            lastRequestedCount = itemCount;
            loadMoreListener.onLoadMore();
        }
    }
}
