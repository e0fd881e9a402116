/*
 * Holds the editable list of recent resource records for a manager screen, plus a separately
 * fetched remote list, and tracks local edits until they are synced. loadLogs fills allLogs and
 * topLogs from the recent-log store once. cancelTop, addLog and moveLog then change those lists in
 * memory and republish allLogs through logsLiveData, while changedLiveData signals unsaved edits.
 * loadRemoteLogs fills remoteLogs and copies top signs from allLogs into them, and saveChanges
 * turns the added, removed and reordered entries into one sync request. Top sign 2 marks pinned
 * entries, which are kept at the front of allLogs, 1 marks ordinary entries and 0 marks entries
 * taken off the list.
 */
package com.elnoren.mobile.study.home.record.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.net.Resource2;
import app.core.base.util.DisplayUtils;
import app.core.feature.home.api.sync.helper.RecordSyncHelper;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.elnoren.study.account.AccountManager;
import d.g.w.l2.j.recent.RecentManager;
import d.g.w.l2.j.recent.RecordRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RecordManagerViewModel extends AndroidViewModel {

    /**
     * Emits allLogs after every local change; the same list instance is posted each time.
     */
    public MediatorLiveData<List<ResourceLog>> logsLiveData = new MediatorLiveData<>();
    /**
     * Posts true whenever entries are added or removed in a way saveChanges must send.
     */
    public MediatorLiveData<Boolean> changedLiveData = new MediatorLiveData<>();
    /**
     * Relays each remote load result, including failed or null ones.
     */
    public MediatorLiveData<DataModel<List<ResourceLog>>> remoteLiveData = new MediatorLiveData<>();

    public List<String> menuTitles = new ArrayList<>();
    /**
     * Ordered working list shown on screen, with pinned entries first.
     */
    public List<ResourceLog> allLogs = new ArrayList<>();
    /**
     * Entries removed locally since the last load; addLog consults it to restore their sync state,
     * and saveChanges turns it into deletions.
     */
    public List<ResourceLog> removedLogs = new ArrayList<>();
    /**
     * Entries pinned at load time, kept in step by moveLog and cancelTop.
     */
    public List<ResourceLog> topLogs = new ArrayList<>();
    public List<ResourceLog> remoteLogs = new ArrayList<>();

    public RecordManagerActivity.Params params;
    public int pageSize;
    /**
     * Set when addLog re-pins an entry, telling saveChanges to send the whole order.
     */
    public boolean topChanged;

    public RecordManagerViewModel(@NonNull Application application) {
        super(application);
        int screenHeight = DisplayUtils.getScreenHeight(application);
        // Twice the reported screen height, so 1920 gives 3840.
        pageSize = screenHeight * 2;
    }

    /**
     * Mode 0 gives both the add and edit titles, mode 1 only add, and any other mode only edit;
     * null params leaves the menu empty.
     */
    public void setParams(RecordManagerActivity.Params params) {
        this.params = params;
        // Cleared first so that repeated calls do not stack titles.
        menuTitles.clear();
        if (this.params != null) {
            int mode = this.params.mode;
            if (mode == 0) {
                menuTitles.add(getApplication().getResources().getString(R.string.string_home_add_common));
                menuTitles.add(getApplication().getResources().getString(R.string.string_home_edit_common));
            } else if (mode == 1) {
                menuTitles.add(getApplication().getResources().getString(R.string.string_home_add_common));
            } else {
                menuTitles.add(getApplication().getResources().getString(R.string.string_home_edit_common));
            }
        }
    }

    public MediatorLiveData<Boolean> getChangedLiveData() {
        return changedLiveData;
    }

    public void loadLogs() {
        final LiveData<List<ResourceLog>> liveData = RecentManager.getInstance().getRecentLogs(getApplication(), 0);
        logsLiveData.addSource(liveData, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> logs) {
                // Removing the source after the first emission makes this a one-shot load, so
                // later store updates cannot overwrite in-memory edits.
                logsLiveData.removeSource(liveData);
                allLogs.clear();
                removedLogs.clear();
                topLogs.clear();
                if (logs != null) {
                    for (ResourceLog l : logs) {
                        // Loaded entries count as synced, so saveChanges never re-adds them but
                        // can delete them once removed.
                        l.setSynced(true);
                        allLogs.add(l);
                        if (l.getTopSign() == 2) {
                            topLogs.add(l);
                        }
                    }
                }
                logsLiveData.postValue(allLogs);
            }
        });
    }

    private boolean isInTopLogs(ResourceLog log) {
        for (ResourceLog topLog : topLogs) {
            if (isSameLog(topLog, log)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry matching by cataid and key. In mode 2 it simply drops it from
     * topLogs without flagging a change; otherwise it is queued in removedLogs for deletion and
     * changedLiveData fires.
     */
    public void cancelTop(ResourceLog log) {
        log.setTopSign(0);
        Iterator<ResourceLog> iterator = allLogs.iterator();
        while (iterator.hasNext()) {
            ResourceLog l = iterator.next();
            if (isSameLog(log, l)) {
                l.setTopSign(0);
                iterator.remove();
                if (params.mode == 2) {
                    topLogs.remove(l);
                } else {
                    removedLogs.add(l);
                    changedLiveData.postValue(true);
                }
                logsLiveData.postValue(allLogs);
                // Stops after the first match so the iterator is not advanced past the removal.
                break;
            }
        }
    }

    /**
     * Returns -1 when no remote entry matches.
     */
    public int indexInRemoteLogs(ResourceLog log) {
        for (int i = 0; i < remoteLogs.size(); i++) {
            ResourceLog l = remoteLogs.get(i);
            if (isSameLog(l, log)) {
                return i;
            }
        }
        return -1;
    }

    public LiveData<DataModel<List<ResourceLog>>> getRemoteLiveData() {
        return remoteLiveData;
    }

    public RecordManagerActivity.Params getParams() {
        return params;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Because pinned entries sit at the front, this count is also the first index after them,
     * which moveLog uses as the insert position.
     */
    public int countTop() {
        int count = 0;
        for (ResourceLog l : allLogs) {
            if (l.getTopSign() == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gives each remote entry the top sign of its matching local entry, or 0 when none matches;
     * with local pinned A and remote A and B, A gets 2 and B gets 0.
     */
    public void syncTopSigns() {
        List<ResourceLog> clone = new ArrayList<>(allLogs);
        for (ResourceLog remoteLog : remoteLogs) {
            boolean inTop = false;
            for (ResourceLog l : clone) {
                if (!isSameLog(l, remoteLog)) {
                    continue;
                }
                inTop = true;
                remoteLog.setTopSign(l.getTopSign());
                break;
            }
            if (!inTop) {
                remoteLog.setTopSign(0);
            }
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public LiveData<Boolean> deleteLog(ResourceLog log) {
        return RecentManager.getInstance().removeRecentLog(getApplication(), log);
    }

    public LiveData<Resource2<String>> updateTop(final ResourceLog log, int topSign) {
        return RecordRepository.getInstance().saveResourceWithFlag(log, topSign);
    }

    /**
     * Persists the top sign first and only reorders the lists after the store reports success. The
     * returned LiveData emits true only for a successful change to sign 1 or 2 and emits nothing
     * otherwise.
     */
    public LiveData<Boolean> moveLog(final ResourceLog log, final int topSign) {
        final MediatorLiveData<Boolean> liveData = new MediatorLiveData<>();
        LiveData<Boolean> callLiveData = RecentManager.getInstance().setRecentTopSign(getApplication(), log, topSign);
        liveData.addSource(callLiveData, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean succeed) {
                // One-shot observation of the store call.
                liveData.removeSource(callLiveData);
                //更新数据
                if (Boolean.TRUE == succeed) {
                    if (topSign == 1) {//取消置顶
                        removeFromTopLogs(log);
                        allLogs.remove(log);
                        // Counted after removal, so with [P1, P2, P3, N1] unpinning P2 gives [P1,
                        // P3] pinned, index 2, and the list becomes [P1, P3, P2, N1].
                        int index = countTop();
                        allLogs.add(index, log);
                        liveData.postValue(true);
                    } else if (topSign == 2) {//置顶
                        removeFromTopLogs(log);
                        topLogs.add(0, log);
                        allLogs.remove(log);
                        allLogs.add(0, log);
                        liveData.postValue(true);
                    }
                }
            }
        });
        return liveData;
    }

    /**
     * Removes every matching entry, not just the first.
     */
    private void removeFromTopLogs(ResourceLog log) {
        Iterator<ResourceLog> iterator = topLogs.iterator();
        while (iterator.hasNext()) {
            ResourceLog l = iterator.next();
            if (isSameLog(l, log)) {
                iterator.remove();
            }
        }
    }

    public LiveData<Resource2<String>> fetchLogDetail(ResourceLog log) {
        return RecordRepository.getInstance().queryLogStatus(log);
    }

    public List<String> getMenuTitles() {
        return menuTitles;
    }

    public LiveData<List<ResourceLog>> getLogsLiveData() {
        return logsLiveData;
    }

    public List<ResourceLog> getRemoteLogs() {
        return remoteLogs;
    }

    public List<ResourceLog> getAllLogs() {
        return allLogs;
    }

    /**
     * The uid comes from the current account, so an account must be signed in.
     */
    public void loadRemoteLogs(String folderId, String dwcode) {
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        final LiveData<DataModel<List<ResourceLog>>> liveData = RecordRepository.getInstance().loadMicroRecords(uid, folderId, dwcode);
        remoteLiveData.addSource(liveData, new Observer<DataModel<List<ResourceLog>>>() {
            @Override
            public void onChanged(@Nullable DataModel<List<ResourceLog>> model) {
                // One-shot, like loadLogs.
                remoteLiveData.removeSource(liveData);
                remoteLogs.clear();
                // Only result 1 with non-null data fills remoteLogs; any other outcome leaves it
                // empty.
                if (model != null && model.getResult() == 1 && model.getData() != null) {
                    remoteLogs.addAll(model.getData());
                }
                // Top signs are copied before posting so observers see current pin state.
                syncTopSigns();
                remoteLiveData.postValue(model);
            }
        });
    }

    /**
     * Two records are the same when both cataid and key are equal; Objects.equals lets either be
     * null.
     */
    private boolean isSameLog(ResourceLog oldLog, ResourceLog newLog) {
        return Objects.equals(oldLog.getCataid(), newLog.getCataid()) && Objects.equals(oldLog.getKey(), newLog.getKey());
    }

    /**
     * New entries start as ordinary (sign 1), and nothing is added when a matching entry is
     * already in allLogs.
     */
    public void addLog(ResourceLog log) {
        log.setTopSign(1);
        boolean synced = false;
        //在本地被删除的log，再次添加过来，如果对应一个同步过的log，需要直接更新同步标志
        for (ResourceLog l : removedLogs) {
            if (isSameLog(l, log)) {
                log.setSynced(l.isSynced());
                removedLogs.remove(l);
                // Leaving the loop right after remove avoids a ConcurrentModificationException
                // from the for-each iterator.
                break;
            }
        }
        // Counts the pinned entries in allLogs. When nothing matches, it ends at the total, so
        // [P1, P2, N1] places a new entry at index 2, just after the pinned ones.
        int index = 0;
        for (ResourceLog l : allLogs) {
            if (l.getTopSign() == 2) {
                index++;
            }
            if (isSameLog(l, log)) {
                synced = true;
                break;
            }
        }

        if (!synced) {
            // Only in mode 0, an entry that was pinned at load is re-pinned and moved to the
            // front, which also marks the order as changed.
            if (params.mode == 0) {
                //在本地有置顶log的情况下，直接更新对应log的置顶标志
                if (isInTopLogs(log)) {
                    log.setTopSign(2);
                    topChanged = true;
                    index = 0;
                }
            }
            allLogs.add(index, log);
            logsLiveData.postValue(allLogs);
            changedLiveData.postValue(true);
        }
    }

    /**
     * Adds are unsynced ordinary entries, and deletes are removed entries that came from the store
     * and still carry sign 0. The full list goes along only when topChanged is set and is null
     * otherwise. The same three lists are passed to prepare and then to createSyncLiveData.
     */
    public LiveData<Boolean> saveChanges() {
        List<ResourceLog> addList = new ArrayList<>();
        for (ResourceLog l : allLogs) {
            if (!l.isSynced() && l.getTopSign() == 1) {
                addList.add(l);
            }
        }
        List<ResourceLog> deleteList = new ArrayList<>();
        for (ResourceLog l : removedLogs) {
            if (l.isSynced() && l.getTopSign() == 0) {
                deleteList.add(l);
            }
        }
        List<ResourceLog> top = null;
        if (topChanged) {
            top = new ArrayList<>(allLogs);
        }
        RecordSyncHelper.prepare(addList, deleteList, top);
        return RecordSyncHelper.createSyncLiveData(addList, deleteList, top);
    }

    /**
     * Returns null for an out-of-range index rather than throwing.
     */
    public ResourceLog getRemoteLog(int index) {
        if (index >= 0 && index < remoteLogs.size()) {
            return remoteLogs.get(index);
        }
        return null;
    }
}
