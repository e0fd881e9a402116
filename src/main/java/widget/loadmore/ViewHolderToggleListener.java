/*
 * Callback reporting whether a RecyclerView holder has become active or inactive.
 */
package widget.loadmore;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderToggleListener {
    void onToggle(RecyclerView.ViewHolder holder, boolean active);
}
