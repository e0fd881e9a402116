package study.home.mainpage.holder.callback;

/**
 * A home sub-tab tells its host page about refreshes: the result of a refresh it ran (so the
 * host can end its pull-to-refresh) and a refresh it asks for when it is shown again.
 */
public interface RecommendRefreshCallback {

    void onRefreshResult(boolean success);

    void onRefreshRequested();
}
