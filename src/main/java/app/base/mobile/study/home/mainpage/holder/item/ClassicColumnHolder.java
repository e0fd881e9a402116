package app.base.mobile.study.home.mainpage.holder.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A column of special (classic) recommendations, one under another.
 */
public class ClassicColumnHolder extends SubscribeColumnHolder {

    public ClassicColumnHolder(View itemView) {
        super(itemView, RecyclerView.VERTICAL);
    }
}
