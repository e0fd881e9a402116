package app.base.mobile.study.home.mainpage.holder.item;

import android.view.View;

/**
 * Recommended items of kinds the list has no own row for, shown with the plain row layout.
 */
public class OtherRecommendHolder extends RecommendHolder {

    public OtherRecommendHolder(View itemView) {
        super(itemView);
    }
}
