package app.base.mobile.study.home.mainpage.holder.listener;

/**
 * Listener a recommendation list's host sets for column-level actions (RecommendAdapter's
 * columnListener).
 */
public interface RecommendActionListener {
}
