package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The footer of a paged list: "load more" while more pages can be loaded (a click or the list's
 * scroll calls loadMore), a spinner while a page loads, "no more" at the end. getStatus() is
 * one of the STATUS_ values.
 */
public class ListFooter extends LinearLayout implements View.OnClickListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static final int STATUS_HIDDEN = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_MORE = 2;
    public static final int STATUS_NO_MORE = 3;

    public View footerContent;
    public ProgressBar progressBar;
    public TextView contentView;
    public OnLoadMoreListener onLoadMoreListener;
    public boolean loadEnable = true;
    public int status = STATUS_HIDDEN;

    public ListFooter(Context context) {
        this(context, null);
    }

    public ListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setMinimumHeight((int) (48 * density));
        footerContent = content;
        progressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = (int) (8 * density);
        content.addView(progressBar, progressParams);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(0xFF999999);
        content.addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerContent.setOnClickListener(this);
        refreshState();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Whether more pages can be loaded: true shows "load more", false hides the footer.
     */
    public void setLoadEnable(boolean enable) {
        loadEnable = enable;
        setStatus(enable ? STATUS_LOAD_MORE : STATUS_HIDDEN);
    }

    /**
     * Same as {@link #setLoadEnable(boolean)}.
     */
    public void setLoadMoreEnable(boolean enable) {
        setLoadEnable(enable);
    }

    /**
     * Shows text in the footer in place of its status text.
     */
    public void setFooterText(String text) {
        contentView.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (status == STATUS_LOAD_MORE) {
            loadMore();
        }
    }

    /**
     * Starts loading the next page: shows the spinner and calls the listener, unless a page is
     * already loading or no more can be loaded.
     */
    public void loadMore() {
        if (!loadEnable || status == STATUS_LOADING || status == STATUS_NO_MORE) {
            return;
        }
        setStatus(STATUS_LOADING);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void performLoadMore() {
        loadMore();
    }

    public void startLoad() {
        loadMore();
    }

    public void showLoading() {
        setStatus(STATUS_LOADING);
    }

    public void showLoadMore() {
        setStatus(STATUS_LOAD_MORE);
    }

    public void showLoadMoreHint() {
        showLoadMore();
    }

    public void showNoMore() {
        loadEnable = false;
        setStatus(STATUS_NO_MORE);
    }

    public void showNoMoreData() {
        showNoMore();
    }

    public void showEnd() {
        showNoMore();
    }

    /**
     * Like showNoMore, with the given text instead of the default one.
     */
    public void showEnd(String text) {
        showNoMore();
        contentView.setText(text);
    }

    public void showLoadFinished() {
        showNoMore();
    }

    public void showLoadComplete() {
        showNoMore();
    }

    /**
     * The page finished loading: back to "load more" while more can be loaded.
     */
    public void loadComplete() {
        setStatus(loadEnable ? STATUS_LOAD_MORE : STATUS_HIDDEN);
    }

    public void finishLoading() {
        loadComplete();
    }

    public void reset() {
        loadEnable = true;
        setStatus(STATUS_LOAD_MORE);
    }

    public void hide() {
        setStatus(STATUS_HIDDEN);
    }

    public void show() {
        setStatus(loadEnable ? STATUS_LOAD_MORE : STATUS_NO_MORE);
    }

    public void onAttached() {
        refreshState();
    }

    public void onAttachedToList() {
        refreshState();
    }

    public void refresh() {
        refreshState();
    }

    public void refreshStatus() {
        refreshState();
    }

    public void setStatus(int status) {
        this.status = status;
        refreshState();
    }

    /**
     * Shows the views of the current status.
     */
    public void refreshState() {
        switch (status) {
            case STATUS_LOADING:
                footerContent.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                contentView.setText(R.string.list_footer_loading);
                break;
            case STATUS_LOAD_MORE:
                footerContent.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                contentView.setText(R.string.list_footer_load_more);
                break;
            case STATUS_NO_MORE:
                footerContent.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                contentView.setText(R.string.list_footer_no_more);
                break;
            default:
                footerContent.setVisibility(GONE);
                break;
        }
    }

    /**
     * Replaces the footer's text.
     */
    public void setMessage(String message) {
        contentView.setText(message);
    }
}
