/*
 * Declares one callback that starts a drag on a list row's holder.
 */
package app.book;

import android.support.v7.widget.RecyclerView;

public interface DragStarter {

	void startDrag(RecyclerView.ViewHolder viewHolder);
}
