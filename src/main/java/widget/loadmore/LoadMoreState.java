package widget.loadmore;

/**
 * Immutable snapshot of the load-more footer's state.
 */
public class LoadMoreState {
    public final boolean enabled;
    public final boolean hasMore;
    public final boolean failed;
    public final boolean empty;

    public LoadMoreState(boolean enabled, boolean hasMore, boolean failed, boolean empty) {
        this.enabled = enabled;
        this.hasMore = hasMore;
        this.failed = failed;
        this.empty = empty;
    }
}
