package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.api.ApiUrls;
import app.group.listing.BaseGroupLoader;
import app.imaging.GsonProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的小组
 * <p>
 * Shared tree of the groups the user has joined: the root holds groups and folders, a folder
 * (isFolder == 1) holds its groups in its list. Loads go to the server and are reported to the
 * registered loaders (BaseGroupLoader): refreshGroups when a load starts,
 * refreshGroupsByKeyword on success, loadGroupsByKeyword on failure, and loadGroups when it has
 * finished. Local edits of the tree are reported to the change listeners.
 */
public class GroupManager {
    public static final String PREFS_NAME = "group_update_time";
    public static final int PAGE_COUNT = 1000;

    public enum LoadMode {
        /**
         * First load, with the full loading page.
         */
        LOAD,
        /**
         * Reload asked for by the user or after a change, with the light loading overlay.
         */
        REFRESH,
        /**
         * Quiet reload of a list that is already shown.
         */
        SYNC
    }

    public static GroupManager instance;
    /**
     * True once a load has succeeded, so an empty tree is known to be empty.
     */
    public static boolean loaded;

    public Context context;
    public Group root = newRootGroup();
    public boolean loading;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public List<BaseGroupLoader> loaders = new CopyOnWriteArrayList<>();
    public List<OnGroupChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    public List<OnGroupDataListener> dataListeners = new CopyOnWriteArrayList<>();

    public GroupManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager(context);
        }
        return instance;
    }

    public static Group newRootGroup() {
        Group group = new Group();
        group.setId("0");
        group.setIsFolder(1);
        group.setList(new ArrayList<Group>());
        return group;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isSynced() {
        return loaded;
    }

    public static boolean shouldSync() {
        return loaded;
    }

    public Group getRoot() {
        return root;
    }

    public Group getRootGroup() {
        return root;
    }

    public Group getGroupData() {
        return root;
    }

    /**
     * Every entry of the tree, folders included.
     */
    public List<Group> getGroupList() {
        List<Group> result = new ArrayList<>();
        collect(root, result, true);
        return result;
    }

    /**
     * Every group of the tree, without the folders.
     */
    public List<Group> getGroups() {
        List<Group> result = new ArrayList<>();
        collect(root, result, false);
        return result;
    }

    public List<Group> getAllGroups() {
        return getGroups();
    }

    public void collect(Group folder, List<Group> result, boolean withFolders) {
        if (folder == null || folder.getList() == null) {
            return;
        }
        for (Group item : folder.getList()) {
            if (item == null) {
                continue;
            }
            if (item.getIsFolder() == 1) {
                if (withFolders) {
                    result.add(item);
                }
                collect(item, result, withFolders);
            } else {
                result.add(item);
            }
        }
    }

    public Group findGroup(String id) {
        if (id == null) {
            return null;
        }
        if (id.equals(root.getId())) {
            return root;
        }
        for (Group item : getGroupList()) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    public Group getGroup(String id) {
        return findGroup(id);
    }

    /**
     * The children of the stored copy of folder; empty when the folder is not in the tree.
     */
    public List<Group> getChildGroups(Group folder) {
        Group stored = folder == null ? null : findGroup(folder.getId());
        if (stored == null || stored.getList() == null) {
            return new ArrayList<>();
        }
        return stored.getList();
    }

    /**
     * Number of groups in the folder and its subfolders.
     */
    public int getGroupCountInFolder(Group folder) {
        Group stored = folder == null ? null : findGroup(folder.getId());
        List<Group> result = new ArrayList<>();
        collect(stored != null ? stored : folder, result, false);
        return result.size();
    }

    public boolean isJoined(String bbsId) {
        if (bbsId == null) {
            return false;
        }
        for (Group item : getGroups()) {
            if (bbsId.equals(item.getBbsid())) {
                return true;
            }
        }
        return false;
    }

    public void load(Context context, LoadMode mode) {
        loadGroups(context, mode);
    }

    public void refresh() {
        loadGroups(context, LoadMode.REFRESH);
    }

    public void loadIfNeeded(Context context) {
        if (!loaded) {
            loadGroups(context, LoadMode.LOAD);
        }
    }

    /**
     * Loads the tree from the server and reports the steps to the registered loaders. A load
     * asked for while one runs is dropped.
     */
    public void loadGroups(Context context, final LoadMode mode) {
        if (loading) {
            return;
        }
        loading = true;
        for (BaseGroupLoader loader : loaders) {
            loader.refreshGroups(mode);
        }
        request(new RequestCallback() {
            @Override
            public void onResult(boolean success, String message) {
                loading = false;
                for (BaseGroupLoader loader : loaders) {
                    if (success) {
                        loader.refreshGroupsByKeyword(mode, message);
                    } else {
                        loader.loadGroupsByKeyword(mode, message);
                    }
                }
                for (BaseGroupLoader loader : loaders) {
                    loader.loadGroups(mode);
                }
                if (success) {
                    notifyGroupsChanged(true);
                }
            }
        });
    }

    /**
     * Loads the tree from the server for one caller.
     */
    public void loadGroups(Context context, final LoadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        request(new RequestCallback() {
            @Override
            public void onResult(boolean success, String message) {
                if (success) {
                    notifyGroupsChanged(true);
                }
                if (callback != null) {
                    callback.onResult(success, message);
                }
            }
        });
    }

    /**
     * Requests the joined groups off the main thread; on success the root's list is replaced.
     * The callback runs on the main thread.
     */
    public void request(final RequestCallback callback) {
        final String url = ApiUrls.circleListUrl(
                AccountManager.getInstance().getCurrentAccount().getUid(),
                AccountManager.getInstance().getCurrentAccount().getFid(),
                1, 0, null, PAGE_COUNT, null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String message = null;
                List<Group> groups = null;
                try {
                    JsonObject json = fetch(url);
                    message = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : null;
                    if (json.has("result") && json.get("result").getAsInt() == 1) {
                        groups = parseGroups(json);
                        success = true;
                    } else if (json.has("errorMsg") && !json.get("errorMsg").isJsonNull()) {
                        message = json.get("errorMsg").getAsString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
                final boolean ok = success;
                final String msg = message;
                final List<Group> result = groups;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            setGroups(result);
                            loaded = true;
                        }
                        callback.onResult(ok, msg);
                    }
                });
            }
        });
    }

    public static JsonObject fetch(String url) throws Exception {
        Bundle args = new Bundle();
        args.putString(com.gartetor.loader.support.DataLoader.KEY_API_URL, url);
        String raw = com.gartetor.loader.support.DataLoader.loadContent(args);
        return new JsonParser().parse(raw).getAsJsonObject();
    }

    /**
     * Reads data.list, whose folders carry their groups in their own list.
     */
    public static List<Group> parseGroups(JsonObject json) {
        List<Group> groups = new ArrayList<>();
        JsonElement data = json.get("data");
        if (data == null || !data.isJsonObject()) {
            return groups;
        }
        JsonElement list = data.getAsJsonObject().get("list");
        if (list == null || !list.isJsonArray()) {
            return groups;
        }
        Gson gson = GsonProvider.getGson();
        JsonArray array = list.getAsJsonArray();
        for (JsonElement element : array) {
            Group group = gson.fromJson(element, Group.class);
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Replaces the tree's content in place, so lists holding the root keep seeing it.
     */
    public void setGroups(List<Group> groups) {
        if (root.getList() == null) {
            root.setList(new ArrayList<Group>());
        }
        root.getList().clear();
        if (groups != null) {
            root.getList().addAll(groups);
        }
        linkParents(root);
    }

    public static void linkParents(Group folder) {
        if (folder.getList() == null) {
            return;
        }
        for (Group item : folder.getList()) {
            item.parent = folder;
            if (item.getIsFolder() == 1) {
                linkParents(item);
            }
        }
    }

    public void clear() {
        loaded = false;
        root.getList().clear();
        notifyGroupsChanged(false);
    }

    /**
     * Takes a group out of the tree after the user left it.
     */
    public void removeGroup(Context context, Group group) {
        if (group == null) {
            return;
        }
        if (removeFrom(root, group.getId())) {
            for (OnGroupDataListener listener : dataListeners) {
                listener.onCircleRemoved(group.getId());
            }
            notifyGroupsChanged(false);
        }
    }

    public boolean removeFrom(Group folder, String id) {
        if (folder.getList() == null || id == null) {
            return false;
        }
        for (int i = 0; i < folder.getList().size(); i++) {
            Group item = folder.getList().get(i);
            if (id.equals(item.getId())) {
                folder.getList().remove(i);
                return true;
            }
            if (item.getIsFolder() == 1 && removeFrom(item, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the given copy in place of the stored group with the same id.
     */
    public void saveGroup(Context context, Group group) {
        if (group == null) {
            return;
        }
        Group stored = findGroup(group.getId());
        if (stored == null || stored == group) {
            return;
        }
        Group parent = stored.parent != null ? stored.parent : root;
        int index = parent.getList().indexOf(stored);
        if (index >= 0) {
            group.parent = parent;
            parent.getList().set(index, group);
            notifyGroupsChanged(false);
        }
    }

    /**
     * Lets callback merge the new values into the stored group (null when there is none); the
     * change listeners are told when it reports a change.
     */
    public void updateGroup(Context context, Group group, GroupMergeCallback callback) {
        if (group == null || callback == null) {
            return;
        }
        Group stored = findGroup(group.getId());
        if (callback.merge(stored, group)) {
            notifyGroupsChanged(false);
        }
    }

    public void followGroup(String groupId) {
        Group stored = findGroup(groupId);
        if (stored != null) {
            stored.setAttention(1);
            notifyGroupsChanged(false);
        }
    }

    /**
     * The server decides where an unfollowed group goes, so the tree is loaded again.
     */
    public void cancelAttention() {
        refresh();
    }

    public void onGroupOpened(String groupId) {
        markRead(groupId);
    }

    public void markRead(String groupId) {
        Group stored = findGroup(groupId);
        if (stored != null && stored.getGroupUnReadMsgCount() > 0) {
            stored.setGroupUnReadMsgCount(0);
            notifyGroupsChanged(false);
        }
    }

    public void markPraised(long topicId) {
        for (OnGroupDataListener listener : dataListeners) {
            listener.onTopicPraised(topicId);
        }
    }

    public void markPraiseCanceled(long topicId) {
        for (OnGroupDataListener listener : dataListeners) {
            listener.onTopicPraiseCanceled(topicId);
        }
    }

    /**
     * Time up to which the user has seen the group's topics; 0 when never saved.
     */
    public long getLastUpdateTime(Context context, String uid, String groupId) {
        return prefs(context).getLong(uid + "_" + groupId, 0);
    }

    public void saveUpdateTime(Context context, String groupId, long time) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        prefs(context).edit().putLong(uid + "_" + groupId, time).apply();
    }

    /**
     * Topics from before joining count as seen.
     */
    public void updateJoinTime(Context context, String groupId, long time) {
        saveUpdateTime(context, groupId, time);
    }

    public SharedPreferences prefs(Context context) {
        return (context != null ? context : this.context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Asks the server whether the group has a data folder (group files shown).
     */
    public void checkDataFolder(Group group, final DataFolderCallback callback) {
        callback.onStart();
        final String url = ApiUrls.getGroupInfoUrl(group.getId(), group.getBbsid(),
                AccountManager.getInstance().getCurrentAccount().getPuid(), 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Boolean result = null;
                String error = null;
                try {
                    JsonObject json = fetch(url);
                    if (json.has("result") && json.get("result").getAsInt() == 1 && json.get("data") != null
                            && json.get("data").isJsonObject()) {
                        Group info = GsonProvider.getGson().fromJson(json.get("data"), Group.class);
                        result = info != null && info.getIsShowCircleCloud() == 1;
                    } else {
                        error = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                final Boolean ok = result;
                final String msg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok != null) {
                            callback.onResult(ok);
                        } else {
                            callback.onError(msg);
                        }
                    }
                });
            }
        });
    }

    public void notifyGroupsChanged(boolean force) {
        for (OnGroupChangeListener listener : changeListeners) {
            listener.onGroupsChanged(force);
        }
    }

    public void addListener(BaseGroupLoader loader) {
        if (loader != null && !loaders.contains(loader)) {
            loaders.add(loader);
        }
    }

    public void removeListener(BaseGroupLoader loader) {
        loaders.remove(loader);
    }

    public void addLoadListener(BaseGroupLoader loader) {
        addListener(loader);
    }

    public void removeLoadListener(BaseGroupLoader loader) {
        removeListener(loader);
    }

    public void registerLoader(BaseGroupLoader loader) {
        addListener(loader);
    }

    public void unregisterLoader(BaseGroupLoader loader) {
        removeListener(loader);
    }

    public void addChangeListener(OnGroupChangeListener listener) {
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void removeChangeListener(OnGroupChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        addChangeListener(listener);
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
        removeChangeListener(listener);
    }

    public void addDataListener(OnGroupDataListener listener) {
        if (listener != null && !dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public void removeDataListener(OnGroupDataListener listener) {
        dataListeners.remove(listener);
    }

    public interface RequestCallback {
        void onResult(boolean success, String message);
    }

    public interface OnGroupChangeListener {
        void onGroupsChanged(boolean force);
    }

    public interface GroupChangeListener extends OnGroupChangeListener {
    }

    public interface OnGroupDataListener {
        void onTopicPraised(long topicId);

        void onTopicPraiseCanceled(long topicId);

        void onCircleRemoved(String circleId);
    }

    /**
     * Result of loadGroups(context, callback); some pages name the result onLoaded.
     */
    public interface LoadCallback {
        void onStart();

        default void onResult(boolean success, String msg) {
            onLoaded(success, msg);
        }

        default void onLoaded(boolean success, String msg) {
        }
    }

    public interface GroupLoadCallback extends LoadCallback {
        void onComplete(boolean success, String message);

        @Override
        default void onResult(boolean success, String msg) {
            onComplete(success, msg);
        }
    }

    /**
     * Merges newGroup into the stored group (null when there is none); true when it changed.
     */
    public interface GroupMergeCallback {
        boolean merge(Group oldGroup, Group newGroup);
    }

    public interface GroupUpdateCallback extends GroupMergeCallback {
        boolean update(Group item, Group newItem);

        @Override
        default boolean merge(Group oldGroup, Group newGroup) {
            return update(oldGroup, newGroup);
        }
    }

    public interface DataFolderCallback {
        void onStart();

        void onResult(boolean success);

        void onError(String error);
    }
}
