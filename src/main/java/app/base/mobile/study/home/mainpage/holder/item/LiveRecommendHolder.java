package app.base.mobile.study.home.mainpage.holder.item;

import android.view.View;

/**
 * A recommended live broadcast: the row layout with a live cover.
 */
public class LiveRecommendHolder extends RecommendHolder {

    public LiveRecommendHolder(View itemView) {
        super(itemView);
    }
}
