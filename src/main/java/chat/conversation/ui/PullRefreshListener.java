package chat.conversation.ui;

import com.gartetor.widget.PullToRefreshAndLoadListView;

/**
 * Routes the list's pull-to-refresh, and its request for the next page, to the fragment's
 * refresh entry point (the next page of matching notices).
 */
public class PullRefreshListener implements PullToRefreshAndLoadListView.OnRefreshListener,
        PullToRefreshAndLoadListView.LoadNextPageListener {
    public final ConversationListFragment fragment;

    public PullRefreshListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        ConversationListFragment.refreshFromPull(fragment);
    }

    @Override
    public void onLoadNextPage() {
        ConversationListFragment.refreshFromPull(fragment);
    }
}
