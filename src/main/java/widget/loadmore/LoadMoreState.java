/*
 * Immutable set of four flags describing the load-more footer's state, passed to
 * LoadMoreView.setLoadMoreState.
 */
package widget.loadmore;

public class LoadMoreState {
    public final boolean enabled;
    public final boolean hasMore;
    public final boolean loading;
    public final boolean overflowsScreen;

    public LoadMoreState(boolean enabled, boolean hasMore, boolean loading, boolean overflowsScreen) {
        this.enabled = enabled;
        this.hasMore = hasMore;
        this.loading = loading;
        this.overflowsScreen = overflowsScreen;
    }
}
