/*
 * Keeps the note list's state for NoteListFragment across requests: the accumulated items and the
 * paging cursor of update time and index id. fetchNotes sends the current cursor to the
 * repository; the fragment stores the cursor the server returns and passes each page to addItems,
 * which drops entries already present before appending. The fragment reads and changes the items
 * list directly for its adapter, removals and resets.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.study.account.AccountManager;

import app.mine.info.UserRepository;
import app.net.Resource2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NoteListViewModel extends AndroidViewModel {

    public UserRepository repository;
    public NoteListFragment.Params params;
    public long updateTime;
    public int indexId;
    public List<DynamicDataInfo> items;

    public NoteListViewModel(@NonNull Application application) {
        super(application);
        repository = new UserRepository();
        // Both cursor fields start at -1; the fragment's reset later uses 0 for indexId and -1 for
        // updateTime.
        updateTime = -1;
        indexId = -1;
        items = new ArrayList<>();
    }

    public void setParams(NoteListFragment.Params params) {
        this.params = params;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> fetchNotes() {
        // Without params, the returned LiveData never receives a value.
        if (params == null) {
            return new MutableLiveData<>();
        }
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return repository.getDynamicList(uid, params.getPuid(), 1, 0, 720, updateTime, indexId, 20);
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public List<DynamicDataInfo> getItems() {
        return items;
    }

    /**
     * Returns how many items were appended, which the fragment uses as its insert count. The
     * passed list is changed in place: each entry matching an existing item is removed from it.
     * Example: a page of 20 with 2 already shown appends 18 and returns 18. Entries are compared
     * only against items already held, not with each other.
     */
    public int addItems(List<DynamicDataInfo> dataInfos) {
        if (dataInfos == null || dataInfos.isEmpty()) {
            return 0;
        }
        Iterator<DynamicDataInfo> iterator = dataInfos.iterator();
        while (iterator.hasNext()) {
            DynamicDataInfo sourceDataInfo = iterator.next();
            // 重复数据处理
            for (DynamicDataInfo oldDataInfo : items) {
                if (isSameItem(sourceDataInfo, oldDataInfo)) {
                    iterator.remove();
                    break;
                }
            }
        }
        items.addAll(dataInfos);
        return dataInfos.size();
    }

    /**
     * Items match only when they have the same type: topics by id, notes by cid, resources by
     * resource URL; any other type never matches.
     */
    private boolean isSameItem(DynamicDataInfo sourceDataInfo, DynamicDataInfo oldDataInfo) {
        int oldType = sourceDataInfo.getType();
        if (oldDataInfo.getType() != oldType) {
            return false;
        }
        if (oldType == 1) { // 话题
            return sourceDataInfo.getTopic().getId() == oldDataInfo.getTopic().getId();
        } else if (oldType == 2) { // 笔记
            return Objects.equals(sourceDataInfo.getNote().getCid(), oldDataInfo.getNote().getCid());
        } else if (oldType == 3) { // 资源
            return Objects.equals(sourceDataInfo.getData().getResUrl(), oldDataInfo.getData().getResUrl());
        } else {
            return false;
        }
    }
}
