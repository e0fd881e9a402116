package app.base.mobile.study.home.mainpage.holder.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A column of recommended journals, side by side.
 */
public class JournalColumnHolder extends SubscribeColumnHolder {

    public JournalColumnHolder(View itemView) {
        super(itemView, RecyclerView.HORIZONTAL);
    }
}
