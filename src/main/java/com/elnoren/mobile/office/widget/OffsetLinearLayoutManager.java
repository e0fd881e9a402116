/*
 * Estimates a vertical list's scroll offset from measured item heights. onLayoutCompleted records
 * each attached child's height under its adapter position. computeVerticalScrollOffset adds up the
 * recorded heights of all positions above the first visible item, plus how far that item's top
 * sits above the list top. A position's entry is replaced each time it is laid out again.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class OffsetLinearLayoutManager extends LinearLayoutManager {

    // Child heights by adapter position, recorded after each layout pass
    public final Map<Integer, Integer> itemHeights = new HashMap<>();

    public OffsetLinearLayoutManager(Context context) {
        super(context);
    }

    public OffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public OffsetLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        int scrollOffset = 0;
        try {
            int firstVisibleItemPosition = findFirstVisibleItemPosition();
            View firstVisibleItem = findViewByPosition(firstVisibleItemPosition);
            if (firstVisibleItem != null) {
                // Example: the first visible item is at position 3 with its top at y -40, and
                // positions 0 to 2 have recorded heights 100, 120 and 80. That gives 40 + 300 =
                // 340. Positions never laid out count as 0, and any exception makes the result 0.
                scrollOffset = -(int) firstVisibleItem.getY();
                for (int i = 0; i < firstVisibleItemPosition; i++) {
                    scrollOffset += itemHeights.get(i) == null ? 0 : itemHeights.get(i);
                }
            }
        } catch (Exception e) {
            scrollOffset = 0;
        }
        return scrollOffset;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                itemHeights.put(getPosition(child), child.getHeight());
            }
        }
    }
}
