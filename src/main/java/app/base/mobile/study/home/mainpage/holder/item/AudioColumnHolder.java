package app.base.mobile.study.home.mainpage.holder.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A column of recommended audio, one under another.
 */
public class AudioColumnHolder extends SubscribeColumnHolder {

    public AudioColumnHolder(View itemView) {
        super(itemView, RecyclerView.VERTICAL);
    }
}
