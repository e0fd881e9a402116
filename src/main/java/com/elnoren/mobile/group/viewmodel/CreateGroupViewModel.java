/*
 * Passes group creation, group-settings saving and department lookups from the screen to the
 * GroupApi singleton and returns the LiveData that GroupApi gives back. No state is kept between
 * calls, so they can come in any order. Nothing is checked or defaulted before a request goes out.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.gartetor.to.TData;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Result;

import app.net.Resource2;
import app.group.topic.GroupApi;

import java.util.Map;

/**
 * 创建圈子视图模型类
 */
public class CreateGroupViewModel extends AndroidViewModel {

    public CreateGroupViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 创建圈子
     */
    public LiveData<Resource2<Result<Group>>> createGroup(String name, String type,
                                                          String intro, String img, String extra) {
        // The five strings keep their order and are not checked, so a null or empty value reaches
        // GroupApi as given.
        return GroupApi.getInstance().createGroup(name, type, intro, img, extra);
    }

    /**
     * 创建圈子，参数是Map<String, String>键值对
     * @param params 请求参数
     */
    public LiveData<Resource2<TData<Group>>> createGroupWithParams(Map<String, Object> params) {
        // The map goes through unchanged, and the result is wrapped in TData rather than the
        // Result used by createGroup.
        return GroupApi.getInstance().createGroupByParams(params);
    }

    /**
     * 保存圈子设置
     * @param params 请求参数
     */
    public LiveData<Resource2<TData<Group>>> saveGroupWithParams(Map<String, Object> params) {
        return GroupApi.getInstance().saveGroupByParams(params);
    }

    /**
     * 加载部门信息
     */
    public LiveData<Resource2<Data1<ContactsDepartmentInfo>>> loadDepartmentInfo(String unitId, String deptId) {
        return GroupApi.getInstance().loadDepartmentInfo(unitId, deptId);
    }

}
