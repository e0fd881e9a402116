package app.launch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.google.gson.Gson;

import app.imaging.GsonProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.startup.api.AttachmentConverter;
import app.util2.StringUtils3;
import course.resource.store.ResourceDao;
import course.resource.store.ResourceTable;
import resource.api.ResourceApi;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the current account's subscribed resources as a folder tree (the shelf), read from
 * {@link ResourceDao}. Folders have the cataid 100000017 and the key of their cfid; a resource's
 * cfid is the folder that holds it, 0 or -1 at the top level. Database work runs on one background
 * thread and every callback is delivered on the main thread.
 */
public class AppStateManager {

    public static final String FOLDER_CATAID = "100000017";

    private static AppStateManager instance;

    private Context appContext;
    private Resource rootFolder = getRootItem();
    // Uid of the account whose tree is loaded; null until initialize or a refresh has finished.
    private String loadedUid;
    private final Set<ResourceListener> resourceListeners = new CopyOnWriteArraySet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    public static AppStateManager getInstance(Context context) {
        AppStateManager manager = getInstance();
        if (manager.appContext == null && context != null) {
            manager.appContext = context.getApplicationContext();
        }
        return manager;
    }

    public static AppStateManager get(Context context) {
        return getInstance(context);
    }

    /**
     * The top level of the shelf as a folder item: no key, so it is told apart from real folders.
     */
    public static Resource getRootItem() {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(0);
        folderInfo.setFolderName("根目录");
        Resource root = new Resource();
        root.setCataid(FOLDER_CATAID);
        root.setKey("");
        root.setCfid(-1);
        root.setContents(folderInfo);
        root.setSubResource(new ArrayList<Resource>());
        return root;
    }

    public Resource getRootFolder() {
        return rootFolder;
    }

    private static String currentUid() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        return account == null ? null : account.getUid();
    }

    /**
     * True once the tree of the current account has been loaded.
     */
    public boolean isInitialized(Context context) {
        return loadedUid != null && StringUtils3.isEqual(loadedUid, currentUid());
    }

    public void initialize(Context context, final InitCallback callback) {
        appContext = context.getApplicationContext();
        reload(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitialized();
                }
            }
        });
    }

    /**
     * Forgets the loaded tree, on logout; the next account starts from an empty root.
     */
    public void clear(Context context) {
        loadedUid = null;
        rootFolder = getRootItem();
        for (ResourceListener listener : resourceListeners) {
            listener.onUpdated();
        }
    }

    public void refresh(Context context) {
        appContext = context.getApplicationContext();
        for (ResourceListener listener : resourceListeners) {
            listener.onUpdateStarted();
        }
        reload(null);
    }

    /**
     * Rereads the tree after the server has changed it (a folder created or renamed).
     */
    public void sync(Context context) {
        refresh(context);
    }

    public void notifyDataChanged(Context context) {
        refresh(context);
    }

    public void addResourceListener(ResourceListener listener) {
        resourceListeners.add(listener);
    }

    public void removeResourceListener(ResourceListener listener) {
        resourceListeners.remove(listener);
    }

    /**
     * Loads the tree in the background, swaps it in on the main thread, tells the listeners and
     * then runs done.
     */
    private void reload(final Runnable done) {
        final Context context = appContext;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String uid = currentUid();
                final Resource root = getRootItem();
                if (uid != null) {
                    ResourceDao dao = ResourceDao.getInstance(context);
                    List<Resource> top = new ArrayList<>(dao.listByCfid(uid, 0));
                    top.addAll(dao.listByCfid(uid, -1));
                    attachChildren(dao, uid, root, top);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rootFolder = root;
                        loadedUid = uid;
                        for (ResourceListener listener : resourceListeners) {
                            listener.onUpdated();
                        }
                        if (done != null) {
                            done.run();
                        }
                    }
                });
            }
        });
    }

    private void attachChildren(ResourceDao dao, String uid, Resource parent, List<Resource> children) {
        parent.setSubResource(children);
        for (Resource child : children) {
            child.setParent(parent);
            if (StringUtils3.isEqual(child.getCataid(), FOLDER_CATAID)) {
                long cfid = ResourceClassBridge.toFolderInfo(child).getCfid();
                // A folder never holds itself; a cfid of 0 would list the top level again.
                if (cfid > 0) {
                    attachChildren(dao, uid, child, new ArrayList<>(dao.listByCfid(uid, cfid)));
                } else {
                    child.setSubResource(new ArrayList<Resource>());
                }
            }
        }
    }

    /**
     * Finds the loaded resource with this cataid and key anywhere in the tree, or null.
     */
    public Resource findResource(String cataid, String key) {
        return findResource(rootFolder, cataid, key);
    }

    private Resource findResource(Resource parent, String cataid, String key) {
        if (parent.getSubResource() == null) {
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

    public void loadFolder(Context context, final long folderId, final FolderLoadListener listener) {
        listener.onLoadStart();
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Account account = AccountManager.getInstance().getCurrentAccount();
                final List<Resource> list = listFolder(appContext, account, folderId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadFinished(folderId, list, account);
                    }
                });
            }
        });
    }

    public void loadFolderResources(Context context, final long folderId, final ResourcesCallback callback) {
        callback.onStart();
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Account account = AccountManager.getInstance().getCurrentAccount();
                final List<Resource> list = listFolder(appContext, account, folderId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(folderId, list, account);
                    }
                });
            }
        });
    }

    private List<Resource> listFolder(Context context, Account account, long folderId) {
        List<Resource> list = new ArrayList<>();
        if (account == null) {
            return list;
        }
        ResourceDao dao = ResourceDao.getInstance(context);
        list.addAll(dao.listByCfid(account.getUid(), folderId));
        if (folderId <= 0) {
            list.addAll(dao.listByCfid(account.getUid(), folderId == 0 ? -1 : 0));
        }
        return list;
    }

    /**
     * Adds the resource to the user's subscriptions on the server, then stores it at the top level
     * of the shelf. onCompleted reports with add whether it was added.
     */
    public void subscribe(final Context context, final Resource resource, final SubscribeCallback callback) {
        callback.onStart();
        final Context appContext = context.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("cataid", resource.getCataid());
        params.put("key", resource.getKey());
        params.put("cfid", String.valueOf(resource.getCfid() < 0 ? 0 : resource.getCfid()));
        params.put("content", resource.getContent());
        final LiveData<Resource2<Result<Resource>>> request = ApiClient.create(ResourceApi.APPS_BASE_URL)
                .create(ResourceApi.class).addSubscribe(params);
        request.observeForever(new Observer<Resource2<Result<Resource>>>() {
            @Override
            public void onChanged(Resource2<Result<Resource>> response) {
                if (response == null || response.isLoading()) {
                    return;
                }
                request.removeObserver(this);
                final List<Resource> list = new ArrayList<>();
                list.add(resource);
                Result<Resource> result = response.data;
                if (!response.isSuccess() || result == null || result.getStatus() != Result.STATUS_SUCCESS) {
                    String tips = result != null ? result.getMessage() : null;
                    callback.onCompleted(context, list, false, tips);
                    return;
                }
                final String tips = result.getMessage();
                addResource(appContext, resource, resource.getCfid(), new OnResourceAddedListener() {
                    @Override
                    public void onStart() {
                        callback.onPrepared(context, list, true, tips);
                    }

                    @Override
                    public void onComplete(Context ctx, boolean autoCreate, String clazz) {
                        callback.onCompleted(context, list, true, tips);
                    }
                }, null, null);
            }
        });
    }

    /**
     * Removes the resource from the shelf; onCompleted reports with add whether a row was removed.
     */
    public void unsubscribe(final Context context, final Resource resource, final SubscribeCallback callback) {
        callback.onStart();
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String owner = StringUtils3.isEmpty(resource.getOwner()) ? currentUid() : resource.getOwner();
                ResourceDao dao = ResourceDao.getInstance(appContext);
                final boolean removed = dao.dbManager.getWritableDatabase().delete(ResourceTable.TABLE_NAME,
                        dao.userCataKeySelection, new String[]{owner, resource.getCataid(), resource.getKey()}) > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<Resource> list = new ArrayList<>();
                        list.add(resource);
                        callback.onPrepared(context, list, removed, null);
                        if (removed) {
                            refresh(appContext);
                            // Open shelf folders list their rows again.
                            ResourceManager.getInstance().notifyResourceChanged();
                        }
                        callback.onCompleted(context, list, removed, null);
                    }
                });
            }
        });
    }

    /**
     * Stores the resource in the folder cfid for the current account, rereads the tree and reports
     * to listener on the main thread.
     */
    public void addResource(Context context, final Resource resource, final long cfid,
                            final OnResourceAddedListener listener, final Boolean autoCreate, final String clazz) {
        if (listener != null) {
            listener.onStart();
        }
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (StringUtils3.isEmpty(resource.getOwner())) {
                    resource.setOwner(currentUid());
                }
                resource.setCfid(cfid);
                ResourceDao dao = ResourceDao.getInstance(appContext);
                if (dao.exists(resource.getOwner(), resource.getCataid(), resource.getKey())) {
                    dao.update(resource);
                } else {
                    resource.setOrder(dao.nextOrder());
                    dao.save(resource);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh(appContext);
                        if (listener != null) {
                            listener.onComplete(appContext, autoCreate != null && autoCreate, clazz);
                        }
                    }
                });
            }
        });
    }

    /**
     * Lets listener change the loaded copy of the resource; when it returns true the copy is
     * stored and the listeners are told.
     */
    public void updateResource(Resource resource, OnResourceUpdateListener listener) {
        Resource loaded = findResource(resource.getCataid(), resource.getKey());
        final Resource target = loaded != null ? loaded : resource;
        if (!listener.onUpdate(resource, target)) {
            return;
        }
        final Context context = appContext;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ResourceDao.getInstance(context).update(target);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ResourceListener l : resourceListeners) {
                            l.onUpdated();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the share type of a folder in its stored content.
     */
    public void updateShareType(Context context, Resource resource, final int shareType) {
        getInstance(context).updateResource(resource, new OnResourceUpdateListener() {
            @Override
            public boolean onUpdate(Resource oldRes, Resource newRes) {
                if (!StringUtils3.isEqual(newRes.getCataid(), FOLDER_CATAID)) {
                    return false;
                }
                FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(newRes);
                folderInfo.setShareType(shareType);
                Gson gson = GsonProvider.getGson();
                newRes.setContent(gson.toJson(folderInfo));
                newRes.setContents(folderInfo);
                return true;
            }
        });
    }

    /**
     * Forwards the first resource to a chat, with user as its owner when given.
     */
    public void share(Activity activity, List<Resource> resources, Account user) {
        if (resources == null || resources.isEmpty()) {
            return;
        }
        SourceData data = new SourceData();
        data.setSourceType(11);
        data.setResource(resources.get(0));
        if (user != null) {
            data.setUser(user);
        }
        AttachmentConverter.forward(activity, data);
    }

    public interface InitCallback {
        void onInitialized();
    }

    public interface ResourceListener {
        void onUpdateStarted();

        void onUpdated();
    }

    public interface FolderLoadListener {
        void onLoadStart();

        void onLoadFinished(long folderId, List<Resource> data, Account account);
    }

    public interface ResourcesCallback {
        void onStart();

        void onLoaded(long fid, List<Resource> resources, Account updatedAccount);
    }

    public interface SubscribeCallback {
        void onStart();

        void onPrepared(Context context, List<Resource> resources, boolean refresh, String tips);

        void onCompleted(Context context, List<Resource> resources, boolean add, String tips);
    }

    public interface CollectCallback {
        void onCollectChecked(String objectId, String puid, boolean hasCollected);
    }

    public interface OnResourceAddedListener {
        void onStart();

        void onComplete(Context context, boolean autoCreate, String clazz);
    }

    public interface OnResourceUpdateListener {
        boolean onUpdate(Resource oldRes, Resource newRes);
    }
}
