package app.main.mobile.resource.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.swipeback.AppContext;
import app.util2.StringUtils3;
import course.resource.store.ResourceDao;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stores the resources that the server's answers hand back in the user's shelf
 * ({@link ResourceDao}) on a worker thread; each call's LiveData then gets whether the store
 * changed.
 */
public class ResourceSaver {

    private static ResourceSaver instance;

    private final Executor executor = Executors.newSingleThreadExecutor();

    public static synchronized ResourceSaver getInstance() {
        if (instance == null) {
            instance = new ResourceSaver();
        }
        return instance;
    }

    public LiveData<Boolean> saveResource(final Resource resource) {
        final MutableLiveData<Boolean> saved = new MutableLiveData<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saved.postValue(resource != null && dao().save(resource) > 0);
            }
        });
        return saved;
    }

    /**
     * Stores the resource in the folder whose id is directoryId.
     */
    public LiveData<Boolean> saveResourceInFolder(final Resource resource, final String directoryId) {
        final MutableLiveData<Boolean> saved = new MutableLiveData<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (resource == null) {
                    saved.postValue(false);
                    return;
                }
                resource.setCfid(Long.parseLong(directoryId));
                saved.postValue(dao().save(resource) > 0);
            }
        });
        return saved;
    }

    /**
     * Writes the order each resource carries to its stored row (the current account's row when the
     * resource names no owner); true when every row was found.
     */
    public LiveData<Boolean> updateSortOrder(final List<Resource> resources) {
        final MutableLiveData<Boolean> updated = new MutableLiveData<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean all = true;
                for (Resource resource : resources) {
                    if (StringUtils3.isEmpty(resource.getOwner())) {
                        resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                    }
                    all &= dao().updateSortOrder(resource, resource.getOrder());
                }
                updated.postValue(all);
            }
        });
        return updated;
    }

    private ResourceDao dao() {
        return ResourceDao.getInstance(AppContext.getContext());
    }
}
