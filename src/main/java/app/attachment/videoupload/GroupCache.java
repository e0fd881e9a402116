/*
 * Keeps an in-memory map from group id to GroupWrapper, built from the groups the Hyphenate chat
 * SDK (EMClient) holds locally. The map is filled lazily: getGroups, findGroup and putGroup call
 * loadAllGroups while it is still null, and replaceWithCached always reloads it first. findGroup
 * falls back to a single SDK lookup and stores what it finds, while refreshGroup and addGroup wrap
 * one SDK group and overwrite its entry.
 */
package app.attachment.videoupload;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import chat.model.GroupWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GroupCache {
    public static GroupCache instance;
    public ConcurrentMap<String, GroupWrapper> groupMap;

    public static GroupCache getInstance() {
        if (instance == null) {
            instance = new GroupCache();
        }
        return instance;
    }

    /**
     * Swaps each list element, in place, for the cached wrapper with the same group id; removing
     * and re-adding at index i keeps the size and order, so the loop index stays valid. Elements
     * with no cached match are left unchanged.
     */
    public void replaceWithCached(List<GroupWrapper> groupWrappers) {
        loadAllGroups();
        if (groupWrappers == null) return;
        for (int i = 0; i < groupWrappers.size(); i++) {
            GroupWrapper wrapper = groupWrappers.get(i);
            for (GroupWrapper cachedGroup : groupMap.values()) {
                if (TextUtils.equals(wrapper.getGroupId(), cachedGroup.getGroupId())) {
                    groupWrappers.remove(i);
                    groupWrappers.add(i, cachedGroup);
                    break;
                }
            }
        }
    }

    public void loadAllGroups() {
        // Filled in a local map and assigned in one step, so readers of groupMap see either the
        // old full map or the new one, never a half-filled one. A null SDK list yields an empty
        // map.
        ConcurrentMap<String, GroupWrapper> groupMap = new ConcurrentHashMap<>();
        List<EMGroup> emGroups = EMClient.getInstance().groupManager().getAllGroups();
        if (emGroups != null) {
            for (EMGroup emGroup : emGroups) {
                GroupWrapper groupWrapper = new GroupWrapper(emGroup);
                groupMap.put(groupWrapper.getGroupId(), groupWrapper);
            }
        }
        GroupCache.this.groupMap = groupMap;
    }

    public void refreshGroup(String groupId) {
        EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
        if (emGroup != null) {
            addGroup(emGroup);
        }
    }

    public void addGroup(EMGroup emGroup) {
        if (emGroup == null) return;
        GroupWrapper groupWrapper = new GroupWrapper(emGroup);
        putGroup(groupWrapper);
    }

    public void putGroup(GroupWrapper group) {
        if (groupMap == null) {
            loadAllGroups();
            return;
        }
        if (group == null || group.getGroup() == null) {
            return;
        }
        groupMap.put(group.getGroupId(), group);
    }

    public List<GroupWrapper> getGroups() {
        if (groupMap == null) {
            loadAllGroups();
        }
        return new ArrayList<>(groupMap.values());
    }

    public GroupWrapper findGroup(String groupId) {
        if (groupMap == null) {
            loadAllGroups();
        }
        // A cache miss is retried against the SDK; if the SDK has no such group either, null is
        // returned and nothing is stored.
        GroupWrapper groupWrapper = groupMap.get(groupId);
        if (groupWrapper == null) {
            EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
            if (emGroup != null) {
                groupWrapper = new GroupWrapper(emGroup);
                groupMap.put(groupWrapper.getGroupId(), groupWrapper);
            }
        }
        return groupWrapper;
    }

}
