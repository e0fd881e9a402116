/*
 * Sends list edits for the signed-in account to GroupApi: renaming, deleting, saving an order and
 * moving groups into folders. Each method reads an account id from AccountManager at call time and
 * turns an empty or null id into an empty string. It then returns GroupApi's LiveData without
 * keeping any state.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SimpleData;

import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.group.topic.GroupApi;

/**
 * 列表编辑界面的视图模型类
 */
public class GroupListEditorViewModel extends AndroidViewModel {

    public GroupListEditorViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 编辑清单
     * @param id ID name 名称 intro 简介
     */
    public LiveData<Resource2<SimpleData>> editGroupList(String id, String name, String intro) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        return GroupApi.getInstance().editGroupList(puid, id, name, intro);
    }

    /**
     * 删除清单
     * @param id ID
     */
    public LiveData<Resource2<SimpleData>> deleteGroupList(String id) {
        // Deletion sends the account's uid, while the other three methods send its puid.
        String puid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        return GroupApi.getInstance().deleteGroupList(puid, id);
    }

    /**
     * 保存排序
     * @param sortJson 排序（id、isFolder、sort 的 JSON 数组）
     */
    public LiveData<Resource2<SimpleData>> sortGroups(String sortJson) {
        // The JSON text is forwarded as one string and is neither parsed nor checked here.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        return GroupApi.getInstance().sortGroups(puid, sortJson);
    }

    /**
     * 移动到文件夹
     * @param ids 圈子ID folderIds 文件夹ID folderId 目标文件夹ID
     */
    public LiveData<Resource2<SimpleData>> moveGroups(String ids, String folderIds, String folderId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        // ids and folderIds are passed as single strings, after the account id and before the
        // target folderId.
        return GroupApi.getInstance().moveGroups(puid, ids, folderIds, folderId);
    }
}
