package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.async.AsyncCallback;
import chat.db.ConversationDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Folders of the message list. The folders of each account are kept as JSON in preferences; which
 * folder a conversation sits in is kept in the ConversationItem table (ConversationDao). While a
 * list is built, every conversation found in a folder is collected into that folder's FolderCache,
 * and each top-level folder then stands in the list as one entry of type 21 whose tag is its cache.
 */
public class ConversationFolderManager {

    public static final String SYSTEM_MSG_FOLDER = "SYSTEM_MSG_FOLDER";
    /**
     * Folder id of a system conversation that was moved out of the system folder.
     */
    public static final String ROOT_SYSTEM_MSG = "ROOT_SYSTEM_MSG";
    /**
     * 文件夹在会话列表中的类型
     */
    public static final int TYPE_FOLDER = 21;

    public static ConversationFolderManager instance;

    public Context context;
    public SharedPreferences prefs;
    public Gson gson = new Gson();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * All folders of the current account, by id.
     */
    public Map<String, ConversationFolder> folders = new HashMap<>();
    /**
     * Folder id of each conversation that sits in a folder, keyed by id and type.
     */
    public Map<String, String> folderIds = new HashMap<>();
    /**
     * Caches of the folders, filled while a list is built.
     */
    public Map<String, FolderCache> folderCaches = new HashMap<>();
    public boolean needRefresh = true;

    public ConversationFolderManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("conversation_folder", Context.MODE_PRIVATE);
    }

    public static synchronized ConversationFolderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationFolderManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    private static String keyOf(String id, int type) {
        return id + "_" + type;
    }

    private String foldersKey() {
        return "folders_" + AccountManager.getInstance().getCurrentAccount().getUid();
    }

    /**
     * Reads the folders and the folder of each conversation again, and empties the caches so the
     * next list build fills them anew.
     */
    public synchronized void loadFolders() {
        folders.clear();
        String json = prefs.getString(foldersKey(), null);
        if (!TextUtils.isEmpty(json)) {
            List<ConversationFolder> list = gson.fromJson(json, new TypeToken<List<ConversationFolder>>() {
            }.getType());
            if (list != null) {
                for (ConversationFolder folder : list) {
                    folders.put(folder.getId(), folder);
                }
            }
        }
        folderIds.clear();
        List<ConversationItem> items = ConversationDao.getInstance(context).getConversations();
        if (items != null) {
            for (ConversationItem item : items) {
                if (!isTopLevel(item.getFolderId())) {
                    folderIds.put(keyOf(item.getId(), item.getType()), item.getFolderId());
                }
            }
        }
        folderCaches.clear();
        needRefresh = false;
    }

    private static boolean isTopLevel(String folderId) {
        return TextUtils.isEmpty(folderId) || "0".equals(folderId) || ROOT_SYSTEM_MSG.equals(folderId);
    }

    private void saveFolders() {
        prefs.edit().putString(foldersKey(), gson.toJson(new ArrayList<>(folders.values()))).apply();
    }

    public synchronized ConversationFolder getFolder(String folderId) {
        if (SYSTEM_MSG_FOLDER.equals(folderId) && !folders.containsKey(folderId)) {
            ConversationFolder system = new ConversationFolder();
            system.setId(SYSTEM_MSG_FOLDER);
            system.setPid("0");
            system.setName(context.getString(R.string.conversation_folder_system));
            system.setLevel(1);
            return system;
        }
        return folders.get(folderId);
    }

    public synchronized List<ConversationFolder> getFolders() {
        return new ArrayList<>(folders.values());
    }

    /**
     * Adds a folder or renames one; a new folder without an id gets one and its level from its
     * parent.
     */
    public synchronized void saveFolder(ConversationFolder folder) {
        if (TextUtils.isEmpty(folder.getId())) {
            folder.setId(String.valueOf(System.currentTimeMillis()));
            folder.setInsertTime(System.currentTimeMillis());
        }
        if (TextUtils.isEmpty(folder.getPid())) {
            folder.setPid("0");
        }
        ConversationFolder parent = folders.get(folder.getPid());
        folder.setLevel(parent == null ? 1 : parent.getLevel() + 1);
        folders.put(folder.getId(), folder);
        saveFolders();
    }

    public synchronized String getFolderId(ConversationInfo info) {
        if (info == null) {
            return null;
        }
        return folderIds.get(keyOf(info.getId(), info.getType()));
    }

    public synchronized boolean isInFolder(String id, int type) {
        String folderId = folderIds.get(keyOf(id, type));
        return folderId != null && (folders.containsKey(folderId) || SYSTEM_MSG_FOLDER.equals(folderId));
    }

    /**
     * Tells whether the conversation sits in a folder; if so it is collected into that folder's
     * cache and tagged with its folder.
     */
    public synchronized boolean isInFolder(ConversationInfo info) {
        if (info == null || info.getType() == TYPE_FOLDER || !isInFolder(info.getId(), info.getType())) {
            return false;
        }
        ConversationFolder folder = getFolder(folderIds.get(keyOf(info.getId(), info.getType())));
        info.setTagObj(folder);
        FolderCache cache = cacheOf(folder);
        cache.put(info);
        return true;
    }

    private FolderCache cacheOf(ConversationFolder folder) {
        FolderCache cache = folderCaches.get(folder.getId());
        if (cache == null) {
            cache = new FolderCache(folder);
            folderCaches.put(folder.getId(), cache);
        }
        return cache;
    }

    /**
     * One type 21 entry per top-level folder (the system folder excepted), with its sub folders
     * nested in its cache. Counts, time and red points are summed over the contents.
     */
    public synchronized List<ConversationInfo> getFolderConversations() {
        for (ConversationFolder folder : folders.values()) {
            cacheOf(folder);
        }
        for (ConversationFolder folder : folders.values()) {
            ConversationFolder parent = folders.get(folder.getPid());
            if (parent != null) {
                cacheOf(parent).put(toConversation(cacheOf(folder)));
            }
        }
        List<ConversationInfo> list = new ArrayList<>();
        for (ConversationFolder folder : folders.values()) {
            if (!folders.containsKey(folder.getPid())) {
                list.add(toConversation(cacheOf(folder)));
            }
        }
        return list;
    }

    private ConversationInfo toConversation(FolderCache cache) {
        cache.unReadCount = 0;
        cache.redPointStatus = 0;
        long lastTime = cache.folder.getInsertTime();
        for (int i = 0; i < cache.conversionInfoList.size(); i++) {
            ConversationInfo info = cache.conversionInfoList.get(i);
            if (info.getType() == TYPE_FOLDER) {
                FolderCache sub = (FolderCache) info.getTagObj();
                info = toConversation(sub);
                cache.conversionInfoList.set(i, info);
                cache.unReadCount += sub.unReadCount;
                cache.redPointStatus |= sub.redPointStatus;
            } else if (!info.isNoDisturbing()) {
                cache.unReadCount += info.getUnReadCount();
            } else if (info.getUnReadCount() > 0) {
                cache.redPointStatus = 1;
            }
            lastTime = Math.max(lastTime, info.getLastSortTime());
        }
        ConversationInfo info = new ConversationInfo();
        info.setId(cache.folder.getId());
        info.setTitle(cache.folder.getName());
        info.setType(TYPE_FOLDER);
        info.setLastMsgTime(lastTime);
        info.setUnReadCount(cache.unReadCount);
        info.setNoDisturbing(cache.folder.getIgnored() == 1);
        info.setTagObj(cache);
        return info;
    }

    /**
     * Removes from the list the system conversations that sit in the system folder when
     * filterList is set, and returns the system folder entry holding them, or null when it is
     * empty.
     */
    public synchronized ConversationInfo createFolderConversation(List<ConversationInfo> list, boolean filterList) {
        FolderCache cache = new FolderCache(getFolder(SYSTEM_MSG_FOLDER));
        for (int i = 0; i < list.size(); i++) {
            ConversationInfo info = list.get(i);
            if (SYSTEM_MSG_FOLDER.equals(folderIds.get(keyOf(info.getId(), info.getType())))) {
                info.setTagObj(cache.folder);
                cache.put(info);
                if (filterList) {
                    list.remove(i);
                    i--;
                }
            }
        }
        if (cache.conversionInfoList.isEmpty()) {
            return null;
        }
        folderCaches.put(SYSTEM_MSG_FOLDER, cache);
        return toConversation(cache);
    }

    /**
     * Drops the conversations that sit in folders from the list when filterList is set, and adds
     * the folder entries.
     */
    public void attachFolderInfo(List<ConversationInfo> list, boolean filterList) {
        loadFolders();
        for (int i = 0; i < list.size(); i++) {
            if (isInFolder(list.get(i)) && filterList) {
                list.remove(i);
                i--;
            }
        }
        list.addAll(getFolderConversations());
    }

    /**
     * Puts a fresh copy of a conversation in place of the cached one with the same id and type.
     */
    public synchronized void updateConversation(ConversationInfo info) {
        for (FolderCache cache : folderCaches.values()) {
            for (int i = 0; i < cache.conversionInfoList.size(); i++) {
                ConversationInfo old = cache.conversionInfoList.get(i);
                if (TextUtils.equals(old.getId(), info.getId()) && old.getType() == info.getType()) {
                    info.setTagObj(old.getTagObj());
                    cache.conversionInfoList.set(i, info);
                }
            }
        }
    }

    /**
     * Takes in a conversation that was moved into a folder: its folder is read again from the
     * table.
     */
    public void moveIntoFolder(ConversationInfo info) {
        ConversationItem item = ConversationDao.getInstance(context).getConversation(info.getId(), info.getType());
        synchronized (this) {
            if (item != null && !isTopLevel(item.getFolderId())) {
                folderIds.put(keyOf(info.getId(), info.getType()), item.getFolderId());
            }
        }
    }

    public void addToFolder(ConversationInfo info) {
        moveIntoFolder(info);
    }

    /**
     * Takes out a conversation that was moved out of its folder.
     */
    public synchronized void moveOutOfFolder(ConversationInfo info) {
        folderIds.remove(keyOf(info.getId(), info.getType()));
        for (FolderCache cache : folderCaches.values()) {
            cache.remove(info.getId(), info.getType());
        }
    }

    public void removeFromFolder(ConversationInfo info) {
        moveOutOfFolder(info);
    }

    /**
     * Takes a group chat out of any folder and out of the table, for instance after leaving it.
     */
    public void removeFromFolder(final String groupId, final AsyncCallback callback) {
        synchronized (this) {
            folderIds.remove(keyOf(groupId, 2));
            for (FolderCache cache : folderCaches.values()) {
                cache.remove(groupId, 2);
            }
        }
        runAsync(callback, new Runnable() {
            @Override
            public void run() {
                ConversationDao.getInstance(context).deleteConversation(groupId, 2);
            }
        });
    }

    public void removeGroup(String groupId, AsyncCallback callback) {
        removeFromFolder(groupId, callback);
    }

    /**
     * Deletes one folder; see deleteFolders.
     */
    public void deleteFolder(String folderId, AsyncCallback callback) {
        deleteFolders(folderId, callback);
    }

    /**
     * Deletes the folders of the comma separated ids with their sub folders; their conversations
     * go back to the top level. The callback gets a TData whose result is 1.
     */
    public void deleteFolders(final String ids, final AsyncCallback callback) {
        final List<String> deleted = new ArrayList<>();
        synchronized (this) {
            for (String id : ids.split(",")) {
                collectTree(id.trim(), deleted);
            }
            for (String id : deleted) {
                folders.remove(id);
                folderCaches.remove(id);
            }
            List<String> keys = new ArrayList<>(folderIds.keySet());
            for (String key : keys) {
                if (deleted.contains(folderIds.get(key))) {
                    folderIds.remove(key);
                }
            }
            saveFolders();
        }
        runAsync(callback, new Runnable() {
            @Override
            public void run() {
                for (String id : deleted) {
                    ConversationDao.getInstance(context).deleteByFolder(id);
                }
            }
        });
    }

    private void collectTree(String folderId, List<String> out) {
        if (TextUtils.isEmpty(folderId) || out.contains(folderId) || !folders.containsKey(folderId)) {
            return;
        }
        out.add(folderId);
        for (ConversationFolder folder : folders.values()) {
            if (folderId.equals(folder.getPid())) {
                collectTree(folder.getId(), out);
            }
        }
    }

    private void runAsync(final AsyncCallback callback, final Runnable work) {
        if (callback != null) {
            callback.onPreExecute();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                work.run();
                final TData<String> result = new TData<>();
                result.setResult(1);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPostExecute(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * A folder with the conversations (and sub folder entries) it holds, as the tag of its list
     * entry.
     */
    public static class FolderCache implements Parcelable {

        public static final Creator<FolderCache> CREATOR = new Creator<FolderCache>() {
            @Override
            public FolderCache createFromParcel(Parcel in) {
                return new FolderCache(in);
            }

            @Override
            public FolderCache[] newArray(int size) {
                return new FolderCache[size];
            }
        };
        public ConversationFolder folder;
        public ArrayList<ConversationInfo> conversionInfoList = new ArrayList<>();
        public int unReadCount;
        /**
         * 非 0 表示有免打扰会话的未读红点
         */
        public int redPointStatus;

        public FolderCache(ConversationFolder folder) {
            this.folder = folder;
        }

        public FolderCache(Parcel in) {
            folder = in.readParcelable(ConversationFolder.class.getClassLoader());
            conversionInfoList = in.createTypedArrayList(ConversationInfo.CREATOR);
            unReadCount = in.readInt();
            redPointStatus = in.readInt();
        }

        /**
         * Adds the conversation, or puts it in place of the one with the same id and type.
         */
        public void put(ConversationInfo info) {
            for (int i = 0; i < conversionInfoList.size(); i++) {
                ConversationInfo old = conversionInfoList.get(i);
                if (TextUtils.equals(old.getId(), info.getId()) && old.getType() == info.getType()) {
                    conversionInfoList.set(i, info);
                    return;
                }
            }
            conversionInfoList.add(info);
        }

        public void remove(String id, int type) {
            for (int i = conversionInfoList.size() - 1; i >= 0; i--) {
                ConversationInfo old = conversionInfoList.get(i);
                if (TextUtils.equals(old.getId(), id) && old.getType() == type) {
                    conversionInfoList.remove(i);
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(folder, flags);
            dest.writeTypedList(conversionInfoList);
            dest.writeInt(unReadCount);
            dest.writeInt(redPointStatus);
        }
    }
}
