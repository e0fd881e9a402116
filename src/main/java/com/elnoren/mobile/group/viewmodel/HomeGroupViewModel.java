/*
 * Keeps the home screen's group list in one shared MediatorLiveData and forwards join, remark,
 * update, folder-delete, list, detail and status requests to GroupApi for the signed-in account.
 * loadHomeGroups attaches a GroupApi request as a source of that shared LiveData and detaches it
 * once the request has finished loading. clear and removeGroupObservers let a screen unsubscribe,
 * and clear also drops the held list. The other methods read the account ids at call time, replace
 * empty ones with an empty string and return GroupApi's LiveData directly.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Result;

import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.group.topic.GroupApi;

/**
 * 主页圈子列表界面的视图模型类
 */
public class HomeGroupViewModel extends AndroidViewModel {

    /**
     * Public and shared by every loadHomeGroups call, so any observer sees both the loading and
     * the final states of each load.
     */
    public MediatorLiveData<Resource2<Data2<Group>>> groupListLiveData = new MediatorLiveData<>();

    public HomeGroupViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 获取圈子列表，加载结束后移除数据源
     */
    public LiveData<Resource2<Data2<Group>>> loadHomeGroups() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        // The arguments after puid are constants, so repeated calls differ only by the account's
        // puid.
        final LiveData<Resource2<Data2<Group>>> source = GroupApi.getInstance().loadHomeGroups(puid, "1", 1, 100);
        // Each call attaches the source it gets back. An earlier source that is still loading
        // stays attached too, and both then write into groupListLiveData.
        groupListLiveData.addSource(source, new Observer<Resource2<Data2<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data2<Group>> resource) {
                // resource is read without a null check, so the source must not emit null.
                // Detaching on the first non-loading value stops any later emissions of this
                // request from reaching the list.
                if (!resource.isLoading()) {
                    groupListLiveData.removeSource(source);
                }
                // The value is set even while loading, so observers also see the loading state;
                // setValue needs the main thread.
                groupListLiveData.setValue(resource);
            }
        });
        // The shared LiveData is returned instead of source, so observers from an earlier call
        // receive this load as well.
        return groupListLiveData;
    }

    /**
     * 加入圈子
     */
    public LiveData<Resource2<Result>> joinGroupById(String circleId) {
        String pid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(pid)) {
            pid = "";
        }
        return GroupApi.getInstance().joinGroupById(pid, circleId, "1");
    }

    /**
     * 通过bbsid加入圈子
     */
    public LiveData<Resource2<Result>> joinGroupByBbsid(String bbsid) {
        String pid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(pid)) {
            pid = "";
        }
        return GroupApi.getInstance().joinGroupByBbsid(pid, bbsid, "1");
    }

    /**
     * 修改备注
     */
    public LiveData<Resource2<Result>> updateGroupRemark(String puid, String remark) {
        String pid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(pid)) {
            pid = "";
        }
        return GroupApi.getInstance().updateGroupRemark(pid, puid, remark);
    }

    /**
     * 更新圈子
     */
    public LiveData<Resource2<Result>> updateGroup(String groupId, String bbsid) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        return GroupApi.getInstance().updateGroup(puid, groupId, bbsid);
    }

    /**
     * 删除文件夹
     */
    public LiveData<Resource2<Result>> deleteGroup(String folderId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        return GroupApi.getInstance().deleteGroupFolder(puid, folderId);
    }

    /**
     * 退出登录后清除：移除owner的观察者，丢弃已加载的圈子列表
     */
    public void clear(LifecycleOwner owner) {
        // Observers of owner are removed first, so they do not get the null below; observers of
        // other owners still do.
        groupListLiveData.removeObservers(owner);
        groupListLiveData.setValue(null);
    }

    /**
     * 移除圈子观察者订阅
     */
    public void removeGroupObservers(LifecycleOwner owner) {
        // Unlike clear, this keeps the held list, so a later observer receives the last value at
        // once.
        groupListLiveData.removeObservers(owner);
    }

    /**
     * 加载圈子列表
     */
    public LiveData<Resource2<Result>> loadGroupList(String folderId, boolean isPinned, String order) {
        // isPinned true sends the puid to loadGroupListByPuid; false sends the uid and order to
        // loadGroupListByUid.
        if (isPinned) {
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            if (StringUtils2.isEmpty(puid)) {
                puid = "";
            }
            return GroupApi.getInstance().loadGroupListByPuid(puid, folderId);
        } else {
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            if (StringUtils2.isEmpty(uid)) {
                uid = "";
            }
            return GroupApi.getInstance().loadGroupListByUid(uid, folderId, order);
        }
    }

    /**
     * 获取圈子详情
     */
    public LiveData<Resource2<Result>> getGroupDetail(String puid) {
        String pid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(pid)) {
            pid = "";
        }
        return GroupApi.getInstance().getGroupDetail(pid, puid);
    }

    /**
     * 加入圈子
     */
    public LiveData<Resource2<Result>> joinGroup(String puid, String code) {
        String pid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(pid)) {
            pid = "";
        }
        return GroupApi.getInstance().joinGroup(pid, puid, code);
    }

    /**
     * 设置圈子状态
     */
    public LiveData<Resource2<Result>> setGroupStatus(String puid, int status) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (StringUtils2.isEmpty(uid)) {
            uid = "";
        }
        // This request sends the account's uid, unlike most other requests here, which send its
        // puid.
        return GroupApi.getInstance().setGroupStatus(uid, puid, status);
    }

}
