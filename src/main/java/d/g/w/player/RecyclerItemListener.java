/*
 * Receives clicks and long clicks on RecyclerView items, with the item position.
 */
package d.g.w.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface RecyclerItemListener {
    void onItemClick(RecyclerView parent, View view, int position);

    void onItemLongClick(RecyclerView parent, View view, int position);
}
