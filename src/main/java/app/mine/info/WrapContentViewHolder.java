/*
 * Holds a RecyclerView item and gives a not-yet-measured item view full-width, content-height
 * layout params.
 */
package app.mine.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrapContentViewHolder extends RecyclerView.ViewHolder {

    public WrapContentViewHolder(View itemView) {
        super(itemView);
        // Both sizes are 0 before the first layout, as with a freshly inflated view. Any layout
        // params set earlier are then replaced.
        if (itemView.getWidth() == 0 && itemView.getHeight() == 0) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }

}
