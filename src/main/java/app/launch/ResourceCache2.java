package app.launch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import app.api.ApiUrls;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import course.resource.store.ResourceDao;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The current account's subscriptions (subjects and their folders) as a tree, read from
 * {@link ResourceDao} and synced from the server. Folders have the cataid 100000017; a resource
 * sits in the folder whose cfid equals its own cfid, at the top level when no folder has it.
 * Network and database work runs on one background thread; every listener is called on the main
 * thread.
 */
public class ResourceCache2 {

    public static final String FOLDER_CATAID = "100000017";

    private static ResourceCache2 instance;

    private Resource rootFolder = AppStateManager.getRootItem();
    private MoveSourceProvider moveSourceProvider;
    private final Set<OnFolderLoadListener> folderLoadListeners = new CopyOnWriteArraySet<>();
    private final Set<OnSyncListener> syncListeners = new CopyOnWriteArraySet<>();
    private final Set<OnResourceChangeListener> changeListeners = new CopyOnWriteArraySet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ResourceCache2 getInstance() {
        if (instance == null) {
            instance = new ResourceCache2();
        }
        return instance;
    }

    public Resource getRootFolder() {
        return rootFolder;
    }

    /**
     * The loaded resource with this cataid and key, or null.
     */
    public Resource getResource(String cataid, String key) {
        return findResource(rootFolder, cataid, key);
    }

    /**
     * The top of the tree that holds resource; the loaded root when resource is null.
     */
    public static Resource getRoot(Resource resource) {
        if (resource == null) {
            return getInstance().getRootFolder();
        }
        Resource root = resource;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /**
     * Finds the resource with this cataid and key among the descendants of parent, or null.
     */
    public static Resource findResource(Resource parent, String cataid, String key) {
        if (parent == null || parent.getSubResource() == null) {
            return null;
        }
        for (Resource child : parent.getSubResource()) {
            if (StringUtils3.isEqual(child.getCataid(), cataid) && StringUtils3.isEqual(child.getKey(), key)) {
                return child;
            }
            Resource found = findResource(child, cataid, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Arranges the flat list under root: each resource goes into the folder whose cfid is its
     * own cfid, or to the top level when no folder in the list has it.
     */
    public static void buildTree(Resource root, List<Resource> resources) {
        Map<Long, Resource> folders = new HashMap<>();
        for (Resource resource : resources) {
            if (StringUtils3.isEqual(resource.getCataid(), FOLDER_CATAID)) {
                resource.setSubResource(new ArrayList<Resource>());
                FolderInfo info = ResourceClassBridge.toFolderInfo(resource);
                if (info != null && info.getCfid() > 0) {
                    folders.put(info.getCfid(), resource);
                }
            }
        }
        List<Resource> top = new ArrayList<>();
        for (Resource resource : resources) {
            Resource folder = folders.get(resource.getCfid());
            if (folder == null || folder == resource) {
                resource.setParent(root);
                top.add(resource);
            } else {
                resource.setParent(folder);
                folder.getSubResource().add(resource);
            }
        }
        root.setSubResource(top);
    }

    public void setMoveSourceProvider(MoveSourceProvider provider) {
        this.moveSourceProvider = provider;
    }

    /**
     * What the move screen moves and the tree it offers as destinations.
     */
    public MoveSourceProvider getMoveSourceProvider() {
        return moveSourceProvider;
    }

    public void addFolderLoadListener(OnFolderLoadListener listener) {
        folderLoadListeners.add(listener);
    }

    public void removeFolderLoadListener(OnFolderLoadListener listener) {
        folderLoadListeners.remove(listener);
    }

    public void addSyncListener(OnSyncListener listener) {
        syncListeners.add(listener);
    }

    public void removeSyncListener(OnSyncListener listener) {
        syncListeners.remove(listener);
    }

    public void addResourceChangeListener(OnResourceChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeResourceChangeListener(OnResourceChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Rereads the tree from the database.
     */
    public void reload(Context context) {
        final Context appContext = context.getApplicationContext();
        for (OnFolderLoadListener listener : folderLoadListeners) {
            listener.onStart();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Resource root = loadTree(appContext);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        swapRoot(root);
                        for (OnFolderLoadListener listener : folderLoadListeners) {
                            listener.onComplete(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * With fromServer, fetches the subscriptions from the server into the database first and
     * tells the sync listeners; then rereads the tree.
     */
    public void refresh(Context context, boolean fromServer) {
        if (fromServer) {
            requestSync(context);
        } else {
            reload(context);
        }
    }

    /**
     * Fetches the subscriptions from the server, stores them and rereads the tree.
     */
    public void requestSync(Context context) {
        final Context appContext = context.getApplicationContext();
        for (OnSyncListener listener : syncListeners) {
            listener.onStart();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                Resource root = null;
                Account account = AccountManager.getInstance().getCurrentAccount();
                try {
                    JSONObject json = new JSONObject(HttpUtils2.get(ApiUrls.userSubscribesUrl(account.getUid(), account.getPuid())));
                    if (json.optInt("result") == 1) {
                        JSONArray array = json.optJSONArray("msg");
                        ResourceDao dao = ResourceDao.getInstance(appContext);
                        for (int i = 0; array != null && i < array.length(); i++) {
                            Resource resource = ResourceParser.parse(array.getJSONObject(i));
                            resource.setOwner(account.getUid());
                            if (dao.exists(resource.getOwner(), resource.getCataid(), resource.getKey())) {
                                dao.update(resource);
                            } else {
                                dao.save(resource);
                            }
                        }
                        root = loadTree(appContext);
                    } else {
                        error = json.optString("errorMsg", "加载失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = "加载失败";
                }
                final String message = error;
                final Resource tree = root;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tree == null) {
                            for (OnSyncListener listener : syncListeners) {
                                listener.onFailure(message);
                            }
                            return;
                        }
                        swapRoot(tree);
                        for (OnSyncListener listener : syncListeners) {
                            listener.onSuccess(null);
                        }
                        for (OnFolderLoadListener listener : folderLoadListeners) {
                            listener.onComplete(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pins sub (inside folder) on the server; on success its topsign becomes 1.
     */
    public void setTop(Activity activity, Resource folder, Resource sub, OnOperationListener listener) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        request(ApiUrls.stickSubscribeUrl(uid, sub.getKey(), sub.getCataid(), sub.getCfid()), sub, 1, listener);
    }

    /**
     * Unpins sub (inside folder) on the server; on success its topsign becomes 0.
     */
    public void cancelTop(Activity activity, Resource folder, Resource sub, OnOperationListener listener) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        request(ApiUrls.cancelStickSubscribeUrl(uid, sub.getKey(), sub.getCataid(), sub.getCfid()), sub, 0, listener);
    }

    /**
     * Removes the subscription on the server; the caller removes it locally on success.
     */
    public void deleteResource(Context context, Resource resource, OnOperationListener listener) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        request(ApiUrls.deleteSubscribeUrl(uid, resource.getKey(), resource.getCataid(), resource.getCfid()),
                resource, -1, listener);
    }

    /**
     * Copies the changed fields of resource into the loaded copy and tells the listeners.
     */
    public void updateResource(Resource resource) {
        Resource loaded = getResource(resource.getCataid(), resource.getKey());
        if (loaded != null && loaded != resource) {
            loaded.setTopsign(resource.getTopsign());
            loaded.setContent(resource.getContent());
            loaded.setCfid(resource.getCfid());
            loaded.setOrder(resource.getOrder());
        }
        for (OnResourceChangeListener listener : changeListeners) {
            listener.onChanged(resource);
        }
    }

    /**
     * Takes the resource out of the loaded tree and tells the listeners.
     */
    public void removeResource(Resource resource) {
        Resource loaded = getResource(resource.getCataid(), resource.getKey());
        if (loaded != null && loaded.getParent() != null && loaded.getParent().getSubResource() != null) {
            loaded.getParent().getSubResource().remove(loaded);
        }
        for (OnResourceChangeListener listener : changeListeners) {
            listener.onRemoved(resource);
        }
    }

    /**
     * Tells the listeners that src (holding its new cfid and order) was moved into dest.
     */
    public void notifyMoved(Resource dest, Resource src) {
        for (OnResourceChangeListener listener : changeListeners) {
            listener.onMoved(dest, src);
        }
    }

    private void request(final String url, final Resource resource, final int topsign, final OnOperationListener listener) {
        listener.onStart(resource);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    JSONObject json = new JSONObject(HttpUtils2.get(url));
                    result.setStatus(json.optInt("result"));
                    result.setMessage(json.optString(result.getStatus() == 1 ? "msg" : "errorMsg", null));
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setStatus(Result.STATUS_FAILED);
                    result.setMessage("操作失败");
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getStatus() == 1 && topsign >= 0) {
                            resource.setTopsign(topsign);
                        }
                        listener.onComplete(resource, result);
                    }
                });
            }
        });
    }

    private Resource loadTree(Context context) {
        Resource root = AppStateManager.getRootItem();
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account != null) {
            buildTree(root, ResourceDao.getInstance(context).queryAll(account.getUid()));
        }
        return root;
    }

    private void swapRoot(Resource root) {
        rootFolder = root;
        for (OnResourceChangeListener listener : changeListeners) {
            listener.onResourcesChanged(root.getSubResource());
        }
    }

    public interface OnFolderLoadListener {
        void onStart();

        void onComplete(boolean successful);
    }

    public interface OnSyncListener {
        void onStart();

        void onSuccess(String message);

        void onFailure(String message);
    }

    public interface MoveSourceProvider {
        List<Resource> getSources();

        Resource getRoot();
    }

    public interface OnResourceChangeListener {
        void onRemoved(Resource resource);

        void onMoved(Resource dest, Resource src);

        void onResourcesChanged(List<Resource> list);

        void onFolderResourcesChanged(Resource folder, List<Resource> list);

        void onChanged(Resource resource);

        void onCleared();
    }

    public interface OnOperationListener {
        void onStart(Resource resource);

        void onComplete(Resource resource, Result result);
    }
}
