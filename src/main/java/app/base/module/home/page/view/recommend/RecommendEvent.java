package app.base.module.home.page.view.recommend;

/**
 * Posted by a home sub-tab when its list scrolls past (true) or back above (false) the point where
 * the "to top" button shows.
 */
public class RecommendEvent {
    public boolean showToTop;

    public RecommendEvent(boolean showToTop) {
        this.showToTop = showToTop;
    }
}
