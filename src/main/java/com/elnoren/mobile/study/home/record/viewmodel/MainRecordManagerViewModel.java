package com.elnoren.mobile.study.home.record.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.core.base.util.DisplayUtils;
import app.net.Resource2;
import d.g.w.l2.j.recent.RecentManager;
import d.g.w.l2.j.recent.RecordRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 编辑常用：the pinned common-use records, with selection for batch removal, pin order
 * switching (topSign 1 and 2) and drag reordering that is committed when the page is left.
 */
public class MainRecordManagerViewModel extends AndroidViewModel {

    // 有排序变化，退出时需要提交
    public boolean syncing;
    // The adapter holds this list itself, so it is changed in place.
    public final List<ResourceLog> allLogs = new ArrayList<>();
    public final MediatorLiveData<List<ResourceLog>> logsLive = new MediatorLiveData<>();
    public final MutableLiveData<List<ResourceLog>> remainingLogsLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> allSelectedLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> hasSelectedLive = new MutableLiveData<>();
    public LiveData<List<ResourceLog>> loadingSource;

    public MainRecordManagerViewModel(@NonNull Application application) {
        super(application);
    }

    public List<ResourceLog> getAllLogs() {
        return allLogs;
    }

    public LiveData<List<ResourceLog>> getLogsLive() {
        return logsLive;
    }

    public LiveData<List<ResourceLog>> getRemainingLogsLive() {
        return remainingLogsLive;
    }

    public LiveData<Boolean> getAllSelectedLive() {
        return allSelectedLive;
    }

    public LiveData<Boolean> getHasSelectedLive() {
        return hasSelectedLive;
    }

    /**
     * Loads the pinned records from the local store; the selection is cleared.
     */
    public void loadLogs() {
        if (loadingSource != null) {
            logsLive.removeSource(loadingSource);
        }
        final LiveData<List<ResourceLog>> source = RecentManager.getInstance().getRecentLogs(getApplication(), 0);
        loadingSource = source;
        logsLive.addSource(source, logs -> {
            logsLive.removeSource(source);
            loadingSource = null;
            allLogs.clear();
            if (logs != null) {
                for (ResourceLog log : logs) {
                    if (log.getTopSign() > 0) {
                        log.setSelected(false);
                        allLogs.add(log);
                    }
                }
            }
            updateSelection();
            logsLive.setValue(allLogs);
        });
    }

    public void setLogSelected(ResourceLog log, boolean selected) {
        if (log == null) {
            return;
        }
        log.setSelected(selected);
        updateSelection();
    }

    /**
     * Selects every record, or clears the selection when all are selected already.
     */
    public void toggleSelectAll() {
        boolean select = !isAllSelected();
        for (ResourceLog log : allLogs) {
            log.setSelected(select);
        }
        updateSelection();
        logsLive.setValue(allLogs);
    }

    public boolean hasSelected() {
        return !getSelectedLogs().isEmpty();
    }

    public boolean isAllSelected() {
        return !allLogs.isEmpty() && getSelectedLogs().size() == allLogs.size();
    }

    public List<ResourceLog> getSelectedLogs() {
        List<ResourceLog> selected = new ArrayList<>();
        for (ResourceLog log : allLogs) {
            if (log.isSelected()) {
                selected.add(log);
            }
        }
        return selected;
    }

    private void updateSelection() {
        allSelectedLive.setValue(isAllSelected());
        hasSelectedLive.setValue(hasSelected());
    }

    /**
     * Switches a record's pin kind in the local store; on success it is moved to the front of
     * its group (topSign 2 rows come before topSign 1 rows).
     */
    public LiveData<Boolean> moveLog(final ResourceLog log, final int topSign) {
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        final LiveData<Boolean> source = RecentManager.getInstance().setRecentTopSign(getApplication(), log, topSign);
        result.addSource(source, succeed -> {
            result.removeSource(source);
            if (succeed == Boolean.TRUE) {
                allLogs.remove(log);
                log.setTopSign(topSign);
                int index = 0;
                if (topSign != 2) {
                    while (index < allLogs.size() && allLogs.get(index).getTopSign() == 2) {
                        index++;
                    }
                }
                allLogs.add(index, log);
            }
            result.setValue(succeed);
        });
        return result;
    }

    /**
     * Sends the record's new pin kind to the server.
     */
    public LiveData<Resource2<String>> requestLogAction(ResourceLog log, int topSign) {
        return RecordRepository.getInstance().saveResourceWithFlag(log, topSign);
    }

    /**
     * Stores the dragged order locally, then sends it to the server. The value is whether the
     * local store was written; it comes once the server has answered.
     */
    public LiveData<Boolean> prepareSelectedLogs() {
        syncing = false;
        final List<ResourceLog> ordered = new ArrayList<>(allLogs);
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        final LiveData<Boolean> local = RecentManager.getInstance().reorderRecentLogsLive(getApplication(), ordered);
        result.addSource(local, saved -> {
            result.removeSource(local);
            final LiveData<Resource2<Boolean>> remote = RecordRepository.getInstance().submitLogsLive(ordered);
            result.addSource(remote, resource -> {
                if (resource != null && resource.isLoading()) {
                    return;
                }
                result.removeSource(remote);
                result.setValue(saved);
            });
        });
        return result;
    }

    /**
     * Removes the selected records on the server. The value is the server's answer, or null when
     * the request failed without one.
     */
    public LiveData<DataModel> deleteSelectedLogs() {
        final MediatorLiveData<DataModel> result = new MediatorLiveData<>();
        final LiveData<Resource2<DataModel<String>>> source = RecordRepository.getInstance().deleteLogsLive(getSelectedLogs());
        result.addSource(source, resource -> {
            if (resource == null || resource.isLoading()) {
                return;
            }
            result.removeSource(source);
            result.setValue(resource.data);
        });
        return result;
    }

    /**
     * Removes the selected records from the local store and from the list.
     */
    public LiveData<Boolean> removeSelected() {
        final List<ResourceLog> selected = getSelectedLogs();
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        final LiveData<Boolean> source = RecentManager.getInstance().deleteRecentLogsAsync(getApplication(), selected);
        result.addSource(source, deleted -> {
            result.removeSource(source);
            Iterator<ResourceLog> iterator = allLogs.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isSelected()) {
                    iterator.remove();
                }
            }
            updateSelection();
            result.setValue(deleted);
        });
        return result;
    }

    /**
     * Hands the records left after a removal to the list.
     */
    public void refreshUnselectedLogs() {
        remainingLogsLive.setValue(new ArrayList<>(allLogs));
    }

    public int getDisplayWidth() {
        return DisplayUtils.getScreenWidth(getApplication());
    }
}
