/*
 * Tracks which calendar page a paging RecyclerView has settled on and reports it to a listener. A
 * PagerSnapHelper snaps scrolling to one item at a time, and its findSnapView picks the child
 * nearest the center. Both onLayoutCompleted and onScrollStateChanged (when idle) find the snapped
 * position, update the shared isAtStart/isAtEnd flags and call OnCalendarSnapListener. No report
 * is sent while listener is null or when the snapped child is not a BaseCalendarView.
 */
package app.calendar.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.cache.store.Logger2;

import com.elnoren.mobile.office.calendarview.BaseCalendarView;

public final class CalendarSnapLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {
    public static final String TAG = "b";

    public OnCalendarSnapListener listener;

    public final PagerSnapHelper snapHelper = new PagerSnapHelper();

    /**
     * Edge flags shared by both reporting paths; at most one is true at a time, and both are false
     * for a middle item.
     */
    public boolean isAtEnd = false;
    public boolean isAtStart = false;


    public CalendarSnapLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setListener(OnCalendarSnapListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        // Registers this manager for child attach callbacks; onDetachedFromWindow removes the same
        // registration.
        view.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception raised while laying out children is logged by its message under TAG and is
        // not rethrown to the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, e.getMessage());
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (listener == null) {
            return;
        }
        View view = snapHelper.findSnapView(this);
        if (!(view instanceof BaseCalendarView)) {
            return;
        }
        int position = getPosition(view);
        int c = getItemCount();
        // Example: with 5 items, position 0 sets isAtStart, position 4 sets isAtEnd, and positions
        // 1 to 3 clear both; with a single item, position 0 takes the first branch, so only
        // isAtStart is set.
        if (position == 0) {
            isAtStart = true;
            isAtEnd = false;
        } else if (position + 1 == c) {
            isAtEnd = true;
            isAtStart = false;
        } else {
            isAtStart = false;
            isAtEnd = false;
        }

        final View centerView = snapHelper.findSnapView(this);
        if (centerView != null) {
            position = getPosition(centerView);
            // Unlike the idle path, this reports after every completed layout, even when the edge
            // flags did not change.
            listener.onCalendarSnapped((BaseCalendarView) view, c, position, isAtStart, isAtEnd);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            View view = snapHelper.findSnapView(this);
            if (!(view instanceof BaseCalendarView)) {
                return;
            }
            int position = getPosition(view);
            int c = getItemCount();
            // At an edge the report is sent only when the flag was not already set, so settling
            // again on the first or last page, or settling there after a layout already reported
            // it, does not repeat the callback; middle pages are reported every time.
            if (position == 0) {
                if (isAtStart) return;
                isAtStart = true;
                isAtEnd = false;
            } else if (position + 1 == c) {
                if (isAtEnd) return;
                isAtEnd = true;
                isAtStart = false;
            } else {
                isAtStart = false;
                isAtEnd = false;
            }

            listener.onCalendarSnapped((BaseCalendarView) view, c, position, isAtStart, isAtEnd);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        return scrolled;
    }


    @Override
    public void onChildViewAttachedToWindow(View view) {

    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }

    public interface OnCalendarSnapListener {
        void onCalendarSnapped(final BaseCalendarView item, final int itemCounts, final int pos, final boolean isAtStart, final boolean isAtEnd);
    }
}
