/*
 * Extends a linear layout manager so it can say whether the list has scrolled past a given pixel
 * distance without asking every row for its offset. After each layout pass, onLayoutCompleted
 * records the height of every attached child, keyed by adapter position, but only while the first
 * visible position is below 40. isScrolledPast adds the cached heights of the rows above the first
 * visible row to how far that row sits above the top edge.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.mobile.note.ui.LinearLayoutManagerWrap;

import java.util.HashMap;
import java.util.Map;

public class LinearLayoutManagerCompat extends LinearLayoutManagerWrap {

    public static final int MAX_SCAN_POSITION = 40;
    /**
     * Maps adapter position to measured pixel height; an entry is overwritten on each layout pass
     * and is never removed.
     */
    public Map<Integer, Integer> itemHeights = new HashMap<>();
    /**
     * At or beyond this first visible position, isScrolledPast answers true without summing
     * anything.
     */
    public int threshold = MAX_SCAN_POSITION;

    public LinearLayoutManagerCompat(Context context) {
        super(context);
    }

    public LinearLayoutManagerCompat(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManagerCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Estimates the scroll offset from the cached item heights
    public boolean isScrolledPast(int pixelOffset) {
        if (getChildCount() == 0) return false;

        int firstVisiblePosition = findFirstVisibleItemPosition();
        if (firstVisiblePosition >= threshold) return true;

        try {
            View firstView = findViewByPosition(firstVisiblePosition);
            if (firstView != null) {

                // getY is zero or negative for a row partly scrolled off the top, so negating it
                // adds the hidden part. Example: cached rows of 100 and 120 above a third row at y
                // = -30 give 30 + 100 + 120 = 250.
                int totalScrollY = -(int) firstView.getY();
                for (int i = 0; i < firstVisiblePosition; i++) {

                    Integer h = itemHeights.get(i);
                    // A position that was never laid out counts as zero, so gaps in the cache
                    // lower the estimate.
                    totalScrollY += (h == null ? 0 : h);
                }
                return totalScrollY >= pixelOffset;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        int firstVisiblePosition = findFirstVisibleItemPosition();
        // Caching stops once the first visible position reaches 40, so the map stays bounded to
        // about the first 40 positions plus one screen of rows.
        if (firstVisiblePosition >= MAX_SCAN_POSITION) {
            return;
        }

        // Remember the height of each laid out item by its adapter position
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != null) {
                itemHeights.put(firstVisiblePosition, view.getHeight());
            }
            firstVisiblePosition++;
        }
    }
}
