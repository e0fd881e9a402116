/*
 * Closes an open SwipeLeftDeleteItem row when a new touch starts outside it, and drops that touch.
 * Touches on the open row, or made when no row is open, pass to the RecyclerView as usual. Extra
 * fingers are dropped, so only single-pointer gestures reach the rows.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwipeMenuRecyclerView extends RecyclerView {
    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Nullable
    private SwipeLeftDeleteItem findOpenItem() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = getChildAt(i);
            SwipeLeftDeleteItem swipeItem = asSwipeItem(itemView);
            if (swipeItem == null)
                continue;
            if (swipeItem.isOpen()) {
                return swipeItem;
            }
        }
        return null;
    }

    @Nullable
    private SwipeLeftDeleteItem asSwipeItem(View itemView) {
        if (itemView instanceof SwipeLeftDeleteItem)
            return (SwipeLeftDeleteItem) itemView;
        return null;
    }

    /**
     * Hit rects are in this view's coordinates, the same space as the event's x and y; invisible
     * children are skipped.
     */
    @Nullable
    private View findChildAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0, len = getChildCount(); i < len; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != VISIBLE)
                continue;
            childView.getHitRect(rect);
            if (rect.contains(x, y)) {
                return childView;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            SwipeLeftDeleteItem openItem = findOpenItem();
            if (openItem != null) {
                // A down outside the open row animates it closed and returns false. With the down
                // not handled, the rest of that gesture is not delivered here, so the tap does
                // nothing else.
                if (openItem != findChildAt(x, y)) {
                    openItem.close();
                    return false;
                }
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // Returning false for an added pointer keeps second fingers away from the rows and the
            // list.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
