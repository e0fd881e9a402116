package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.common.util.ResourceUrlResolver;

/**
 * A PullToRefreshAndLoadListView whose rows slide left to show their actions. A row is a
 * ViewGroup whose last child is the front (the content) and whose first child is the actions
 * behind it: dragging a row left moves its front by up to the width of the actions, and one row
 * is open at a time. With setOpenLongClickMod(true) a long click opens the row.
 */
public class SwipeListView extends PullToRefreshAndLoadListView {

    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_LEFT = 1;
    public static final int SWIPE_MODE_DEFAULT = SWIPE_MODE_LEFT;
    public static final int SWIPE_MODE = SWIPE_MODE_LEFT;
    public static final int SWIPE_MODE_ENABLED = SWIPE_MODE_LEFT;
    public static final int SWIPE_MODE_NORMAL = SWIPE_MODE_LEFT;
    public static final int SWIPE_MODE_MANAGE = SWIPE_MODE_LEFT;
    public static final int SWIPE_MODE_LOCKED = SWIPE_MODE_NONE;
    public static final int MODE_DEFAULT = SWIPE_MODE_LEFT;
    public static final int MODE_SWIPE = SWIPE_MODE_LEFT;
    public static final int MODE_SWIPE_ENABLED = SWIPE_MODE_LEFT;

    public int swipeMode = SWIPE_MODE_DEFAULT;
    public boolean openLongClickMod;
    public boolean scrollable = true;
    public int slidePosition = INVALID_POSITION;
    public int openedPosition = INVALID_POSITION;
    public View openedFront;
    public View draggingFront;
    public int draggingPosition = INVALID_POSITION;
    public float dragDownX;
    public float dragDownY;
    public boolean dragging;
    public final int touchSlop;

    public SwipeListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setup();
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setup();
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setup();
    }

    /**
     * Long clicks open the row when openLongClickMod is on.
     */
    public void setup() {
        setOnItemLongClickListener(null);
    }

    @Override
    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (openLongClickMod && swipeMode != SWIPE_MODE_NONE) {
                    setSlidePosition(position);
                    openSlide();
                    return true;
                }
                return listener != null && listener.onItemLongClick(parent, view, position, id);
            }
        });
    }

    public void initList() {
        setup();
    }

    public void setSwipeMode(int mode) {
        swipeMode = mode;
        if (mode == SWIPE_MODE_NONE) {
            closeOpenedItems();
        }
    }

    public void setMode(int mode) {
        setSwipeMode(mode);
    }

    public void setSwipeEnabled(boolean enabled) {
        setSwipeMode(enabled ? SWIPE_MODE_DEFAULT : SWIPE_MODE_NONE);
    }

    public void setOpenLongClickMod(boolean open) {
        openLongClickMod = open;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setSlidePosition(int position) {
        slidePosition = position;
    }

    private View frontOf(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            ViewGroup group = (ViewGroup) row;
            return group.getChildAt(group.getChildCount() - 1);
        }
        return null;
    }

    private int slideWidth(View front) {
        ViewGroup row = (ViewGroup) front.getParent();
        int actions = row.getChildAt(0).getWidth();
        return actions > 0 && actions < row.getWidth() ? actions : row.getWidth() / 3;
    }

    private View rowAt(int position) {
        int index = position - getFirstVisiblePosition();
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /**
     * Opens the row set with setSlidePosition.
     */
    public void openSlide() {
        View front = frontOf(rowAt(slidePosition));
        if (front == null) {
            return;
        }
        closeOpenedItems();
        front.setTranslationX(-slideWidth(front));
        openedFront = front;
        openedPosition = slidePosition;
    }

    public void openSlideItem() {
        openSlide();
    }

    public boolean hasOpenedItem() {
        return openedFront != null;
    }

    /**
     * Slides the open row back.
     */
    public void closeOpenedItems() {
        if (openedFront != null) {
            openedFront.setTranslationX(0);
        }
        openedFront = null;
        openedPosition = INVALID_POSITION;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (openedFront != null && frontOf(rowAt(openedPosition)) != openedFront) {
            closeOpenedItems();
        }
    }

    public void closeSlide() {
        closeOpenedItems();
    }

    public void closeSlideItem() {
        closeOpenedItems();
    }

    /**
     * Closes the open row after the rows were rebound (their views may be reused).
     */
    public void updateSwipeState(boolean close, String message) {
        if (close) {
            for (int i = 0; i < getChildCount(); i++) {
                View front = frontOf(getChildAt(i));
                if (front != null) {
                    front.setTranslationX(0);
                }
            }
            openedFront = null;
            openedPosition = INVALID_POSITION;
        }
    }

    public void updateScrollState(boolean scrollable, String message) {
        setScrollable(scrollable);
    }

    public void resetScrollState() {
        setScrollable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeMode != SWIPE_MODE_NONE) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragDownX = ev.getX();
                    dragDownY = ev.getY();
                    dragging = false;
                    draggingPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                    draggingFront = frontOf(rowAt(draggingPosition));
                    if (openedFront != null && openedPosition != draggingPosition) {
                        closeOpenedItems();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - dragDownX;
                    float dy = ev.getY() - dragDownY;
                    if (draggingFront != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging && swipeMode != SWIPE_MODE_NONE && draggingFront != null
                && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - dragDownX;
            float dy = ev.getY() - dragDownY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragging = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (dragging && draggingFront != null) {
            int width = slideWidth(draggingFront);
            float start = draggingFront == openedFront ? -width : 0;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    float x = Math.max(-width, Math.min(0, start + ev.getX() - dragDownX));
                    draggingFront.setTranslationX(x);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (draggingFront.getTranslationX() < -width / 2f) {
                        if (openedFront != draggingFront) {
                            closeOpenedItems();
                        }
                        draggingFront.setTranslationX(-width);
                        openedFront = draggingFront;
                        openedPosition = draggingPosition;
                    } else {
                        draggingFront.setTranslationX(0);
                        if (openedFront == draggingFront) {
                            openedFront = null;
                            openedPosition = INVALID_POSITION;
                        }
                    }
                    return true;
                default:
                    return true;
            }
        }
        if (!scrollable && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setRefreshEnabled(boolean enabled) {
        setPullRefreshEnabled(enabled);
    }

    public void setRefreshEnable(boolean enabled) {
        setPullRefreshEnabled(enabled);
    }

    public void setCanRefresh(boolean enabled) {
        setPullRefreshEnabled(enabled);
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        setPullRefreshEnabled(enabled);
    }

    public void enablePullToRefresh() {
        setPullRefreshEnabled(true);
    }

    public void enableRefresh() {
        setPullRefreshEnabled(true);
    }

    public void setupRefreshHeader() {
        setupHeader();
    }

    public void showRefreshing() {
        setSelection(0);
        setRefreshState(STATE_REFRESHING);
    }

    public void completeRefresh() {
        onRefreshComplete();
    }

    public void refreshComplete() {
        onRefreshComplete();
    }

    public void finishRefresh() {
        onRefreshComplete();
    }

    public void stopRefresh() {
        onRefreshComplete();
    }

    public void showUpdateTime(boolean show, String time) {
        if (time != null) {
            updateTimeView.setText(time);
        }
        showUpdateTime(show);
    }

    public void hideUpdateTime() {
        showUpdateTime(false);
    }

    public void initFooter() {
        setupLoadMore();
    }

    public void initFooterView() {
        setupLoadMore();
    }

    public void addFooter() {
        setupLoadMore();
    }

    public void addLoadMoreFooter() {
        setupLoadMore();
    }

    public void setFooterBackground(int color) {
        listFooter.setBackgroundColor(color);
    }

    public void setFooterPaddingBottom(int bottom) {
        listFooter.setPadding(listFooter.getPaddingLeft(), listFooter.getPaddingTop(), listFooter.getPaddingRight(), bottom);
    }

    public void enableLoadMore() {
        setLoadMoreEnabled(true);
        setHasMoreData(true);
    }

    public void setLoadEnable(boolean enabled) {
        setHasMoreData(enabled);
    }

    public void setFooterVisible(boolean visible) {
        setLoadMoreVisible(visible);
    }

    public void showFooter(boolean hasMore) {
        setHasMoreData(hasMore);
    }

    public void showFooter(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void showFooterTip(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void setFooterState(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void loadComplete(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void loadFinished(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void finishLoad(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void setLoadFinished(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void setLoadMoreFinished(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void showLoadEnd(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    public void completeLoad() {
        listFooter.loadComplete();
    }

    public void finishLoadMore() {
        listFooter.loadComplete();
    }

    public void resetLoadMore() {
        listFooter.reset();
    }

    public void resetLoadState() {
        listFooter.reset();
    }

    public void setRlWaitMoreVisibility(int visibility) {
        setLoadMoreVisible(visibility == VISIBLE);
    }

    /**
     * Back to the first state: no row open, not refreshing, more pages can be loaded.
     */
    public void reset() {
        closeOpenedItems();
        if (isRefreshing()) {
            onRefreshComplete();
        }
        listFooter.reset();
    }

    /**
     * Day (0) or night (1) theme: the list's background follows it.
     */
    public void setThemeMode(int mode) {
        setBackgroundColor(ResourceUrlResolver.getColor(getContext(), com.elnoren.mobile.R.color.background, mode));
    }
}
