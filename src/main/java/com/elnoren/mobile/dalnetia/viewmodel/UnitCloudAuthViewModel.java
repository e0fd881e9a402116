/*
 * Backs the screen that lists who has access to a cloud folder. It fetches the current member
 * list, sends newly picked persons and departments as a JSON array, and sends a request for one
 * member through the CloudAuthService. Each request returns a LiveData that is attached as a
 * source to a MediatorLiveData and detached once a success arrives. Loading, message and submit
 * state go to separate LiveData fields that the UI observes. setParams must run before any
 * request, because every request reads fid, folder and mirrorConfig from params, and a missing
 * folder is sent as resid "0".
 */
package com.elnoren.mobile.dalnetia.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserListResponse;
import com.elnoren.mobile.dalnetia.bean.UnitPerson;
import com.elnoren.mobile.dalnetia.ui.UnitCloudAuthUsersActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.dalnetia.service.CloudAuthService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Description: 云盘授权ViewModel
 */

public class UnitCloudAuthViewModel extends AndroidViewModel {
    // 多选的成员数据
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * These hold copies of the last submitted selection; buildSelectionJson reads these lists, so
     * submitSelection refills them before it builds the request body.
     */
    public List<ContactsDepartmentInfo> selectedDepartments = new ArrayList<>();

    /**
     * Emits the persons list; every post hands out the same list instance, which updatePerson
     * edits in place.
     */
    public MediatorLiveData<List<UnitPerson>> personsLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> loadingLiveData = new MediatorLiveData<>();
    public MediatorLiveData<String> messageLiveData = new MediatorLiveData<>();
    /**
     * Receives true after an add or remove request succeeds, whatever the server's result flag
     * says, so observers can react to a finished request.
     */
    public MediatorLiveData<Boolean> submitLiveData = new MediatorLiveData<>();
    public List<UnitPerson> persons = new ArrayList<>();

    public UnitCloudAuthUsersActivity.Params params;
    public CloudAuthService repository;

    public UnitCloudAuthViewModel(@NonNull Application application) {
        super(application);
        repository = new CloudAuthService();
    }

    public MediatorLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public MediatorLiveData<String> getMessageLiveData() {
        return messageLiveData;
    }

    public MediatorLiveData<List<UnitPerson>> getPersonsLiveData() {
        return personsLiveData;
    }

    public void setParams(UnitCloudAuthUsersActivity.Params params) {
        // When the caller gave no MirrorConfig, a default is built from the signed-in account's
        // fid and written into the passed Params object itself.
        if (params.mirrorConfig == null) {
            params.mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
        }
        this.params = params;
    }

    public UnitCloudAuthUsersActivity.Params getParams() {
        return params;
    }

    public MediatorLiveData<Boolean> getSubmitLiveData() {
        return submitLiveData;
    }

    /**
     * 加载显有人员
     */
    public void loadPersons() {
        LiveData<Resource2<CloudUserListResponse>> data = repository.getUserList(
                params.fid, params.folder != null ? params.folder.getResid() : "0", params.mirrorConfig);
        personsLiveData.addSource(data, new Observer<Resource2<CloudUserListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUserListResponse> resource) {
                // Only success detaches the source. On success the list is replaced only when the
                // server reports result true with non-null data; otherwise the previous list stays
                // as it was.
                if (resource.isLoading()) {
                    loadingLiveData.postValue(true);
                } else if (resource.isSuccess()) {
                    loadingLiveData.postValue(false);
                    personsLiveData.removeSource(data);
                    if (resource.data != null && resource.data.getResult() && resource.data.getData() != null) {
                        // Clearing and refilling, rather than reassigning, keeps the same list
                        // object that updatePerson iterates and that observers already received.
                        persons.clear();
                        persons.addAll(resource.data.getData());
                        personsLiveData.postValue(persons);
                    }
                } else if (resource.isError()) {
                    loadingLiveData.postValue(false);
                }
            }
        });
    }

    public void submitSelection(ArrayList<ContactPersonInfo> selectedPersons, ArrayList<ContactsDepartmentInfo> selectedDepartments) {
        this.selectedPersons.clear();
        this.selectedPersons.addAll(selectedPersons);
        this.selectedDepartments.clear();
        this.selectedDepartments.addAll(selectedDepartments);

        // With nothing selected, the stored selection is still cleared, but no request is sent and
        // no LiveData fires.
        if (this.selectedPersons.isEmpty() && this.selectedDepartments.isEmpty()) {
            return;
        }
        // Each call attaches a new source to submitLiveData; a source stays attached until it
        // reports success.
        LiveData<Resource2<CloudBaseResponse>> data = repository.addMembers(
                params.fid, params.folder != null ? params.folder.getResid() : "0", params.mirrorConfig, buildSelectionJson());
        submitLiveData.addSource(data, resource -> {
            if (resource.isLoading()) {
                loadingLiveData.postValue(true);
            } else if (resource.isSuccess()) {
                loadingLiveData.postValue(false);
                submitLiveData.removeSource(data);
                submitLiveData.postValue(true);
                if (resource.data != null) {
                    String msg = resource.data.getMsg();
                    if (resource.data.getResult()) {
                        if (StringUtils2.isEmpty(msg)) msg = "操作成功";
                    } else {
                        if (StringUtils2.isEmpty(msg)) msg = "操作失败";
                    }
                    // setValue is usable here because MediatorLiveData calls source observers on
                    // the main thread. An empty server message is replaced by a default success or
                    // failure text, chosen by the result flag.
                    messageLiveData.setValue(msg);
                }
            } else if (resource.isError()) {
                loadingLiveData.postValue(false);
            }
        });
    }

    /**
     * 构建选中成员及部门Json
     */
    private String buildSelectionJson() {
        // Persons are tagged role 4 with their puid, and departments role 3 with their id, persons
        // first. For example, one person with puid p1 and one department with id d1 give
        // [{"role":4,"id":"p1"},{"role":3,"id":"d1"}]. A JSON error stops the loops and returns
        // the entries added so far.
        org.json.JSONArray array = new org.json.JSONArray();
        try {
            for (ContactPersonInfo info : selectedPersons) {
                org.json.JSONObject object = new org.json.JSONObject();
                object.put("role", 4);
                object.put("id", info.getPuid());
                array.put(object);
            }
            for (ContactsDepartmentInfo info : selectedDepartments) {
                org.json.JSONObject object = new org.json.JSONObject();
                object.put("role", 3);
                object.put("id", info.getId());
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * 更新成员权限
     *
     * @param person 更新的成员数据
     */
    public void updatePerson(UnitPerson person) {
        // Matches by id and copies every permission flag from the given person onto the stored
        // entry. If no id matches, nothing changes, but the list is still re-posted.
        for (UnitPerson p : persons) {
            if (!Objects.equals(person.getId(), p.getId())) continue;
            p.setOpen(person.getOpen());
            p.setCreate(person.getCreate());
            p.setUpload(person.getUpload());
            p.setDelete(person.getDelete());
            p.setDownload(person.getDownload());
            p.setSave(person.getSave());
            p.setForward(person.getForward());
            p.setRename(person.getRename());
            p.setMove(person.getMove());
            break;
        }
        personsLiveData.postValue(persons);
    }

    /**
     * 移除选中的成员
     *
     * @param person 待移除的成员
     */
    public void removePerson(UnitPerson person) {
        // Sends only the member's id through updatePersonAuth and reports through the same submit
        // and message LiveData as submitSelection. The persons list is not changed locally, so it
        // still shows the member until it is loaded again.
        LiveData<Resource2<CloudBaseResponse>> data = repository.updatePersonAuth(
                params.fid, params.folder != null ? params.folder.getResid() : "0", params.mirrorConfig, person.getId());
        submitLiveData.addSource(data, resource -> {
            if (resource.isLoading()) {
                loadingLiveData.postValue(true);
            } else if (resource.isSuccess()) {
                loadingLiveData.postValue(false);
                submitLiveData.removeSource(data);
                submitLiveData.postValue(true);
                if (resource.data != null) {
                    String msg = resource.data.getMsg();
                    if (resource.data.getResult()) {
                        if (StringUtils2.isEmpty(msg)) msg = "操作成功";
                    } else {
                        if (StringUtils2.isEmpty(msg)) msg = "操作失败";
                    }
                    messageLiveData.setValue(msg);
                }
            } else if (resource.isError()) {
                loadingLiveData.postValue(false);
            }
        });
    }
}
