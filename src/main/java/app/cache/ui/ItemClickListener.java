/*
 * Receives the holder of a row tapped in the cache list.
 */
package app.cache.ui;

import android.support.v7.widget.RecyclerView;

public interface ItemClickListener {
    void onItemClick(RecyclerView.ViewHolder holder);
}
