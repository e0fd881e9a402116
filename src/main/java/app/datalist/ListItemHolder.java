/*
 * Wraps an item view in a RecyclerView holder and adds no fields or behavior.
 */
package app.datalist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListItemHolder extends RecyclerView.ViewHolder {
    public ListItemHolder(@NonNull View itemView) {
        super(itemView);
    }
}
