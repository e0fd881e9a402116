package app.base.mobile.study.home.mainpage.holder.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A column of recommended videos, side by side.
 */
public class VideoColumnHolder extends SubscribeColumnHolder {

    public VideoColumnHolder(View itemView) {
        super(itemView, RecyclerView.HORIZONTAL);
    }
}
