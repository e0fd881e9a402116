/*
 * Receives a row's holder and its new checked state whenever the row is toggled.
 */
package app.cache.ui;

import android.support.v7.widget.RecyclerView;

public interface ItemCheckListener {
    void onItemChecked(RecyclerView.ViewHolder holder, boolean checked);
}
