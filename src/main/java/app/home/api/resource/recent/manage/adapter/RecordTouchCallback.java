/*
 * Sets up ItemTouchHelper for vertical, drag-only reordering. Long-press drag and swipe are both
 * disabled, so a drag has to be started explicitly through the ItemTouchHelper. onMove turns
 * adapter positions into list indices by subtracting offset and passes them to ItemMoveListener.
 * The selected holder is raised when a drag begins and lowered again in clearView.
 */
package app.home.api.resource.recent.manage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import home.resource.holder.ResourceViewHolder;

public class RecordTouchCallback extends ItemTouchHelper.Callback {

    public ItemMoveListener moveListener;
    /**
     * Number of adapter rows that come before index 0 of the listener's list. Example: with offset
     * 1, adapter positions 3 and 4 become indices 2 and 3.
     */
    public int offset = 0;

    public RecordTouchCallback(ItemMoveListener listener, int offset) {
        this.moveListener = listener;
        this.offset = offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Up and down drag directions with no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The listener's result is returned to ItemTouchHelper as whether the move took place. A
        // target shifted below zero by offset gets false from the listeners shown.
        return moveListener.moveItem(viewHolder.getAdapterPosition() - offset, target.getAdapterPosition() - offset);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Called when the drag ends, and undoes the raise applied in onSelectedChanged.
        if (viewHolder instanceof ResourceViewHolder) {
            ((ResourceViewHolder) viewHolder).resetElevation();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        //切换选中状态
        if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // A non-null holder with a non-idle state means a drag has begun on it. The idle call
            // passes a null holder, so lowering is left to clearView.
            if (viewHolder instanceof ResourceViewHolder) {
                ((ResourceViewHolder) viewHolder).elevate();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

}
