package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.PullToRefreshAndLoadListView;

/**
 * A pull-to-refresh list with paging, a search bar above it and a loading cover that can be
 * shown over it with a message.
 */
public class LoadListView extends FrameLayout {

    public View searchBar;
    private PullToRefreshAndLoadListView listView;
    private TextView loadingView;

    public LoadListView(Context context) {
        this(context, null);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        TextView searchView = new TextView(context);
        searchView.setPadding(padding, padding, padding, padding);
        searchView.setHint(R.string.comment_serarch);
        searchBar = searchView;
        content.addView(searchBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new PullToRefreshAndLoadListView(context);
        content.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new TextView(context);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setClickable(true);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PullToRefreshAndLoadListView getListView() {
        return listView;
    }

    /**
     * Ends a running pull-to-refresh.
     */
    public void stopRefreshing() {
        listView.onRefreshComplete();
    }

    /**
     * Covers the list with the message until the list is updated again.
     */
    public void showLoading(String message) {
        loadingView.setText(message);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the list's footer (with the message, when given) or hides it.
     */
    public void setFooterVisible(boolean visible, String message) {
        listView.setFooterVisible(visible, message);
    }

    /**
     * Puts the adapter on the list the first time, and afterwards redraws the rows from its data.
     */
    public void updateList(BaseAdapter adapter) {
        loadingView.setVisibility(View.GONE);
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
