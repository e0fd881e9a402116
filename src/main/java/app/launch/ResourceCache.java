/*
 * Keeps, in one shared instance, a picker's selected resources, the callback for the final
 * selection, the loaded course resources and a root resource. Selection is kept free of duplicates
 * by cataid and key. finishSelection hands a list to the callback and then drops it. Course
 * resources are replaced as a whole by saveAll, either directly or from the read started by
 * reload.
 */
package app.launch;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.util2.StringUtils3;
import course.resource.store.CourseResourceDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ResourceCache {

    /**
     * Static, and getSelected returns this list itself, so changes made by callers alter the
     * selection.
     */
    private static List<Resource> selectedResources = new ArrayList<>();
    private ResultCallback2 callback;
    /**
     * The current account's course resources as last loaded, and the root folder they hang from.
     */
    private static Resource rootResource;
    /**
     * Volatile because reload replaces it from a task; saveAll swaps in a new list instead of
     * changing the old one.
     */
    private volatile List<Resource> courseResources = new ArrayList<>();

    private static ResourceCache INSTANCE = new ResourceCache();

    public static synchronized ResourceCache getInstance() {
        //DCL单例模式
        if (INSTANCE == null) {
            synchronized (ResourceCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ResourceCache();
                }
            }
        }
        return INSTANCE;
    }        

    public void addSelected(Resource resource) {
        if (resource == null) return;
        // Goes through addAllSelected so the same duplicate check applies.
        addAllSelected(Arrays.asList(resource));
    }

    /**
     * Removes only the first entry matching by cataid and key; a resource that is not selected
     * leaves the list unchanged.
     */
    public void removeSelected(Resource resource) {
        Iterator<Resource> it = selectedResources.iterator();
        while (it.hasNext()) {
            Resource oldres = it.next();
            if (StringUtils3.isEqual(resource.getCataid(), oldres.getCataid()) &&
                    StringUtils3.isEqual(resource.getKey(), oldres.getKey())) {
                // 找到
                it.remove();
                break;
            }
        }
    }

    public ResultCallback2 getCallback() {
        return callback;
    }

    public List<Resource> getSelected() {
        return selectedResources;
    }

    /**
     * The callback is cleared after one call, so a second finishSelection does nothing until
     * setCallback is called again.
     */
    public void finishSelection(List<Resource> selected) {
        if (callback != null) {
            callback.onResult(selected);
        }
        callback = null;
    }

    /**
     * Keeps first-added order and skips any resource whose cataid and key match one already
     * selected, including repeats within the argument. Adding A, B, A to an empty selection yields
     * A, B.
     */
    public void addAllSelected(List<Resource> resources) {
        for (Resource res : resources) {
            boolean found = false;
            for (Resource res2 : selectedResources) {
                if (StringUtils3.isEqual(res.getCataid(), res2.getCataid()) && StringUtils3.isEqual(res.getKey(), res2.getKey())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                selectedResources.add(res);
            }
        }        
    }

    /**
     * Replaces the selection with the given resources.
     */
    public void setSelectedList(List<Resource> resources) {
        // Because the new items go through addAllSelected, duplicates in the argument are dropped
        // too.
        selectedResources.clear();
        addAllSelected(resources);
    }

    public void clearSelected() {
        if (selectedResources != null) {
            selectedResources.clear();
        }

        if (callback != null) {
            callback = null;
        }
    }

    public void setCallback(ResultCallback2 callback) {
        this.callback = callback;
    }

    public interface ResultCallback2 {
        void onResult(List<Resource> list);
    }

    /**
     * Keeps a copy of the course resources just loaded.
     */
    public void saveAll(List<Resource> resources) {
        // Copies the list, so later changes to the caller's list do not reach the cache.
        courseResources = new ArrayList<>(resources);
    }

    public List<Resource> getCourseResources() {
        return courseResources;
    }

    /**
     * Reads the current account's course resources back from the local table, after the current
     * main-thread message.
     */
    public void reload(Context context) {
        final Context appContext = context.getApplicationContext();
        TaskRunner.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // The uid is read when the task runs, so it belongs to the account current at that
                // moment.
                String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                saveAll(CourseResourceDao.getInstance(appContext).getResourcesByUser(uid));
            }
        });
    }

    public static void save(Resource root) {
        rootResource = root;
    }

    public static Resource getRoot() {
        return rootResource;
    }
}
