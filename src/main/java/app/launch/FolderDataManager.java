package app.launch;

import android.content.Context;

import com.elnoren.mobile.resource.Folder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.util2.StringUtils3;
import course.resource.store.ResourceDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's shelf as folders: update() reads the stored rows again, builds the folder
 * tree and counts the rows of each folder, then tells the listeners.
 */
public class FolderDataManager {

    private static FolderDataManager instance;

    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();
    private Map<Long, Folder> folders = new HashMap<>();
    private Map<Long, Integer> counts = new HashMap<>();

    public interface DataListener {
        void onUpdate();
    }

    public static synchronized FolderDataManager getInstance() {
        if (instance == null) {
            instance = new FolderDataManager();
        }
        return instance;
    }

    public void addListener(DataListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Rebuilds the folders and counts from the user's stored rows and tells the listeners.
     */
    public void update(Context context) {
        Map<Long, Folder> newFolders = new HashMap<>();
        Map<Long, Integer> newCounts = new HashMap<>();
        Account account = AccountManager.getInstance().getAccount();
        List<Resource> rows = ResourceDao.getInstance(context).queryAll(account.getUid());
        for (Resource row : rows) {
            Integer count = newCounts.get(row.getCfid());
            newCounts.put(row.getCfid(), count == null ? 1 : count + 1);
            if (StringUtils3.isEqual(row.getCataid(), "100000017")) {
                FolderInfo info = ResourceClassBridge.toFolderInfo(row);
                newFolders.put(info.getCfid(), new Folder(row, info));
            }
        }
        // A folder row lies in the folder of its own cfid, which makes it a child of that folder.
        for (Folder folder : newFolders.values()) {
            Folder parent = newFolders.get(folder.getResource().getCfid());
            if (parent != null && parent != folder) {
                parent.getSubList().add(folder);
            }
        }
        folders = newFolders;
        counts = newCounts;
        for (DataListener listener : listeners) {
            listener.onUpdate();
        }
    }

    /**
     * The folder of this cfid as last read by update(), or null.
     */
    public Folder findFolder(long cfid) {
        return folders.get(cfid);
    }

    /**
     * How many rows the folder held when update() last ran.
     */
    public int getResourceCount(long folderId) {
        Integer count = counts.get(folderId);
        return count == null ? 0 : count;
    }
}
