package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the user's own groups (the tree held by GroupManager, folders included) for names
 * holding the keyword, off the main thread, then shows the matches in the embedded list of the
 * fragment. A result whose keyword is no longer the fragment's is dropped.
 */
public class GroupSearchRunnable implements Runnable {

    public final GroupListFragment fragment;
    public final Context context;
    public final String keyword;

    public GroupSearchRunnable(GroupListFragment fragment, Context context, String keyword) {
        this.fragment = fragment;
        this.context = context;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        final List<Group> found = new ArrayList<>();
        if (keyword != null && keyword.length() > 0) {
            collect(GroupManager.getInstance(context).getRootGroup(), found);
        }
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAdded() || !keyword.equals(fragment.keyword)) {
                    fragment.loadingGroups = false;
                    return;
                }
                fragment.groups.clear();
                fragment.groups.addAll(found);
                fragment.adapter.notifyDataSetChanged();
                fragment.noDataTip.setVisibility(View.GONE);
                fragment.loadingGroups = false;
            }
        });
    }

    private void collect(Group folder, List<Group> found) {
        if (folder == null || folder.getList() == null) {
            return;
        }
        for (Group group : folder.getList()) {
            if (group.getIsFolder() == 1) {
                collect(group, found);
            } else if (group.getName() != null && group.getName().contains(keyword)) {
                found.add(group);
            }
        }
    }
}
