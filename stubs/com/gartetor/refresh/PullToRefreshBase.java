/*
 * Stand-in for the old pull-to-refresh library (PullToRefreshBase), which this app ships under
 * com.gartetor.refresh and which no served registry holds. Written from this app's callers: a
 * layout that holds one refreshable view and, when the view is at its top and the user pulls
 * down far enough, shows a header and tells the OnRefreshListener.
 */
package com.gartetor.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        DISABLED,
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** How much of the finger's travel moves the header. */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final ProgressBar headerView;
    private final int touchSlop;
    private final int headerHeight;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        headerView = new ProgressBar(context);
        headerView.setVisibility(GONE);
        LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        headerParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(headerView, headerParams);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the view that scrolls inside this layout. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item at the top, so a pull may start. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header and tells the listener, as a finished pull does. */
    public final void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderHeight(headerHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** Hides the header once the data is loaded. */
    public final void onRefreshComplete() {
        refreshing = false;
        beingDragged = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
        headerView.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    private boolean canPull() {
        return mode == Mode.PULL_FROM_START && isEnabled() && !refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - initialY > touchSlop && isReadyForPullStart()) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull() || !beingDragged) {
            return false;
        }
        int pulled = Math.max(0, Math.round((event.getY() - initialY) / FRICTION));
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(Math.min(pulled, headerHeight * 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (event.getAction() == MotionEvent.ACTION_UP && pulled >= headerHeight) {
                    setRefreshing();
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        return true;
    }
}
