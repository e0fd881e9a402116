/*
 * Answers the page's request for the user's groups as a JSON array, optionally narrowed by
 * extendType. The constructor registers a listener with the GroupManager singleton. execute stores
 * extendType in a field and then takes one of two paths. If groups are already loaded and
 * non-empty, it filters and replies at once. If not, it starts a load, and the listener's
 * refreshGroupsByKeyword callback later filters with the stored extendType and replies. destory
 * must run to unregister the listener. The three lists are reused between calls.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base2.util.StringUtils2;
import app.group.listing.BaseGroupLoader;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_GET_USER_GROUPS")
@NBSInstrumented
public class GetUserGroupsProtocol extends BaseProtocol {

    /**
     * Kept as a field so that destory can remove the same instance it added.
     */
    public BaseGroupLoader groupListener;
    /**
     * Last requested filter. It is shared between execute and the asynchronous listener callback,
     * so a later call changes what a pending load answers with.
     */
    public String extendType;
    /**
     * Rebuilt from GroupManager on every filter pass. Entries with isFolder == 1 are dropped.
     */
    public List<Group> allGroups = new ArrayList<>();
    public List<Group> ordinaryGroups = new ArrayList<>();
    public List<Group> extendedGroups = new ArrayList<>();
    public Activity ownerActivity;

    public GetUserGroupsProtocol(FragmentActivity activity, WebClient webClient) {
        super(activity, webClient);

        this.ownerActivity = activity;

        groupListener = new GroupLoadListener(this.ownerActivity);
        // Registration happens before any execute call. A callback arriving first sees extendType
        // null, which TextUtils.isEmpty treats as empty, so all groups are sent.
        GroupManager.getInstance(this.ownerActivity).addListener(groupListener);
    }

    /**
     * Example: the list holds A (folder), B (extendType 0) and C (extendType 1). With extendType
     * "0", allGroups becomes [B, C] and the reply is [B]. With "1" the reply is [C]. With "" or
     * any other value such as "2", the reply is [B, C]. If allGroups ends up empty, no result is
     * sent at all.
     */
    private void filterGroups(String extendType) {
        List<Group> originalGroups = GroupManager.getInstance(getContext()).getGroupList();

        allGroups.clear();
        if (originalGroups != null && !originalGroups.isEmpty()) {
            for (int i = 0; i < originalGroups.size(); i++) {
                Group group = originalGroups.get(i);
                if (group != null && group.getIsFolder() != 1) {
                    allGroups.add(group);
                }
            }
        }

        if (TextUtils.isEmpty(extendType)) {
            if (allGroups != null && !allGroups.isEmpty()) {
                Gson gson = GsonProvider.getGson();
                // For a non-null Gson the instanceof test is true, so serialization goes through
                // the instrumentation wrapper. The payload is the plain JSON array of groups.
                sendResult(gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, allGroups) : gson.toJson(allGroups));
            }
        } else {
            if (extendType.equals("0")) {
                if (allGroups != null && !allGroups.isEmpty()) {
                    if (ordinaryGroups != null && !ordinaryGroups.isEmpty()) {
                        ordinaryGroups.clear();
                    }
                    for (Group group : allGroups) {
                        if (group.getExtendType() == 0) {
                            ordinaryGroups.add(group);
                        }
                    }

                    Gson gson = GsonProvider.getGson();
                    // When no group has extendType 0, the reply is an empty JSON array "[]" rather
                    // than no reply.
                    sendResult(gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, ordinaryGroups) : gson.toJson(ordinaryGroups));
                }
            } else if (extendType.equals("1")) {
                if (allGroups != null && !allGroups.isEmpty()) {
                    if (extendedGroups != null && !extendedGroups.isEmpty()) {
                        extendedGroups.clear();
                    }
                    for (Group group : allGroups) {
                        if (group.getExtendType() == 1) {
                            extendedGroups.add(group);
                        }
                    }

                    Gson gson = GsonProvider.getGson();
                    sendResult(gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, extendedGroups) : gson.toJson(extendedGroups));
                }
            } else {
                if (allGroups != null && !allGroups.isEmpty()) {
                    Gson gson = GsonProvider.getGson();
                    sendResult(gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, allGroups) : gson.toJson(allGroups));
                }
            }
        }
    }

    private void loadGroupsIfLoggedIn() {
        // Guests never trigger a load, so their request gets no answer.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        refreshGroupsFromServer();
    }

    private void refreshGroupsFromServer() {
        // The load mode depends on the cache. An empty cached list uses SYNC when shouldSync()
        // says so, and LOAD otherwise. A non-empty cache always uses SYNC.
        if (StringUtils2.isAllEmpty(GroupManager.getInstance(getContext()).getGroupData().getList())) {
            if (GroupManager.shouldSync()) {
                GroupManager.getInstance(getContext()).loadGroups(getContext(), GroupManager.LoadMode.SYNC);
            } else {
                GroupManager.getInstance(getContext()).loadGroups(getContext(), GroupManager.LoadMode.LOAD);
            }
        } else {
            GroupManager.getInstance(getContext()).loadGroups(getContext(), GroupManager.LoadMode.SYNC);
        }
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            extendType = jsonObject.optString("extendType");
            // When loading is needed, the reply comes later through GroupLoadListener rather than
            // from this call. If the data is loaded but the list is empty, nothing is sent.
            if (!GroupManager.isLoaded()) {
                loadGroupsIfLoggedIn();
            } else {
                if (!StringUtils2.isAllEmpty(GroupManager.getInstance(getContext()).getGroupData().getList())) {
                    filterGroups(extendType);
                }
            }
        } catch (Exception e) {
            // Invalid JSON in params is only logged, and no reply is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        super.destory();
        // Stops further callbacks so filterGroups no longer runs for this page after teardown.
        GroupManager.getInstance(getContext()).removeListener(groupListener);
    }

    /**
     * Of its four callbacks, only refreshGroupsByKeyword does any work. The other three are
     * deliberately empty.
     */
    public class GroupLoadListener extends BaseGroupLoader {

        public GroupLoadListener(Context context) {
            super(context);
        }

        @Override
        public void loadGroups(GroupManager.LoadMode mode) {
        }

        @Override
        public void refreshGroups(GroupManager.LoadMode mode) {
        }

        @Override
        public void loadGroupsByKeyword(GroupManager.LoadMode mode, String searchKey) {
        }

        @Override
        public void refreshGroupsByKeyword(GroupManager.LoadMode mode, String searchKey) {
            // Skips the reply while the owning activity is finishing, so no result is pushed to a
            // page that is going away.
            if (ownerActivity.isFinishing()) {
                return;
            }
            filterGroups(extendType);
        }
    }
}
