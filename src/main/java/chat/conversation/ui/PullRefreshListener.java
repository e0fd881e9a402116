package chat.conversation.ui;

import com.gartetor.widget.PullToRefreshAndLoadListView;

/**
 * Routes the list's pull-to-refresh to the fragment's refresh entry point.
 */
public class PullRefreshListener implements PullToRefreshAndLoadListView.OnRefreshListener {
    public final ConversationListFragment fragment;

    public PullRefreshListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        ConversationListFragment.refreshFromPull(fragment);
    }
}
