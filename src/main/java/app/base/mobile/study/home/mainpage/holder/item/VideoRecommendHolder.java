package app.base.mobile.study.home.mainpage.holder.item;

import android.view.View;

/**
 * A recommended video: the big-cover row layout.
 */
public class VideoRecommendHolder extends RecommendHolder {

    public VideoRecommendHolder(View itemView) {
        super(itemView);
    }
}
