/*
 * Callback invoked with the view holder of a clicked RecyclerView row.
 */
package app.files;

import android.support.v7.widget.RecyclerView;

public interface ItemClickListener {
    void onItemClick(RecyclerView.ViewHolder viewHolder);
}
