/*
 * Loads group data through the GroupRepository singleton and holds a MediatorLiveData that screens
 * may feed with their own sources. loadGroup routes through loadGroups with no bizCode, so the
 * circle id is always added to the request map.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.Group;
import com.gartetor.to.TData;

import app.net.Resource2;
import app.group.topic.GroupRepository;
import app.util2.StringUtils3;

import java.util.HashMap;
import java.util.Map;

/**
 * GroupModel——圈子数据ViewModel
 */
public class GroupModel extends AndroidViewModel {

    // 圈子数据，可由外部添加数据源
    public MediatorLiveData<TData<Group>> groupLiveData = new MediatorLiveData<>();

    public final GroupRepository groupRepository;

    public GroupModel(@NonNull Application application) {
        super(application);
        this.groupRepository = GroupRepository.getInstance();  // 单例Repository
    }

    /**
     * 加载圈子数据
     * - bizCode为空时在参数中带上circleId
     */
    public LiveData<Resource2<TData<Group>>> loadGroups(String bizCode, String bizValue, int index, Map<String, Object> paramMap) {
        // A null map is replaced so the put below cannot throw; a map passed in by the caller is
        // changed in place.
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        if (StringUtils3.isEmpty(bizCode)) {
            // The "" + concatenation turns a null bizValue into the text "null" instead of
            // throwing.
            paramMap.put("circleId", "" + bizValue);  // 转换为String后存入Map
        }
        return groupRepository.loadGroups(bizCode, index, paramMap);  // 委托给Repository执行数据获取
    }

    public MediatorLiveData<TData<Group>> getGroupLiveData() {
        return groupLiveData;
    }

    /**
     * 按圈子 id 加载圈子数据（请求使用当前账号）
     */
    public LiveData<Resource2<TData<Group>>> loadGroup(String puid, String circleId, int maxW, Map<String, Object> paramMap) {
        // The null bizCode makes loadGroups put circleId into the map, and maxW is passed on as
        // the index.
        return loadGroups(null, circleId, maxW, paramMap);
    }
}
