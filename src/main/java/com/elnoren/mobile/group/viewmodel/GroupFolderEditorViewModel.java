/*
 * Creates, renames and changes group folders for the signed-in account through GroupApi. Each call
 * reads the account ids from AccountManager at that moment, so a change of account takes effect on
 * the next call. editGroupFolder picks create or edit by whether a folder id was given.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data1;
import com.gartetor.loader.SimpleData;

import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.group.topic.GroupApi;

/**
 * 文件夹编辑界面的视图模型类
 */
public class GroupFolderEditorViewModel extends AndroidViewModel {

    public GroupFolderEditorViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 创建或编辑文件夹（folderId为空时创建）
     * @param name 名称 folderId 文件夹ID
     */
    public LiveData<Resource2<Data1<CreatedGroupFolder>>> editGroupFolder(String name, String folderId) {
        // The current account must exist, or this throws before any request is made; note that the
        // variable named puid holds the uid.
        String puid = AccountManager.getInstance().getCurrentAccount().getUid();
        String pid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Only puid falls back to an empty string; pid is sent even when it is empty or null.
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        // An empty or null folderId creates a new folder. For example, ("Work", "") creates a
        // folder, while ("Work", "12") edits folder 12.
        if (StringUtils2.isEmpty(folderId)) {
            return GroupApi.getInstance().createGroupFolder(puid, pid, name);
        } else {
            return GroupApi.getInstance().editGroupFolder(puid, pid, name, folderId);
        }
    }

    /**
     * 更改文件夹
     * @param folderId ID name 名称
     */
    public LiveData<Resource2<SimpleData>> changeGroupFolder(String folderId, String name) {
        // This request sends the account's puid, whereas editGroupFolder sends the uid in the
        // first position.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (StringUtils2.isEmpty(puid)) {
            puid = "";
        }
        return GroupApi.getInstance().changeGroupFolder(puid, folderId, name);
    }
}
