/*
 * Base adapter for lists whose rows can be reordered by dragging: subclasses implement swapItems,
 * and a DragListener set through setListener receives the picked holder and the end of a drag.
 */
package app.home.recommend.drag;

import android.support.v7.widget.RecyclerView;

public abstract class DragAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public DragListener listener;

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    public abstract boolean swapItems(int oldPosition, int newPosition);

    public interface DragListener {
        void onItemSelected(RecyclerView.ViewHolder holder);

        void onStopDrag();
    }
}
