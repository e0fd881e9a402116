package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;

import note.detail.DynamicRecommendAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the notes feed that shows a recommend list as cards side by side. Scrolling to the last
 * card asks the listener for more while the feed says there is more.
 */
public class ShareDynamicRecommendListView extends LinearLayout {

    /**
     * Asked for the next page of recommendations of the given type.
     */
    public interface OnLoadMoreDataListener {
        void onLoadMoreData(int type);
    }

    public TextView titleView;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public DynamicRecommendAdapter adapter;
    public List<DynamicRecommend> recommendations = new ArrayList<>();
    public DynamicRecommendList recommendList;
    public OnLoadMoreDataListener loadMoreListener;
    public boolean hasMoreData;
    public boolean loading;

    public ShareDynamicRecommendListView(Context context) {
        this(context, null);
    }

    public ShareDynamicRecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        int padding = dp(15);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(0xFF333333);
        titleView.setPadding(padding, dp(10), padding, dp(5));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicRecommendAdapter(context);
        adapter.setRecommendations(recommendations);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dx > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void loadMore() {
        if (hasMoreData && !loading && loadMoreListener != null && recommendList != null) {
            loading = true;
            loadMoreListener.onLoadMoreData(recommendList.getType());
        }
    }

    public void setDynamicRecommendInfo(DynamicRecommendList list) {
        this.recommendList = list;
        recommendations.clear();
        if (list != null && list.getList() != null) {
            recommendations.addAll(list.getList());
        }
        boolean hasGroups = false;
        for (DynamicRecommend recommend : recommendations) {
            if (recommend != null && recommend.getDynamicGroup() != null) {
                hasGroups = true;
                break;
            }
        }
        titleView.setText(hasGroups ? "推荐小组" : "推荐关注");
        loading = false;
        adapter.notifyDataSetChanged();
        setVisibility(recommendations.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Goes back to the first card, for a list of another recommend type.
     */
    public void reset() {
        loading = false;
        layoutManager.scrollToPosition(0);
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.OnJoinGroupListener listener) {
        adapter.setJoinGroupListener(listener);
        adapter.notifyDataSetChanged();
    }

    public void setOnLoadMoreDataListener(OnLoadMoreDataListener listener) {
        this.loadMoreListener = listener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }
}
