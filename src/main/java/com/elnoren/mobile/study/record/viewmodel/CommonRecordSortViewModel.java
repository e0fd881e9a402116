/*
 * Holds the study records shown on a sort-and-delete screen, plus the subset the user has
 * selected, and turns their operations into LiveData calls on RecentManager and RecordRepository.
 * loadRecords fills allRecords once and publishes that same list through recordsLiveData.
 * setSelected keeps selectedRecords up to date; deleteSelectedRecords sends that list to storage,
 * and removeSelected then strips the same items from allRecords. Reordering and top handling read
 * allRecords directly, so the order the screen leaves that list in is the order saveRecordOrder
 * persists.
 */
package com.elnoren.mobile.study.record.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.net.Resource2;
import d.g.w.l2.j.recent.RecentManager;
import d.g.w.l2.j.recent.RecordRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习记录 排序 删除管理
 */
public class CommonRecordSortViewModel extends AndroidViewModel {
    /**
     * Emits the allRecords list object itself rather than a copy, so removeSelected and any
     * in-place reordering change the very list observers already received.
     */
    public MediatorLiveData<List<ResourceLog>> recordsLiveData = new MediatorLiveData<>();
    public List<ResourceLog> allRecords = new ArrayList<>();
    /**
     * Kept in the order items were selected; setSelected prevents duplicates as judged by
     * ResourceLog equality through contains.
     */
    public List<ResourceLog> selectedRecords = new ArrayList<>();

    public CommonRecordSortViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * local picks getRecentLogs, otherwise getRecentLogsAsync, both asked with -1. The added
     * source is one-shot: its observer detaches on the first value, so each call feeds allRecords
     * at most once.
     */
    public void loadRecords(boolean local) {
        LiveData<List<ResourceLog>> recordsLive;
        if (local) {
            recordsLive = RecentManager.getInstance().getRecentLogs(getApplication(), -1);
        } else {
            recordsLive = RecentManager.getInstance().getRecentLogsAsync(getApplication(), -1);
        }
        recordsLiveData.addSource(recordsLive, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
                // Detaching first means later emissions of this source no longer clear and refill
                // allRecords while the user is editing it.
                recordsLiveData.removeSource(recordsLive);
                // Clearing in place keeps the same list instance that getRecords returns; a null
                // result leaves the list empty rather than null.
                allRecords.clear();
                if (resourceLogs != null) {
                    allRecords.addAll(resourceLogs);
                }
                recordsLiveData.setValue(allRecords);
            }
        });
    }

    /**
     * 删除选中项
     */
    public LiveData<Boolean> deleteSelectedRecords() {
        // Sends the live selectedRecords list; removeSelected is the separate step that drops
        // these items locally and clears the selection, so calling it first would send an empty
        // list.
        return RecentManager.getInstance().removeRecentLogsLive(getApplication().getApplicationContext(), selectedRecords);
    }

    /**
     * Removes the first equal match for each selected log from allRecords, then empties the
     * selection; recordsLiveData is not set again here.
     */
    public void removeSelected() {
        for (ResourceLog selected : selectedRecords) {
            allRecords.remove(selected);
        }
        selectedRecords.clear();
    }

    public LiveData<List<ResourceLog>> getRecordsLiveData() {
        return recordsLiveData;
    }

    public List<ResourceLog> getRecords() {
        return allRecords;
    }

    /**
     * 选中项有置顶
     *
     * @return 是否有选中项置顶
     */
    public boolean hasTopSelected() {
        // A record counts as top when getTopSign() is positive, so zero or negative means not top;
        // returns on the first hit and false for an empty selection.
        for (ResourceLog log : selectedRecords) {
            boolean top = log.getTopSign() > 0;
            if (top) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSelection() {
        return !selectedRecords.isEmpty();
    }

    /**
     * 处理全部学习记录 置顶项
     */
    public LiveData<Resource2<Boolean>> setSelectedTop() {
        // Works on all records, not the selection: for example top signs [0, 2, 0, 1] submit the
        // second and fourth records, while no positive sign skips the repository entirely.
        List<ResourceLog> topLogs = filterTopRecords(allRecords);
        if (topLogs.isEmpty()) {
            MutableLiveData<Resource2<Boolean>> data = new MutableLiveData<>();
            // postValue delivers on the main thread later, so the caller can attach an observer to
            // the returned LiveData before the success of true arrives.
            data.postValue(Resource2.success(true));
            return data;
        }
        return RecordRepository.getInstance().submitLogsLive(topLogs);
    }

    public LiveData<Boolean> saveRecordOrder() {
        // Persists allRecords in its current order, so a reorder has to be applied to this list
        // itself to be saved.
        return RecentManager.getInstance().reorderRecentLogsLive(getApplication(), allRecords);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // After this, allRecords and recordsLiveData are null, so no other method of this object
        // may be called.
        allRecords.clear();
        allRecords = null;
        recordsLiveData = null;
    }

    /**
     * Returns a new list in input order and leaves the input untouched; empty input gives an empty
     * list.
     */
    private List<ResourceLog> filterTopRecords(List<ResourceLog> in) {
        List<ResourceLog> out = new ArrayList<>();
        for (ResourceLog log : in) {
            if (log.getTopSign() > 0) {
                out.add(log);
            }
        }
        return out;
    }

    public LiveData<Resource2<DataModel<String>>> submitSelected() {
        // Only selected records with a positive top sign reach queryLogs; if none qualify, an
        // empty list is still passed.
        List<ResourceLog> topLogs = filterTopRecords(selectedRecords);
        return RecordRepository.getInstance().queryLogs(topLogs);
    }

    /**
     * Repeating a call changes nothing: selecting an already selected log or deselecting an absent
     * one is a no-op, so the list never holds duplicates.
     */
    public void setSelected(ResourceLog log, boolean select) {
        boolean selected = isSelected(log);
        if (select) {
            if (!selected) {
                selectedRecords.add(log);
            }
        } else {
            if (selected) {
                selectedRecords.remove(log);
            }
        }
    }

    public boolean isSelected(ResourceLog log) {
        return selectedRecords.contains(log);
    }
}
