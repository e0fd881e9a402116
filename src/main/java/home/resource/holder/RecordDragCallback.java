/*
 * Lets the record list be reordered by vertical drag only, forwarding each move to
 * RecentRecordAdapter.moveItem and raising the dragged row while it is held. Long-press drag and
 * swiping are both off, so a drag begins only when something starts it explicitly, such as the
 * adapter's handle listener.
 */
package home.resource.holder;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class RecordDragCallback extends ItemTouchHelper.Callback {
    public RecentRecordAdapter adapter;

    public RecordDragCallback(RecentRecordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Allows up and down drag directions and no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // the divider at position 0 is not a drop target
        if (target.getAdapterPosition() == 0) return false;
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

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
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RecentRecordAdapter.RecordViewHolder) {
            ((RecentRecordAdapter.RecordViewHolder) viewHolder).resetElevation();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Raises the row when it is picked up; clearView lowers it again when the drag ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof RecentRecordAdapter.RecordViewHolder) {
            ((RecentRecordAdapter.RecordViewHolder) viewHolder).elevate();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
