package app.base.mobile.study.home.mainpage.holder.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A column of recommended subjects, one under another.
 */
public class SubjectColumnHolder extends SubscribeColumnHolder {

    public SubjectColumnHolder(View itemView) {
        super(itemView, RecyclerView.VERTICAL);
    }
}
