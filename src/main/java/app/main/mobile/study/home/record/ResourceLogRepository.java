/*
 * Fills each shared read-write folder log with the contact info of its owner and publishes the
 * results through one MediatorLiveData. All three getters return that same LiveData, and both sync
 * and cacheLogs delegate to resolveShareOwners. Owners are cached by id in params. Cached owners
 * are applied synchronously and publish the whole input list once. Uncached owners are fetched
 * asynchronously, and each owner found publishes a one-element list.
 */
package app.main.mobile.study.home.record;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.contacts.load.UserLoadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ResourceLogRepository {
    /**
     * Written with setValue, so these methods must run on the main thread. Observers receive
     * either the whole input list or a single-log list.
     */
    public MediatorLiveData<List<ResourceLog>> liveData;
    /**
     * Cache of owner id to ContactPersonInfo; this class only ever adds to it.
     */
    public Map<String, Object> params;

    public ResourceLogRepository() {
        liveData = new MediatorLiveData<>();
        params = new HashMap<>();
    }

    public LiveData<List<ResourceLog>> getResults() {
        return liveData;
    }

    /**
     * Same as {@link #getResults()}: the logs again each time share owners were filled in.
     */
    public LiveData<List<ResourceLog>> getRecordChanges() {
        return liveData;
    }

    public LiveData<List<ResourceLog>> getUpdatedLogs() {
        return liveData;
    }

    /**
     * Same as {@link #resolveShareOwners(Context, List)}.
     */
    public void sync(Context context, List<ResourceLog> logs) {
        resolveShareOwners(context, logs);
    }

    public void cacheLogs(Context context, List<ResourceLog> logs) {
        resolveShareOwners(context, logs);
    }

    /**
     * A null list does nothing. A log is skipped unless its contents are a YunPan that is not a
     * file, has share info, has the shared read-write folder type and is not owned by the current
     * account.
     */
    public void resolveShareOwners(Context context, List<ResourceLog> logs) {
        if (logs == null) {
            return;
        }
        boolean updated = false;
        for (ResourceLog log : logs) {

            if (log.getResource() == null
                    || !(log.getResource().getContents() instanceof YunPan)) {
                continue;
            }
            YunPan yunPan = (YunPan) log.getResource().getContents();
            if (yunPan == null || yunPan.isfile()) {
                continue;
            }

            FolderShare share = yunPan.getShareInfo();
            if (share == null ||
                    !Objects.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), yunPan.getRestype())) {
                continue;
            }

            String currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
            if (Objects.equals(currentPuid, yunPan.getShareInfo().getOwner())) {
                continue;
            }

            // The cache is filled only in the callback, so two logs with the same uncached owner
            // in one pass each start their own fetch. If an owner is not found, no entry is stored
            // and no value is published.
            if (!params.containsKey(share.getOwner())) {
                UserLoadManager.getInstance(context)
                        .fetchContactAsync(share.getOwner(), new UserLoadManager.ContactCallback() {
                            @Override
                            public void onFound(ContactPersonInfo person) {
                                params.put(share.getOwner(), person);
                                log.setParams(person);
                                List<ResourceLog> list = new ArrayList<>(1);
                                list.add(log);
                                // A fresh one-element list, so observers get only the log that was
                                // just filled in.
                                liveData.setValue(list);
                            }

                            @Override
                            public void onNotFound() {

                            }
                        });
            } else {
                log.setParams((ContactPersonInfo) params.get(share.getOwner()));
                updated = true;
            }
        }

        // Set only when at least one cached owner was applied in this pass. Logs filled in
        // asynchronously are published separately, one by one.
        if (updated) {
            liveData.setValue(logs);
        }
    }
}
