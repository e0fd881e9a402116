/*
 * Decides per RecyclerView holder whether it can load; isEnabled returns true unless overridden.
 */
package widget.loadmore;

import android.support.v7.widget.RecyclerView;

public abstract class ViewHolderPredicate {
    public abstract boolean isLoadable(RecyclerView.ViewHolder holder);
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }
}
