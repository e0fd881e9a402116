package widget.loadmore;

/**
 * Immutable snapshot of the load-more footer's state.
 */
public class LoadMoreState {
    public final boolean loading;
    public final boolean hasMore;
    public final boolean failed;
    public final boolean empty;

    public LoadMoreState(boolean loading, boolean hasMore, boolean failed, boolean empty) {
        this.loading = loading;
        this.hasMore = hasMore;
        this.failed = failed;
        this.empty = empty;
    }
}
