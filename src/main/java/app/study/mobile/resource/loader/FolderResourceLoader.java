package app.study.mobile.resource.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.launch.AppStateManager;
import app.launch.ResourceCache2;
import app.util2.StringUtils3;
import course.resource.store.ResourceDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the current account's shelf resources of one folder from {@link ResourceDao}. Arguments:
 * "folderId" the folder's cfid (-2 the top of the whole tree, whose items keep their parents and
 * children); "supports" the accepted cataids; "cleanMode" true drops folders that hold none of
 * the accepted resources. The list returned is a new list the caller may change.
 */
public class FolderResourceLoader extends AsyncTaskLoader<List<Resource>> {

    public static final long FOLDER_ID_ALL = -2L;

    private final long folderId;
    private final boolean cleanMode;
    private final List<String> supports;

    public FolderResourceLoader(Context context, Bundle args) {
        super(context);
        folderId = args.getLong("folderId", FOLDER_ID_ALL);
        cleanMode = args.getBoolean("cleanMode");
        supports = args.getStringArrayList("supports");
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<Resource> loadInBackground() {
        Resource root = AppStateManager.getRootItem();
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null) {
            return new ArrayList<>();
        }
        ResourceCache2.buildTree(root, ResourceDao.getInstance(getContext()).queryAll(account.getUid()));
        if (cleanMode) {
            prune(root);
        }
        Resource folder = folderId <= 0 ? root : findFolder(root, folderId);
        if (folder == null || folder.getSubResource() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(folder.getSubResource());
    }

    private static Resource findFolder(Resource parent, long cfid) {
        if (parent.getSubResource() == null) {
            return null;
        }
        for (Resource child : parent.getSubResource()) {
            if (isFolder(child)) {
                FolderInfo info = ResourceClassBridge.toFolderInfo(child);
                if (info != null && info.getCfid() == cfid) {
                    return child;
                }
                Resource found = findFolder(child, cfid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Drops the folders below parent that hold no accepted resource; true when parent keeps any.
     */
    private boolean prune(Resource parent) {
        if (parent.getSubResource() == null) {
            return false;
        }
        List<Resource> kept = new ArrayList<>();
        for (Resource child : parent.getSubResource()) {
            if (isFolder(child)) {
                if (prune(child)) {
                    kept.add(child);
                }
            } else if (supports == null || supports.contains(child.getCataid())) {
                kept.add(child);
            }
        }
        parent.setSubResource(kept);
        return !kept.isEmpty();
    }

    private static boolean isFolder(Resource resource) {
        return StringUtils3.isEqual(resource.getCataid(), ResourceCache2.FOLDER_CATAID);
    }
}
