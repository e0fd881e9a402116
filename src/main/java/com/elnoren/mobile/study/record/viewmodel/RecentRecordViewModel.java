/*
 * Backs a recent-study screen with two one-shot lists, recent records and pinned records, each
 * filled from RecentManager into its own MediatorLiveData. Per-record actions are forwarded to
 * RecentManager or RecordRepository, and their LiveData results are returned for the caller to
 * observe. pageSize is fixed at construction from the display's column count. getRecordAt reads
 * the last pinned list delivered, so it returns null until loadPinnedRecords has produced a value.
 */
package com.elnoren.mobile.study.record.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.resource.ui.ResourceLog;

import app.net.Resource2;
import app.core.base.util.DisplayUtils;
import d.g.w.l2.j.recent.RecentManager;
import d.g.w.l2.j.recent.RecordRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近学习
 */
public class RecentRecordViewModel extends AndroidViewModel {
    public MediatorLiveData<List<ResourceLog>> recentRecords = new MediatorLiveData<>();
    public MediatorLiveData<List<ResourceLog>> pinnedRecords = new MediatorLiveData<>();
    public int pageSize;

    public RecentRecordViewModel(@NonNull Application application) {
        super(application);
        // Column count times three, for example 4 columns give 12; it is not recomputed later.
        pageSize = DisplayUtils.getColumnCount(application) * 3;
    }

    /**
     * cache selects getRecentLogs, otherwise getRecentLogsAsync, both with -1; the source detaches
     * after its first value, so only that one value is forwarded.
     */
    public void loadRecords(boolean cache) {
        LiveData<List<ResourceLog>> recentLive;
        if (cache) {
            recentLive = RecentManager.getInstance().getRecentLogs(getApplication(), -1);
        } else {
            recentLive = RecentManager.getInstance().getRecentLogsAsync(getApplication(), -1);
        }
        recentRecords.addSource(recentLive, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> recentLogs) {
                recentRecords.removeSource(recentLive);
                // The received list, null included, is set as-is with no copy.
                recentRecords.setValue(recentLogs);
            }

        });
    }

    public LiveData<List<ResourceLog>> getRecentRecords() {
        return recentRecords;
    }

    public LiveData<Boolean> getFavoriteStatus(ResourceLog log) {
        // Delegates to RecentManager.removeRecentLog for this log and returns its LiveData
        // unchanged.
        return RecentManager.getInstance().removeRecentLog(getApplication(), log);
    }

    public void loadPinnedRecords() {
        // Asks getRecentLogs with 0 where loadRecords uses -1; like loadRecords, it detaches after
        // the first value.
        LiveData<List<ResourceLog>> live = RecentManager.getInstance().getRecentLogs(getApplication(), 0);
        pinnedRecords.addSource(live, new Observer<List<ResourceLog>>() {
            @Override
            public void onChanged(@Nullable List<ResourceLog> resourceLogs) {
                pinnedRecords.removeSource(live);
                // postValue rather than setValue, so getRecordAt may still see the previous list
                // right after this callback returns.
                pinnedRecords.postValue(resourceLogs);
            }
        });
    }

    /**
     * Wraps the single log in a one-element list so the batch submit call can be reused.
     */
    public LiveData<Resource2<Boolean>> submitRecord(ResourceLog log) {
        List<ResourceLog> logs = new ArrayList<>();
        logs.add(log);
        return RecordRepository.getInstance().submitLogsLive(logs);
    }

    public LiveData<Resource2<String>> getRecordLink(ResourceLog log) {
        return RecordRepository.getInstance().queryLogStatus(log);
    }

    public int getPageSize() {
        return pageSize;
    }

    public LiveData<List<ResourceLog>> getPinnedRecords() {
        return pinnedRecords;
    }

    /**
     * Delegates to RecentManager.updateRecentLog and returns its LiveData.
     */
    public LiveData<Boolean> removeRecord(ResourceLog log) {
        return RecentManager.getInstance().updateRecentLog(getApplication(), log);
    }

    /**
     * Delegates to RecentManager.addRecentToTopLive; the Integer comes from that call.
     */
    public LiveData<Integer> getRecordCountFor(ResourceLog log) {
        return RecentManager.getInstance().addRecentToTopLive(getApplication(), log);
    }

    public ResourceLog getRecordAt(int position) {
        List<ResourceLog> pinned = pinnedRecords.getValue();
        // Null when no pinned list was delivered yet or position is out of range, for example
        // position 3 with 3 pinned items.
        if (pinned != null && position >= 0 && position < pinned.size()) {
            return pinned.get(position);
        }
        return null;
    }

    public LiveData<Resource2<String>> getRecordText(ResourceLog log) {
        return RecordRepository.getInstance().saveResource(log);
    }

    public LiveData<Boolean> deleteUnpinnedRecords() {
        // Delegates to RecentManager.deleteUnpinnedLogs.
        return RecentManager.getInstance().deleteUnpinnedLogs(getApplication());
    }
}
