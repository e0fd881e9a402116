package app.base.mobile.study.home.mainpage.holder.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A column of recommended books, side by side.
 */
public class BookColumnHolder extends SubscribeColumnHolder {

    public BookColumnHolder(View itemView) {
        super(itemView, RecyclerView.HORIZONTAL);
    }
}
