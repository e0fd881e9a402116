/*
 * Tests view holders; accepts lets every holder through unless overridden.
 */
package app.files;

import android.support.v7.widget.RecyclerView;

public abstract class HolderPredicate {
    public abstract boolean matches(RecyclerView.ViewHolder vh);
    public boolean accepts(RecyclerView.ViewHolder vh) { return true; }
}
