/*
 * Callback reporting that a RecyclerView row's checked state changed.
 */
package app.files;

import android.support.v7.widget.RecyclerView;

public interface ItemCheckListener {
    void onItemChecked(RecyclerView.ViewHolder viewHolder, boolean checked);
}
