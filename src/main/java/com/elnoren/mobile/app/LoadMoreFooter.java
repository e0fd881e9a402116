/*
 * Serves as a clickable list footer for a SwipeRecyclerView, showing load-more progress and hint
 * text. The LoadMoreView callbacks onLoading, onLoadFinish and onWaitToLoadMore update status,
 * hasMore, the progress bar and the hint. The public helper methods mostly forward to those same
 * callbacks. A click calls the stored LoadMoreListener only while hasMore is true. showLoadError
 * sets hasMore, so the next click acts as a retry.
 */
package com.elnoren.mobile.app;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

@NBSInstrumented
public class LoadMoreFooter extends RelativeLayout implements SwipeRecyclerView.LoadMoreView,
        View.OnClickListener {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;

    public View footView;
    public ProgressBar progressBar;
    public TextView hintView;

    /**
     * Holds STATUS_IDLE or STATUS_LOADING. onLoading sets it to loading; onLoadFinish,
     * showLoadError and reset set it back to idle.
     */
    public int status;
    /**
     * Gates onClick: while this is false, clicks never reach the listener.
     */
    public boolean hasMore;

    public SwipeRecyclerView.LoadMoreListener listener;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout with this view as parent, so the findViewById calls below find the
        // layout's children.
        RelativeLayout.inflate(getContext(), R.layout.footer_load_more, this);
        // Registering the click listener also makes the footer clickable. setLoadMoreEnabled can
        // later turn clicking off.
        setOnClickListener(this);

        footView = findViewById(R.id.content_view);

        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        // The progress bar stays hidden until onLoading shows it.
        progressBar.setVisibility(GONE);

        hintView = (TextView) findViewById(R.id.tv_hint);
        hintView.setText(R.string.public_list_has_more_hint);
    }

    @Override
    public void onLoading() {
        status = STATUS_LOADING;
        progressBar.setVisibility(VISIBLE);
        hintView.setText(R.string.public_list_loading_hint);
    }

    @Override
    public void onLoadFinish(boolean empty, boolean hasMore) {
        status = STATUS_IDLE;
        this.hasMore = hasMore;

        progressBar.setVisibility(GONE);
        if (hasMore) {
            hintView.setText(R.string.public_list_has_more_hint);
            showFootView();
        } else {
            hintView.setText(R.string.public_list_no_more_hint);
        }
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {

    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener listener) {
        this.listener = listener;

        progressBar.setVisibility(GONE);
        hintView.setText(R.string.public_list_has_more_hint);
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the click handling and must stay paired
        // around it.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (listener != null && isHasMore()) {
            listener.onLoadMore();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The listener a footer click calls while there is more to load.
     */
    public void setListener(SwipeRecyclerView.LoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Switches the footer's click-to-load on or off and says whether more is left to load.
     */
    public void setLoadMoreEnabled(boolean enabled, boolean hasMore) {
        // setClickable(false) stops clicks from reaching onClick even when hasMore is true.
        setClickable(enabled);
        this.hasMore = hasMore;
        hintView.setText(hasMore ? R.string.public_list_has_more_hint : R.string.public_list_no_more_hint);
    }

    public int getStatus() {
        return status;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public View getFootView() {
        return footView;
    }

    public void showFootView() {
        // Changes visibility only when it differs from the target state.
        if (footView.getVisibility() != VISIBLE) {
            footView.setVisibility(VISIBLE);
        }
    }

    public void hideFootView() {
        if (footView.getVisibility() != GONE) {
            footView.setVisibility(GONE);
        }
    }

    public void showLoadError() {
        status = STATUS_IDLE;
        // Sets hasMore to true so the next click calls the listener again as a retry.
        hasMore = true;
        progressBar.setVisibility(GONE);
        hintView.setText("加载失败(>_<)~~");
        showFootView();
    }

    public void setContentColor(@ColorInt int color) {
        footView.setBackgroundColor(color);
    }

    /**
     * Back to the state of a new footer: idle, with the "has more" hint and no progress shown.
     */
    public void reset() {
        status = STATUS_IDLE;
        // With hasMore false, clicks do nothing until onLoadFinish or setLoadMoreEnabled sets it
        // again, even though the hint reads as if more is available.
        hasMore = false;
        progressBar.setVisibility(GONE);
        hintView.setText(R.string.public_list_has_more_hint);
    }

    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener listener) {
        setListener(listener);
    }

    public void showLoading() {
        onLoading();
    }

    public boolean isLoading() {
        return status == STATUS_LOADING;
    }

    /**
     * Ends a load: the hint tells whether more can be loaded.
     */
    public void finishLoad(boolean empty, boolean hasMore) {
        onLoadFinish(empty, hasMore);
    }

    /**
     * Like finishLoad and setLoadFinished, this is a plain alias for onLoadFinish.
     */
    public void updateState(boolean empty, boolean hasMore) {
        onLoadFinish(empty, hasMore);
    }

    public void setLoadFinished(boolean empty, boolean hasMore) {
        onLoadFinish(empty, hasMore);
    }

    public void show() {
        showFootView();
    }

    public void hide() {
        hideFootView();
    }
}
