/*
 * Lays out horizontal banner pages side by side, starting with page 0 centered, and scrolls them
 * by adding views at the leading edge and recycling views that leave the visible area. In circular
 * mode positions wrap modulo the item count so the strip has no end; otherwise scrolling stops at
 * the first and last page. The first layout records decoratedChildWidth from page 0 and sets
 * layoutFinished, after which later layout passes do nothing until setCircular clears the flag.
 * smoothScrollToPosition turns a target position into a pixel distance of whole page widths from
 * getCurrentPosition.
 */
package com.elnoren.mobile.study.home.homepage.ui.banner;

import android.graphics.PointF;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 自定义布局管理器
 */
public class BannerLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Width in pixels of page 0, including decorations and margins, taken at the first layout. The
     * initial layout and smooth-scroll distances treat every page as this wide.
     */
    public int decoratedChildWidth;
    /**
     * 布局是否完成
     */
    public boolean layoutFinished;
    /**
     * 是否是轮播模式，默认是
     */
    public boolean circular = true;

    /**
     * Passed as the duration argument to the flinger's smoothScrollBy.
     */
    public int scrollDuration = 500;

    public final OrientationHelper orientationHelper = OrientationHelper.createHorizontalHelper(this);

    @Override
    public boolean canScrollHorizontally() {
        // A single item cannot be scrolled.
        return getItemCount() > 1;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        layoutChildren(recycler, state);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return null;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollByOffset(dx, recycler);
    }

    /**
     * 平滑滚动到指定位置
     *
     * @param recyclerView RecyclerView
     * @param state        RecyclerView.State
     * @param position     要滚动到的位置
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Outside circular mode an out-of-range target is ignored. Otherwise the target is wrapped
        // into range, e.g. with 4 items, -1 becomes (-1 % 4 + 4) % 4 = 3 and 5 becomes 1.
        if (!circular && (position < 0 || position > getItemCount() - 1)) {
            return;
        }

        if (circular || getItemCount() > 0) {
            position = (position % getItemCount() + getItemCount()) % getItemCount();
        }

        recyclerView.requestFocus();

        /**
         * 上一次滚动到了最后一个，本次要滚动到第一个
         */
        int distance;
        // If no page is fully on screen, currentPos is -1 and the distance is measured as if from
        // position -1.
        int currentPos = getCurrentPosition();
        // In circular mode, going from the last page to the first scrolls forward one page instead
        // of back across all pages. For example, with 4 items, 3 to 0 gives +decoratedChildWidth
        // rather than -3 widths.
        if (currentPos == getItemCount() - 1 && position == 0 && circular) {
            distance = decoratedChildWidth;
        } else {
            distance = decoratedChildWidth * (position - currentPos);
        }
        try {
            // Reaches RecyclerView's private mViewFlinger field and calls its smoothScrollBy(dx,
            // dy, duration) so the scroll uses scrollDuration. Any failure in the lookup or the
            // invoke is swallowed, and then no scroll happens.
            Field declaredField = RecyclerView.class.getDeclaredField("mViewFlinger");
            declaredField.setAccessible(true);
            Object mViewFlinger = declaredField.get(recyclerView);
            Class viewFlingerClass = mViewFlinger.getClass();
            Method m = viewFlingerClass.getDeclaredMethod("smoothScrollBy", int.class, int.class, int.class);
            m.invoke(mViewFlinger, distance, 0, scrollDuration);
        } catch (Exception e) {
            // do nothing!
        }
    }

    /**
     * 获取下一个位置
     *
     * @return int
     */
    public int getNextPosition() {
        int currentPosition = getCurrentPosition();
        // Returns -1 when no page is fully visible. Otherwise returns the next index, wrapping
        // from the last to 0 whatever circular is.
        if (currentPosition < 0) {
            return -1;
        }
        return currentPosition == getItemCount() - 1 ? 0 : currentPosition + 1;
    }

    public int getCurrentPosition() {
        // Returns the adapter position of the first child, in child order, that lies wholly
        // between 0 and the total space. A page straddling either edge is skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getDecoratedLeft(child) >= 0 && getDecoratedRight(child) <= orientationHelper.getTotalSpace()) {
                return getPosition(child);
            }
        }
        return -1;
    }

    /**
     * 布局item
     *
     * @param view    子View
     * @param offsets 偏移量
     * @return 宽度
     */
    private int layoutItem(View view, int offsets) {
        // Uses the width cached from page 0, not the view's own width, and centers the view
        // vertically through getItemTop.
        layoutDecoratedWithMargins(view, offsets, getItemTop(view), offsets + decoratedChildWidth, getItemTop(view) + getDecoratedMeasuredHeight(view));
        return decoratedChildWidth;
    }

    /**
     * 布局
     *
     * @param dx       滑动事件
     * @param recycler RecyclerView.Recycler
     */
    private int scrollByOffset(int dx, RecyclerView.Recycler recycler) {
        // A dx of zero is returned unchanged and lays out nothing. The returned value tells
        // RecyclerView how much of the drag was used.
        int consumedDx = dx;
        if (dx > 0) {
            consumedDx = fillRightAndScroll(dx, recycler, consumedDx);
        }
        if (dx < 0) {
            consumedDx = fillLeftAndScroll(dx, recycler, consumedDx);
        }
        return consumedDx;
    }

    /**
     * 向左边填充布局
     *
     * @param dx         滑动事件
     * @param recycler   RecyclerView.Recycler
     * @param consumedDx 实际滑动的距离
     */
    private int fillLeftAndScroll(int dx, RecyclerView.Recycler recycler, int consumedDx) {
        // 消除不可见的View，提升性能
        recycleInvisibleViews(recycler, dx);

        // 使用新的消耗掉的位置，作为终点
        while (true) {
            // Keeps prepending the previous position while the first child's left edge, after
            // shifting by dx, would still be at or right of the left padding, so no gap opens on
            // the left. In non-circular mode this stops at position 0.
            View startView = getChildAt(0);
            int prevLeft = getDecoratedLeft(startView);
            if (prevLeft - dx >= getPaddingLeft()) {
                int startPosition = getPosition(startView);
                if (circular || startPosition != 0) {
                    // Wraps backward, e.g. with 4 items a start of 0 gives 3.
                    int newPosition = circular ? ((startPosition - 1) + getItemCount()) % getItemCount() : (startPosition - 1);
                    View newView = recycler.getViewForPosition(newPosition);
                    addView(newView, 0);
                    measureChildWithMargins(newView, 0, 0);
                    layoutDecoratedWithMargins(newView, prevLeft - getDecoratedMeasuredWidth(newView), getItemTop(newView), prevLeft, getItemTop(newView) + getDecoratedMeasuredHeight(newView));
                    continue;
                }
            }
            break;
        }

        View startView = getChildAt(0);
        int childPos = getPosition(startView);
        int viewRight = getDecoratedRight(startView);

        // When position 0 is first and the shift would push its right edge past the total space,
        // the scroll is clamped so that edge lands exactly on it. For example, total 1000, right
        // 900 and dx -300 give consumed -100.
        if (childPos == 0 && Math.abs(dx) + viewRight > orientationHelper.getTotalSpace()) {
            consumedDx = -(orientationHelper.getTotalSpace() - viewRight);
        }
        // Children move opposite to the consumed amount.
        offsetChildrenHorizontal(-consumedDx);

        return consumedDx;
    }

    /**
     * 向右边填充布局
     *
     * @param dx         滑动事件
     * @param recycler   RecyclerView.Recycler
     * @param consumedDx 实际滑动的距离
     */
    private int fillRightAndScroll(int dx, RecyclerView.Recycler recycler, int consumedDx) {
        // 消除不可见的View，提升性能
        recycleInvisibleViews(recycler, dx);

        // 使用新的消耗掉的位置，作为终点
        while (true) {
            View end = getChildAt(getChildCount() - 1);
            int endViewRight = getDecoratedRight(end);
            // Keeps appending the next position while the last child's right edge, after the
            // shift, stays within the total space. In non-circular mode this stops after the last
            // item.
            if (endViewRight - dx > orientationHelper.getTotalSpace()) {
                break;
            }
            int endPosition = getPosition(end);

            // 获取下一个View
            if (circular || endPosition != getItemCount() - 1) {
                // Wraps forward, e.g. with 4 items an end of 3 gives 0.
                int newPosition = circular ? ((endPosition + 1) % getItemCount()) : (endPosition + 1);
                View newView = recycler.getViewForPosition(newPosition);
                addView(newView);
                measureChildWithMargins(newView, 0, 0);
                layoutDecoratedWithMargins(newView, endViewRight, getItemTop(newView), endViewRight + getDecoratedMeasuredWidth(newView), getItemTop(newView) + getDecoratedMeasuredHeight(newView));
            } else {
                break;
            }
        }

        View end = getChildAt(getChildCount() - 1);
        int endPosition = getPosition(end);
        int viewLeft = getDecoratedLeft(end);

        // When the last item is the last child and the shift would move its left edge past 0, the
        // scroll is cut to viewLeft so that page lands at 0. For example, left 200 and dx 300 give
        // consumed 200.
        if (endPosition == getItemCount() - 1 && viewLeft - dx < 0) {
            consumedDx = viewLeft;
        }

        offsetChildrenHorizontal(-consumedDx);
        return consumedDx;
    }

    /**
     * 将不可见的View回收
     *
     * @param recycler RecyclerView.Recycler
     * @param dx       手指滑动的距离
     */
    private void recycleInvisibleViews(RecyclerView.Recycler recycler, int dx) {
        // Views that would be wholly past the left edge (dx > 0) or the right edge (dx < 0) after
        // the shift are removed and returned to the recycler.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (dx > 0) {
                // remove left
                if (getDecoratedRight(child) - dx < 0) {
                    // 越界，回收
                    removeAndRecycleView(child, recycler);
                }
            } else {
                // remove right
                if (getDecoratedLeft(child) - dx > orientationHelper.getTotalSpace()) {
                    // 越界，回收
                    removeAndRecycleView(child, recycler);
                }
            }
        }
    }

    private void layoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // After the first complete layout this returns at once, so adapter or size changes are not
        // laid out again until setCircular resets the flag.
        if (layoutFinished) {
            return;
        }
        // With no items, or during pre-layout, all views are removed and recycled.
        if (getItemCount() == 0 || state.isPreLayout()) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        detachAndScrapAttachedViews(recycler);
        // Page 0 is measured first only to obtain the shared page width.
        View child = recycler.getViewForPosition(0);
        measureChildWithMargins(child, 0, 0);
        decoratedChildWidth = getDecoratedMeasuredWidth(child);

        // 布局从中间位置开始
        int itemSpaceWidthExcludeLeft = (orientationHelper.getTotalSpace() - orientationHelper.getDecoratedMeasurement(child)) / 2;
        int left = itemSpaceWidthExcludeLeft;
        // 摆放子View，直到将RecyclerView占满
        for (int i = 0; i < getItemCount() && left <= orientationHelper.getTotalSpace(); i++, left = left + layoutItem(child, left)) {
            child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
        }
        layoutFinished = true;
    }

    /**
     * 获取Item的top坐标
     *
     * @param view 子View
     * @return item距离顶部的像素
     */
    private int getItemTop(View view) {
        // Centers vertically within the padded content area, e.g. height 300 with no padding and a
        // child of 200 gives top 50.
        return (getContentHeight() - getDecoratedMeasuredHeight(view)) / 2 + getPaddingTop();
    }

    /**
     * 获取内容布局高度
     *
     * @return 布局高度
     */
    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * 设置是否循环轮播
     *
     * @param circular boolean
     */
    public void setCircular(boolean circular) {
        this.circular = circular;
        // Clearing the flag lets the next layout pass rebuild the pages from position 0.
        this.layoutFinished = false;
    }
}
