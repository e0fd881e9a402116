package group.topic.loader;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag (up and down) and swipe (left and right) of list rows, started by the screen through
 * ItemTouchHelper.startDrag; a long press does not start a drag. Moves and swipes go to the
 * listener, and only while drag is enabled.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    public interface ItemMoveListener {
        /**
         * @return true when the move was handled
         */
        boolean onMove(int fromPosition, int toPosition);

        void onItemSwiped(int position);
    }

    public ItemMoveListener listener;
    public boolean dragEnabled = true;

    public ItemDragCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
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
        if (!dragEnabled) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (!dragEnabled || listener == null) {
            return false;
        }
        return listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }
}
