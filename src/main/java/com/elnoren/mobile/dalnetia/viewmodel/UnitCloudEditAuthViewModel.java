/*
 * Backs the screen that edits one member's folder permissions. loadSettings fetches a list of
 * AuthSetting toggles for params.folder and params.person, updateSetting writes a toggle back onto
 * params.person and the matching entry, and submitSettings sends the toggles as JSON. Some toggles
 * drive several flags: create also sets upload, and download also sets save and forward, both on
 * the person and in the JSON. resultLiveData carries true after a change and false after a
 * successful save. setParams must run first, since every call reads params.
 */
package com.elnoren.mobile.dalnetia.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.dalnetia.bean.AuthSetting;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.ui.UnitCloudPersonSettingActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;

import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.dalnetia.service.CloudAuthService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Description: 个人权限设置ViewModel
 */

public class UnitCloudEditAuthViewModel extends AndroidViewModel {

    public MediatorLiveData<List<AuthSetting>> settingsLiveData = new MediatorLiveData<>();
    public MediatorLiveData<String> messageLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> submittingLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> resultLiveData = new MediatorLiveData<>();
    public List<AuthSetting> settings = new ArrayList<>();
    /**
     * Set to true only after a successful submit and never reset, so it tells whether any save
     * went through during this ViewModel's life.
     */
    public boolean saved = false;

    public UnitCloudPersonSettingActivity.Params params;
    public CloudAuthService repository;

    public UnitCloudEditAuthViewModel(@NonNull Application application) {
        super(application);
        repository = new CloudAuthService();
    }

    public MediatorLiveData<List<AuthSetting>> getSettingsLiveData() {
        return settingsLiveData;
    }

    public MediatorLiveData<Boolean> getSubmittingLiveData() {
        return submittingLiveData;
    }

    public MediatorLiveData<Boolean> getResultLiveData() {
        return resultLiveData;
    }

    public MediatorLiveData<String> getMessageLiveData() {
        return messageLiveData;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Defaults a missing MirrorConfig to one built from the signed-in account's fid, writing it
     * into the caller's Params.
     */
    public void setParams(UnitCloudPersonSettingActivity.Params params) {
        if (params.mirrorConfig == null) {
            params.mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
        }
        this.params = params;
    }

    public UnitCloudPersonSettingActivity.Params getParams() {
        return params;
    }

    /**
     * 更新成员权限
     *
     * @param isChecked 当前状态值 1-打开 0-关闭
     * @param setting   当前设置项
     */
    public void updateSetting(boolean isChecked, AuthSetting setting) {
        for (AuthSetting auth : settings) {
            // Settings are matched by their options key. The first match is handled and the loop
            // stops; a key not named below only updates its checked state.
            if (!Objects.equals(setting.getOptions(), auth.getOptions())) continue;
            if (Objects.equals("open", auth.getOptions())) {
                // Changing open also reloads the settings list from the repository, which receives
                // the already updated person.
                params.person.setOpen(isChecked ? 1 : 0);
                loadSettings();
            } else if (Objects.equals("create", auth.getOptions())) {
                params.person.setCreate(isChecked ? 1 : 0);
                params.person.setUpload(isChecked ? 1 : 0);
            } else if (Objects.equals("delete", auth.getOptions())) {
                params.person.setDelete(isChecked ? 1 : 0);
            } else if (Objects.equals("download", auth.getOptions())) {
                params.person.setDownload(isChecked ? 1 : 0);
                params.person.setSave(isChecked ? 1 : 0);
                params.person.setForward(isChecked ? 1 : 0);
            } else if (Objects.equals("rename", auth.getOptions())) {
                params.person.setRename(isChecked ? 1 : 0);
            } else if (Objects.equals("move", auth.getOptions())) {
                params.person.setMove(isChecked ? 1 : 0);
            }
            auth.setChecked(isChecked);
            break;
        }
        // The true value marks the screen as changed, and it is posted even when no setting
        // matched.
        resultLiveData.postValue(true);
        settingsLiveData.postValue(settings);
    }

    /**
     * 加载个人权限设置数据
     */
    public void loadSettings() {
        LiveData<List<AuthSetting>> data = repository.getAuthSettings(params.folder, params.person);
        settingsLiveData.addSource(data, new Observer<List<AuthSetting>>() {
            @Override
            public void onChanged(@Nullable List<AuthSetting> list) {
                // The source is detached on its first value, so only one result is taken. When the
                // list fails the isNotEmpty check, the current settings stay.
                settingsLiveData.removeSource(data);
                if (StringUtils2.isNotEmpty(list)) {
                    settings.clear();
                    settings.addAll(list);
                    settingsLiveData.postValue(settings);
                }
            }
        });
    }

    /**
     * 提交修改后的权限设置
     */
    public void submitSettings() {
        LiveData<Resource2<CloudBaseResponse>> data = repository.addPersonAuth(
                params.fid, params.folder != null ? params.folder.getResid() : "0", params.mirrorConfig, buildSettingsJson());
        // messageLiveData is the mediator that keeps this request observed; loading and finish are
        // reported through submittingLiveData.
        messageLiveData.addSource(data, resource -> {
            if (resource.isLoading()) {
                submittingLiveData.postValue(true);
            } else if (resource.isSuccess()) {
                submittingLiveData.postValue(false);
                if (resource.data != null) {
                    String msg = resource.data.getMsg();
                    if (resource.data.getResult()) {
                        if (StringUtils2.isEmpty(msg)) msg = "操作成功";
                        // Only a true result marks the settings saved and sets resultLiveData to
                        // false, clearing the changed state; a false result only shows the
                        // message.
                        saved = true;
                        resultLiveData.setValue(false);
                    } else {
                        if (StringUtils2.isEmpty(msg)) msg = "操作失败";
                    }
                    messageLiveData.setValue(msg);
                }
            } else if (resource.isError()) {
                submittingLiveData.postValue(false);
            }
        });
    }

    /**
     * 构建个人权限设置Json
     */
    private String buildSettingsJson() {
        // All toggles go into one object inside a one-element array, keyed by each setting's
        // options name with 1 or 0. For example, create on and download off give a single object
        // with the person's id, create 1, upload 1, download 0, save 0 and forward 0.
        org.json.JSONArray array = new org.json.JSONArray();
        try {
            org.json.JSONObject object = new org.json.JSONObject();
            object.put("id", params.person.getId());
            for (AuthSetting setting : settings) {
                if (Objects.equals("create", setting.getOptions())) {
                    object.put(setting.getOptions(), setting.isChecked() ? 1 : 0);
                    object.put("upload", setting.isChecked() ? 1 : 0);
                } else if (Objects.equals("download", setting.getOptions())) {
                    object.put(setting.getOptions(), setting.isChecked() ? 1 : 0);
                    object.put("save", setting.isChecked() ? 1 : 0);
                    object.put("forward", setting.isChecked() ? 1 : 0);
                } else {
                    object.put(setting.getOptions(), setting.isChecked() ? 1 : 0);
                }
            }
            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
