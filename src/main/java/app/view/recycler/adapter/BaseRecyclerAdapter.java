package app.view.recycler.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Recycler adapter whose subclasses name each row's view type through getItemType.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    public abstract int getItemType(int position);
}
