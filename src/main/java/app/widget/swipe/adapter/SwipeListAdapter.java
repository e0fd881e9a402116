package app.widget.swipe.adapter;

import android.widget.BaseAdapter;

/**
 * Adapter for a swipe list: each row may be swiped open to show its options unless the adapter
 * says otherwise.
 */
public abstract class SwipeListAdapter extends BaseAdapter {

    /**
     * Whether the row at position may be swiped open.
     */
    public boolean isItemSwipeable(int position) {
        return true;
    }
}
