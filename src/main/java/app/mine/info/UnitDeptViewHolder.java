/*
 * Holds a single item view and adds no fields or binding logic.
 */
package app.mine.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UnitDeptViewHolder extends RecyclerView.ViewHolder {
    public UnitDeptViewHolder(View itemView) {
        super(itemView);
    }
}
