/*
 * Touch callback that lets rows of a DragAdapter move only up or down, with long-press drag and
 * swipe both turned off, so a drag has to be started from outside. Each move is handed to the
 * adapter's swapItems after positionOffset is subtracted from both positions. A
 * DraggableViewHolder is raised while it is held and lowered again when the helper clears it.
 */
package app.home.recommend.drag;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragCallback extends ItemTouchHelper.Callback {
    /**
     * Subtracted from both adapter positions before swapItems, e.g. offset 1 turns positions 3 and
     * 4 into 2 and 3.
     */
    public int positionOffset;// 位置的偏移量
    public DragAdapter adapter;

    public DragCallback(DragAdapter adapter, int positionOffset) {
        this.adapter = adapter;
        this.positionOffset = positionOffset;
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
        int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DraggableViewHolder) {
            ((DraggableViewHolder) viewHolder).resetElevation();
        }
    }

    // 交换位置
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // The helper uses swapItems' result to decide whether the move took place.
        return adapter.swapItems(viewHolder.getAdapterPosition() - positionOffset, target.getAdapterPosition() - positionOffset);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Elevation is raised only for an active drag; the idle call comes with a null holder,
        // which the instanceof check also rejects.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof DraggableViewHolder) {
                ((DraggableViewHolder) viewHolder).raiseElevation();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

}
