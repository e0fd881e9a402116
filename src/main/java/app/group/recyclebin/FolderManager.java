package app.group.recyclebin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.TopicList;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.ui.GroupTopicSettingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiUrls;
import app.imaging.GsonProvider;

/**
 * The topic folders of the group being shown: loads the folder tree, moves topics and folders
 * between folders, keeps the loaded folders, and tells the open screens when folders or their
 * topics change.
 */
public class FolderManager {

    /**
     * Hears folder loads.
     */
    public interface FolderLoadCallback {
        void onLoadStart();

        void onLoadSuccess(TopicFolder folder);

        default void onLoadFailed(TopicFolder folder, String message) {
            onLoadError(folder, message);
        }

        /**
         * Screens that show load errors override this or {@link #onLoadFailed}.
         */
        default void onLoadError(TopicFolder folder, String message) {
        }
    }

    /**
     * Hears a move of a topic or folder.
     */
    public interface FolderLoadListener {
        void onStart();

        /**
         * Screens that close after a move override this.
         */
        default void onMoveSuccess(TopicFolder targetFolder, String message) {
        }

        default void onMoveFailed(String message) {
            onError(message);
        }

        /**
         * Screens that show errors override this or {@link #onMoveFailed}.
         */
        default void onError(String message) {
        }

        default void onFolderError(TopicFolder folder, String message) {
            onMoveFailed(message);
        }
    }

    public interface FolderMoveListener {
        void onFolderMoved(TopicFolder fromFolder, TopicFolder toFolder, TopicFolder folder);

        void onFolderChanged(TopicFolder folder);
    }

    public interface TopicMoveListener {
        void onTopicMoved(TopicFolder fromFolder, TopicFolder toFolder, Topic topic);

        void onFolderChanged(TopicFolder folder);
    }

    public interface FolderOpListener {
        void onFolderChanged(TopicFolder newFolder, TopicFolder curFolder, TopicFolder selectedFolder);

        void onFolderDeleted(TopicFolder folder);
    }

    private static FolderManager instance;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FolderMoveListener> folderMoveListeners = new ArrayList<>();
    private final List<TopicMoveListener> topicMoveListeners = new ArrayList<>();
    private final List<FolderOpListener> opListeners = new ArrayList<>();
    private final Map<Integer, TopicFolder> folders = new HashMap<>();
    private TopicFolder rootFolder;
    private TopicFolder currentFolder;

    public static synchronized FolderManager getInstance() {
        if (instance == null) {
            instance = new FolderManager();
        }
        return instance;
    }

    /**
     * The top folder (id 0) holding the group's folders; made empty when none is loaded.
     */
    public TopicFolder getRootFolder() {
        if (rootFolder == null) {
            rootFolder = new TopicFolder();
            rootFolder.setId(0);
            rootFolder.setName("");
            rootFolder.setFolders(new ArrayList<TopicFolder>());
        }
        return rootFolder;
    }

    public TopicFolder getAllTopicFolder() {
        return getRootFolder();
    }

    public TopicFolder getDefaultFolder() {
        return getRootFolder();
    }

    public TopicFolder getCurrentFolder() {
        return currentFolder == null ? getRootFolder() : currentFolder;
    }

    public void setCurrentFolder(TopicFolder folder) {
        this.currentFolder = folder;
    }

    /**
     * Keeps the folder and its sub-folders, linked to their parent, for later look-ups.
     */
    public void cacheFolder(TopicFolder folder) {
        if (folder == null) {
            return;
        }
        if (folder.getId() == 0) {
            rootFolder = folder;
        }
        folders.put(folder.getId(), folder);
        if (folder.getFolders() != null) {
            for (TopicFolder child : folder.getFolders()) {
                child.setParentFolder(folder);
                folders.put(child.getId(), child);
            }
        }
    }

    public void saveFolder(TopicFolder folder) {
        cacheFolder(folder);
    }

    /**
     * Replaces the kept copy of the folder and tells the listeners it changed.
     */
    public void refreshFolder(TopicFolder folder) {
        cacheFolder(folder);
        notifyFoldersChanged(folder);
    }

    public TopicFolder getFolder(int id) {
        return folders.get(id);
    }

    public void notifyFoldersChanged(TopicFolder folder) {
        for (FolderMoveListener listener : new ArrayList<>(folderMoveListeners)) {
            listener.onFolderChanged(folder);
        }
    }

    public void notifyTopicsChanged(TopicFolder folder) {
        for (TopicMoveListener listener : new ArrayList<>(topicMoveListeners)) {
            listener.onFolderChanged(folder);
        }
    }

    public void addListener(FolderMoveListener listener) {
        if (listener != null && !folderMoveListeners.contains(listener)) {
            folderMoveListeners.add(listener);
        }
    }

    public void addListener(TopicMoveListener listener) {
        if (listener != null && !topicMoveListeners.contains(listener)) {
            topicMoveListeners.add(listener);
        }
    }

    public void removeListener(FolderMoveListener listener) {
        folderMoveListeners.remove(listener);
    }

    public void removeListener(TopicMoveListener listener) {
        topicMoveListeners.remove(listener);
    }

    public void addOpListener(FolderOpListener listener) {
        if (listener != null && !opListeners.contains(listener)) {
            opListeners.add(listener);
        }
    }

    public void removeOpListener(FolderOpListener listener) {
        opListeners.remove(listener);
    }

    /**
     * Forgets the loaded folders (when the group screen closes).
     */
    public void clear() {
        folders.clear();
        rootFolder = null;
        currentFolder = null;
    }

    /**
     * Called when a folder screen closes; the kept folders stay for the group screen.
     */
    public void release() {
        currentFolder = null;
    }

    /**
     * Updates the kept tree after the server moved folder from fromFolder into toFolder.
     */
    public void applyFolderMove(TopicFolder fromFolder, TopicFolder toFolder, TopicFolder folder) {
        if (folder == null) {
            return;
        }
        if (fromFolder != null && fromFolder.getFolders() != null) {
            for (int i = fromFolder.getFolders().size() - 1; i >= 0; i--) {
                if (fromFolder.getFolders().get(i).getId() == folder.getId()) {
                    fromFolder.getFolders().remove(i);
                }
            }
        }
        if (toFolder != null) {
            if (toFolder.getFolders() == null) {
                toFolder.setFolders(new ArrayList<TopicFolder>());
            }
            toFolder.getFolders().add(0, folder);
            folder.setParentFolder(toFolder);
            folder.setPid(toFolder.getId());
        }
        for (FolderMoveListener listener : new ArrayList<>(folderMoveListeners)) {
            listener.onFolderMoved(fromFolder, toFolder, folder);
        }
        for (FolderOpListener listener : new ArrayList<>(opListeners)) {
            listener.onFolderChanged(toFolder, fromFolder, folder);
        }
    }

    /**
     * Updates the topic counts after the server moved topic from fromFolder into toFolder.
     */
    public void applyTopicMove(TopicFolder fromFolder, TopicFolder toFolder, Topic topic) {
        if (fromFolder != null && fromFolder.getCount() > 0) {
            fromFolder.setCount(fromFolder.getCount() - 1);
        }
        if (toFolder != null) {
            toFolder.setCount(toFolder.getCount() + 1);
        }
        for (TopicMoveListener listener : new ArrayList<>(topicMoveListeners)) {
            listener.onTopicMoved(fromFolder, toFolder, topic);
        }
    }

    /**
     * Loads the group's folders (for the class tags, when given) in the background; the callback
     * gets the root folder holding them.
     */
    public void loadFolders(Context context, final Group group, String tags, final FolderLoadCallback callback) {
        callback.onLoadStart();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        final Bundle args = new Bundle();
        args.putString(DataLoader.KEY_API_URL, ApiUrls.topicListUrl(Integer.parseInt(group.getId()), uid, "", 0, 0, 1, 1, "0",
                tags == null ? "" : tags));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                TData<TopicList> data = null;
                String error = null;
                try {
                    data = GsonProvider.get().fromJson(DataLoader.loadContent(args), DataParser.type(TData.class, TopicList.class));
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final TData<TopicList> result = data;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TopicFolder root = getRootFolder();
                        if (result == null || result.getResult() != 1 || result.getData() == null) {
                            callback.onLoadFailed(root, result != null ? result.getErrorMsg() : message);
                            return;
                        }
                        List<TopicFolder> list = result.getData().getFolder_list();
                        root.setFolders(list == null ? new ArrayList<TopicFolder>() : new ArrayList<>(list));
                        root.setCircleId(Integer.parseInt(group.getId()));
                        cacheFolder(root);
                        callback.onLoadSuccess(root);
                    }
                });
            }
        });
    }

    /**
     * Moves folder into targetFolder on the server.
     */
    public void moveFolder(Activity activity, Account account, TopicFolder targetFolder, TopicFolder folder, Group group,
                           FolderLoadListener listener) {
        Bundle args = new Bundle();
        args.putString(DataLoader.KEY_API_URL, ApiUrls.editFolderUrl());
        HashMap<String, String> fields = new HashMap<>();
        fields.put("puid", account.getPuid());
        fields.put("bbsid", group.getBbsid());
        fields.put("id", String.valueOf(folder.getId()));
        fields.put("folder_uuid", folder.getFolder_uuid());
        fields.put("pid", String.valueOf(targetFolder.getId()));
        args.putSerializable(DataLoader.KEY_FIELDS_MAP, fields);
        request(args, targetFolder, listener);
    }

    /**
     * Moves topic into targetFolder on the server.
     */
    public void moveTopic(Activity activity, Account account, TopicFolder targetFolder, Topic topic,
                          FolderLoadListener listener) {
        Bundle args = new Bundle();
        args.putString(DataLoader.KEY_API_URL, ApiUrls.addTopicToFolderUrl(account.getPuid(), String.valueOf(topic.getId()),
                topic.getBbsid(), targetFolder.getFolder_uuid()));
        request(args, targetFolder, listener);
    }

    private void request(final Bundle args, final TopicFolder targetFolder, final FolderLoadListener listener) {
        listener.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                TData<Object> data = null;
                String error = null;
                try {
                    data = GsonProvider.get().fromJson(DataLoader.loadContent(args), DataParser.type(TData.class, Object.class));
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final TData<Object> result = data;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.getResult() == 1) {
                            listener.onMoveSuccess(targetFolder, result.getMsg());
                        } else {
                            listener.onMoveFailed(result != null ? result.getErrorMsg() : message);
                        }
                    }
                });
            }
        });
    }

    private static Bundle folderArgs(Group group, TopicFolder currentFolder, TopicFolder folder, int option) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putParcelable("mfolder", currentFolder);
        args.putParcelable(TopicFolderListFragment.KEY_FOLDER, folder);
        args.putInt(TopicFolderListFragment.KEY_OPTION, option);
        return args;
    }

    /**
     * Opens the folder list to pick where folder (from currentFolder) moves to; with a topic, the
     * topic is moved instead.
     */
    public static void showMoveDialog(Activity activity, Group group, TopicFolder currentFolder, TopicFolder folder, Topic topic) {
        Bundle args = folderArgs(group, currentFolder, folder,
                topic == null ? TopicFolderListFragment.OPTION_MOVE_FOLDER : TopicFolderListFragment.OPTION_SELECT_TOPIC);
        if (topic != null) {
            args.putParcelable("topic", topic);
        }
        Intent intent = new Intent(activity, TopicFolderListActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    /**
     * Offers the operations on a folder: move it, or delete it with its topics.
     */
    public static void showOperateDialog(final Activity activity, final TopicFolder folder, final Group group) {
        new AlertDialog.Builder(activity)
                .setTitle(folder.getName())
                .setItems(new String[]{"移动", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showMoveDialog(activity, group, folder.getParentFolder(), folder, null);
                        } else {
                            getInstance().deleteFolder(group, folder);
                        }
                    }
                }).show();
    }

    private void deleteFolder(Group group, final TopicFolder folder) {
        final Bundle args = new Bundle();
        args.putString(DataLoader.KEY_API_URL, ApiUrls.deleteTopicFolderUrl(group.getId(), group.getBbsid(),
                String.valueOf(folder.getId()), folder.getFolder_uuid(), 1));
        request(args, folder, new FolderLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onMoveSuccess(TopicFolder targetFolder, String message) {
                TopicFolder parent = folder.getParentFolder();
                if (parent != null && parent.getFolders() != null) {
                    parent.getFolders().remove(folder);
                }
                folders.remove(folder.getId());
                for (FolderOpListener listener : new ArrayList<>(opListeners)) {
                    listener.onFolderDeleted(folder);
                }
            }
        });
    }

    /**
     * Opens the folder list to pick the folder the selected folders and topics move to; the
     * picked folder comes back as the "selectFolder" extra of the result.
     */
    public static void selectTargetFolder(Activity activity, TopicFolder currentFolder, Group group,
                                          ArrayList<TopicFolder> selectedFolders, ArrayList<Topic> selectedTopics,
                                          CourseGroupClassItem classItem, int requestCode) {
        Bundle args = folderArgs(group, currentFolder, null, TopicFolderListFragment.OPTION_MOVE_TOPIC);
        args.putParcelableArrayList(TopicFolderListFragment.KEY_MOVED_FOLDER_LIST, selectedFolders);
        args.putParcelableArrayList(TopicFolderListFragment.KEY_MOVED_TOPIC_LIST, selectedTopics);
        args.putParcelable("courseGroupClassInfo", classItem);
        Intent intent = new Intent(activity, TopicFolderListActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the folder settings (its sub-folders) of the group.
     */
    public static void openFolderSetting(Activity activity, Group group, Topic topic, TopicFolder folder,
                                         CourseGroupClassItem classItem) {
        Intent intent = new Intent(activity, GroupTopicSettingActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("folder", folder);
        intent.putExtra("courseGroupClassInfo", classItem);
        activity.startActivity(intent);
    }
}
