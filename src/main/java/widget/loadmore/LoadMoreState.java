package widget.loadmore;

/**
 * Immutable snapshot of the load-more footer's state.
 */
public class LoadMoreState {
    public final boolean enabled;
    public final boolean hasMore;
    public final boolean loading;
    public final boolean empty;

    public LoadMoreState(boolean enabled, boolean hasMore, boolean loading, boolean empty) {
        this.enabled = enabled;
        this.hasMore = hasMore;
        this.loading = loading;
        this.empty = empty;
    }
}
