package app.chat.util;

import android.content.Context;

import com.hyphenate.chat.EMClient;

import app.base.lifecycle.AppLifecycleManager;
import app.chat.message.NotifyDisabledStore;
import app.datalist.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The no-disturb lists: group chats and persons whose new messages neither notify nor count as
 * unread. Both lists are read from NotifyDisabledStore on first use and kept in memory; the group
 * setting is also sent to the IM server.
 */
public class GroupPushManager {
    private static final Executor executor = ThreadPools.createDefault();
    private static List<String> mutedGroups;
    private static List<String> mutedUsers;

    private static Context context() {
        return AppLifecycleManager.getInstance().getApplication();
    }

    /**
     * Ids of the groups with no-disturb on.
     */
    public static synchronized List<String> getMutedList() {
        if (mutedGroups == null) {
            String uid = EMClient.getInstance().getCurrentUser();
            mutedGroups = new ArrayList<>(NotifyDisabledStore.getDisabledGroupsNew(context(), uid));
        }
        return new ArrayList<>(mutedGroups);
    }

    public static synchronized void setMutedList(List<String> groupIds) {
        mutedGroups = groupIds != null ? new ArrayList<>(groupIds) : new ArrayList<String>();
    }

    /**
     * Ids of the persons with no-disturb on.
     */
    public static synchronized List<String> getPendingList() {
        if (mutedUsers == null) {
            mutedUsers = new ArrayList<>(NotifyDisabledStore.getDisabledUsers(context()));
        }
        return new ArrayList<>(mutedUsers);
    }

    public static synchronized void onMutedListChanged(List<String> userIds) {
        mutedUsers = userIds != null ? new ArrayList<>(userIds) : new ArrayList<String>();
    }

    /**
     * Turns no-disturb on for the group on the IM server (no offline push for it).
     */
    public static void enableGroupPush(String groupId) {
        updatePushService(groupId, true);
    }

    /**
     * Turns no-disturb off for the group on the IM server.
     */
    public static void disableGroupPush(String groupId) {
        updatePushService(groupId, false);
    }

    private static void updatePushService(final String groupId, final boolean noPush) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().pushManager()
                            .updatePushServiceForGroup(Collections.singletonList(groupId), noPush);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
