/*
 * Applies a finished group load to the GroupListFragment reached through this$1's this$0
 * reference. It clears the loading flag, replaces the list and refreshes the adapter, then
 * reloads, shows the empty state or toggles the footer.
 */
package com.elnoren.mobile.group.branch;

import android.view.View;

import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

public class ListUpdateRunnable implements Runnable {
    public final List items;

    public final GroupSearchRunnable this$1;

    public ListUpdateRunnable(GroupSearchRunnable loadTask, List list) {
        this.this$1 = loadTask;
        this.items = list;
    }

    @Override
    public void run() {
        // The flag is cleared before the attachment check, so it is reset even when the result is
        // thrown away.
        GroupListFragment.setLoading(this.this$1.this$0, false);
        if (!this.this$1.this$0.isAdded() || CommonUtils2.isActivityDestroyed(this.this$1.this$0.getActivity())) return;

        GroupListFragment.getLoadingView(this.this$1.this$0).setVisibility(View.GONE);
        GroupListFragment.getGroups(this.this$1.this$0).clear();
        GroupListFragment.getGroups(this.this$1.this$0).addAll(this.items);
        GroupListFragment.getAdapter(this.this$1.this$0).notifyDataSetChanged();
        // a stale result (request value no longer current) triggers a reload
        if (!StringUtils3.isEqual(this.this$1.val$d, GroupListFragment.getCurrentGroup(this.this$1.this$0))) {
            GroupListFragment.reloadGroups(this.this$1.this$0);
        } else if (GroupListFragment.getGroups(this.this$1.this$0).isEmpty()) {
            GroupListFragment.showEmptyState(this.this$1.this$0);
        } else {
            // The footer is shown only when the from type is 1 and hidden for any other value.
            if (GroupListFragment.getFromType(this.this$1.this$0) == 1) {
                GroupListFragment.getFooterTrigger(this.this$1.this$0).show();
            } else {
                GroupListFragment.getFooterTrigger(this.this$1.this$0).hide();
            }
        }
    }
}
