/*
 * Callback invoked with a RecyclerView holder when that holder is bound.
 */
package widget.loadmore;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderBinder {
    void onBind(RecyclerView.ViewHolder holder);
}
