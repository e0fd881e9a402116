/*
 * Callback invoked with a RecyclerView holder when that holder is unbound.
 */
package widget.loadmore;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderRecycler {
    void onUnbind(RecyclerView.ViewHolder holder);
}
