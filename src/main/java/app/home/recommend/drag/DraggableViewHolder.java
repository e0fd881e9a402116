/*
 * Holder whose item view is given translation Z 10 while it is dragged and 0 once the drag
 * callback clears it.
 */
package app.home.recommend.drag;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DraggableViewHolder extends RecyclerView.ViewHolder {
    public DraggableViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void resetElevation() {
        itemView.setTranslationZ(0);
    }

    public void raiseElevation() {
        itemView.setTranslationZ(10);
    }
}
