package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the user's own groups (the tree held by GroupManager, folders included) for names
 * holding the keyword, off the main thread, then hands the matches to a ListUpdateRunnable on the
 * fragment's main-thread handler, which shows them in the embedded list.
 */
public class GroupSearchRunnable implements Runnable {

    /** The fragment whose list shows the result. */
    public final GroupListFragment this$0;
    public final Context context;
    /** The keyword searched; a result whose keyword is no longer the fragment's is searched again. */
    public final String val$d;

    public GroupSearchRunnable(GroupListFragment fragment, Context context, String keyword) {
        this.this$0 = fragment;
        this.context = context;
        this.val$d = keyword;
    }

    @Override
    public void run() {
        final List<Group> found = new ArrayList<>();
        if (val$d != null && val$d.length() > 0) {
            collect(GroupManager.getInstance(context).getRootGroup(), found);
        }
        this$0.handler.post(new ListUpdateRunnable(this, found));
    }

    private void collect(Group folder, List<Group> found) {
        if (folder == null || folder.getList() == null) {
            return;
        }
        for (Group group : folder.getList()) {
            if (group.getIsFolder() == 1) {
                collect(group, found);
            } else if (group.getName() != null && group.getName().contains(val$d)) {
                found.add(group);
            }
        }
    }
}
