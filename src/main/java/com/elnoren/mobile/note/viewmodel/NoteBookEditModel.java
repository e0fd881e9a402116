/*
 * Backs a screen that creates or edits a note folder and its sharing audience: friend groups,
 * class groups, departments and individual members. The loaders resolve the folder's stored
 * comma-separated ids into objects, and each picker result or removal replaces those lists.
 * publishContent then merges the lists into one observable list for display. updateSaveEnabled
 * decides whether saving is allowed. saveNoteBook first flattens the lists back into id strings
 * and a name summary, then validates and persists the folder on a background task. For a
 * subfolder, sharing comes from the parent instead of the lists, and loadData skips loading
 * members entirely.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.contacts.ContactManager2;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.selection.ContactSelectionHolder;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.Resource2;
import app.course.track.NoteEventReporter;
import d.g.w.n1.remote.ContactRemoteApi;
import d.g.w.n1.sync.NoteManager;
import app.note.draft.NoteBookDao;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookEditModel extends AndroidViewModel {

    private NoteBook noteBook;       //当前编辑的文件夹
    private NoteBook parentNoteBook; //父文件夹
    /**
     * Merged display list of every selected audience item; loadContactPersons also uses it as the
     * mediator for the remote member request.
     */
    private MediatorLiveData<List<Parcelable>> contentLiveData;
    /**
     * Posted by updateSaveEnabled; true when the save action should be enabled.
     */
    private MediatorLiveData<Boolean> saveEnabled;
    private List<PersonGroup> personGroups;
    private List<ContactPersonInfo> contactPersons;
    private List<Group> groups;
    private List<ContactsDepartmentInfo> departments;
    /**
     * When false, saveNoteBook overwrites a subfolder's sharing fields, level and flags with the
     * parent's values.
     */
    private boolean parentSettingsLoaded = false; //子文件夹是否已经加载父文件夹的设置
    private int selectedTab; //当前选中的tab
    private int level; //当前文件夹层级
    /**
     * Comma-joined display names built by updateGroupIds and saved as the folder's introduction
     * when it is shared.
     */
    private String introduce = "";       //内容说明
    /**
     * These three id strings are rebuilt by updateGroupIds from the lists just before each save,
     * so setting the lists alone does not change them.
     */
    private String friendsGroupIds;      //好友分组id
    private String circleGroupIds;       //班级群组id
    private String deptIds;              //院系部门id
    /**
     * Filled only by fetchUsersGroupId from the server reply; saveNoteBook compares it with the
     * folder's stored value.
     */
    private String usersGroupId;         //成员私有群组id
    /**
     * The four changed flags record that the user touched an audience list; updateSaveEnabled uses
     * them, and removeItem resets them when the merged list ends up empty.
     */
    private boolean contactsChanged = false;
    private boolean groupsChanged = false;
    private boolean personGroupsChanged = false;
    private boolean departmentsChanged = false;

    /**
     * All four audience lists start empty and non-null; setters may later replace them, and
     * publishContent tolerates null lists.
     */
    public NoteBookEditModel(@NonNull Application application) {
        super(application);
        contentLiveData = new MediatorLiveData<>();
        saveEnabled = new MediatorLiveData<>();
        personGroups = new ArrayList<>();
        contactPersons = new ArrayList<>();
        groups = new ArrayList<>();
        departments = new ArrayList<>();
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public void setParentNoteBook(NoteBook parentNoteBook) {
        this.parentNoteBook = parentNoteBook;
    }

    public NoteBook getParentNoteBook() {
        return parentNoteBook;
    }

    public boolean isParentSettingsLoaded() {
        return parentSettingsLoaded;
    }

    public void setParentSettingsLoaded(boolean parentSettingsLoaded) {
        this.parentSettingsLoaded = parentSettingsLoaded;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public MediatorLiveData<List<Parcelable>> getContentLiveData() {
        return contentLiveData;
    }

    public MediatorLiveData<Boolean> getSaveEnabled() {
        return saveEnabled;
    }

    public List<PersonGroup> getPersonGroups() {
        return personGroups;
    }

    public void setPersonGroups(List<PersonGroup> personGroups) {
        this.personGroups = personGroups;
    }

    public List<ContactPersonInfo> getContactPersons() {
        return contactPersons;
    }

    public void setContactPersons(List<ContactPersonInfo> contactPersons) {
        this.contactPersons = contactPersons;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public void setContactsChanged(boolean contactsChanged) {
        this.contactsChanged = contactsChanged;
    }

    public void setPersonGroupsChanged(boolean personGroupsChanged) {
        this.personGroupsChanged = personGroupsChanged;
    }

    public List<ContactsDepartmentInfo> getDepartments() {
        return departments;
    }

    public void setDepartments(List<ContactsDepartmentInfo> departments) {
        this.departments = departments;
    }

    public void setDepartmentsChanged(boolean departmentsChanged) {
        this.departmentsChanged = departmentsChanged;
    }

    public void setGroupsChanged(boolean groupsChanged) {
        this.groupsChanged = groupsChanged;
    }

    //设置文件夹层级
    public void setLevel(int level) {
        this.level = level;
    }

    //根据文件夹名称、层级和成员变化更新保存按钮是否可用
    public void updateSaveEnabled(String noteName, int level, boolean isNew) {
        // The name and level passed in are the values currently typed or chosen on screen; they
        // are compared with the folder as it was last set.
        boolean isEnabled;
        // An empty name always disables saving, whatever else has changed.
        if (TextUtils.isEmpty(noteName)) {
            isEnabled = false;
        } else {
            // Name and level both unchanged: saving stays disabled only for a new folder with no
            // audience edits and no parent.
            if (this.noteBook != null
                    && TextUtils.equals(this.noteBook.getName(), noteName)
                    && this.level == level) {
                if (isNew && !personGroupsChanged && !groupsChanged && !contactsChanged && !departmentsChanged && parentNoteBook == null) {
                    isEnabled = false;
                } else {
                    isEnabled = true;
                }
            } else if (isNew && !personGroupsChanged && !groupsChanged && !contactsChanged && !departmentsChanged && parentNoteBook == null) {
                if (noteBook != null && TextUtils.equals(noteBook.getName(), noteName) ||
                        getContentLiveData().getValue() == null || getContentLiveData().getValue().isEmpty()) {
                    isEnabled = false;
                } else {
                    isEnabled = true;
                }
            } else {
                // Any audience edit, a parent folder, or editing an existing folder with a
                // different name or level enables saving.
                isEnabled = true;
            }
        }
        // postValue lets this run from any thread; observers get the value later on the main
        // thread.
        saveEnabled.postValue(isEnabled);
    }

    /**
     * A null selection keeps the current groups but still marks them changed and republishes; a
     * non-null one, even empty, replaces them all.
     */
    public void replaceGroups(ArrayList<Group> selectedGroups) {
        if (selectedGroups != null) {
            groups.clear();
            groups.addAll(selectedGroups);
        }
        groupsChanged = true;
        publishContent();
    }

    /**
     * Same replace rule as replaceGroups, applied to friend groups.
     */
    public void replacePersonGroups(ArrayList<PersonGroup> selectedPersonGroups) {
        if (selectedPersonGroups != null) {
            this.personGroups.clear();
            this.personGroups.addAll(selectedPersonGroups);
        }
        personGroupsChanged = true;
        publishContent();
    }

    /**
     * Same replace rule as replaceGroups, applied to departments.
     */
    public void replaceDepartments(ArrayList<ContactsDepartmentInfo> selectedDepartments) {
        if (selectedDepartments != null) {
            this.departments.clear();
            this.departments.addAll(selectedDepartments);
        }
        departmentsChanged = true;
        publishContent();
    }

    /**
     * Merges new picks into the member list instead of replacing it. When the argument is null or
     * empty, it falls back to the persons held by ContactSelectionHolder.
     */
    public void addContactPersons(ArrayList<ContactPersonInfo> selectedRecently) {
        if (selectedRecently == null || selectedRecently.isEmpty()) {
            selectedRecently = ContactSelectionHolder.getSelectedPersons(true);
        }
        contactsChanged = true;
        // With no current members, the selection is copied in whole.
        if (contactPersons.isEmpty()) {
            if (selectedRecently != null && !selectedRecently.isEmpty()) {
                if (selectedRecently != null) {
                    this.contactPersons.clear();
                    this.contactPersons.addAll(selectedRecently);
                }
            }
        } else {
            if (selectedRecently != null && !selectedRecently.isEmpty()) {
                // Dedup by puid: each pick already present is removed from the incoming list
                // itself, and i is stepped back so the element shifted into slot i is checked.
                // Example: current [p1], incoming [p1, p2] leaves incoming [p2], so only p2 is
                // appended.
                for (int i = 0; i < selectedRecently.size(); ++i) {
                    ContactPersonInfo cp1 = selectedRecently.get(i);
                    for (ContactPersonInfo cp2 : contactPersons) {
                        if (TextUtils.equals(cp1.getPuid(), cp2.getPuid())) {
                            selectedRecently.remove(i);
                            i--;
                            break;
                        }
                    }
                }
            }
            if (selectedRecently != null && !selectedRecently.isEmpty()) {
                if (selectedRecently != null) {
                    this.contactPersons.addAll(selectedRecently);
                }
            }
        }
        publishContent();
    }

    /**
     * Builds a fresh list on each call, in a fixed order: friend groups, class groups,
     * departments, then members. Posting a new instance means observers never share the backing
     * lists.
     */
    public void publishContent() {
        List<Parcelable> contentPlus = new ArrayList<>();
        if (personGroups != null && !personGroups.isEmpty()) {
            contentPlus.addAll(personGroups);
        }
        if (groups != null && !groups.isEmpty()) {
            contentPlus.addAll(groups);
        }
        if (departments != null && !departments.isEmpty()) {
            contentPlus.addAll(departments);
        }
        if (contactPersons != null && !contactPersons.isEmpty()) {
            contentPlus.addAll(contactPersons);
        }
        contentLiveData.postValue(contentPlus);
    }

    //加载协作者数据
    public void loadData() {
        // Audience data is loaded only for a top-level folder, and only when the service config
        // flag reports 0; subfolders show nothing here because they inherit sharing.
        if (parentNoteBook == null && ServiceAppConfig.getCurConfig().getNotefolderIsPrivate() == 0) {
            loadPersonGroups();
            loadGroups();
            loadDepartments();
            loadContactPersons();
        }
    }

    //加载分享的班级群组
    public void loadGroups() {
        // noteBook must be set before this runs. When the group cache is empty, the cache is
        // filled asynchronously first and the ids are resolved in the callback; otherwise they are
        // resolved at once.
        String circleGroupIds = noteBook.getCircleGroupIds();
        if (!TextUtils.isEmpty(circleGroupIds)) {
            String[] ids = circleGroupIds.split(",");
            if (GroupManager.getInstance(getApplication()).getGroupList().isEmpty()) {
                GroupManager.getInstance(getApplication()).loadGroups(getApplication(), new GroupManager.LoadCallback() {
                    @Override
                    public void onResult(boolean success, String uid) {
                        // A failed cache load leaves the groups list and the content as they were.
                        if (success && ids != null) {
                            loadGroupIds(ids);
                            publishContent();
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
            } else if (ids != null) {
                loadGroupIds(ids);
                publishContent();
            }
        }
    }

    /**
     * Clears first, so ids that no longer resolve are dropped rather than kept from an earlier
     * load. Blank entries, such as those from "a,,b", are skipped.
     */
    private void loadGroupIds(String[] ids) {
        groups.clear();
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            Group group = GroupManager.getInstance(getApplication()).getGroup(id);
            if (group != null) {
                groups.add(group);
            }
        }
    }

    //加载好友分组
    private void loadPersonGroups() {
        // Resolved synchronously from ContactManager2. The list is always cleared, but content is
        // republished only when ids exist.
        String friendsGroupIds = noteBook.getFriendsGroupIds();
        personGroups.clear();
        if (!TextUtils.isEmpty(friendsGroupIds)) {
            for (String id : friendsGroupIds.split(",")) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                PersonGroup personGroup = ContactManager2.getInstance(getApplication()).getGroupById(id);
                if (personGroup != null) {
                    personGroups.add(personGroup);
                }
            }
            publishContent();
        }
    }

    //加载院系部门
    private void loadDepartments() {
        // With no ids, departments are cleared and published at once. Otherwise the ids are
        // resolved through the DAO on a background task.
        String deptIds = noteBook.getDeptIds();
        if (TextUtils.isEmpty(deptIds)) {
            departments.clear();
            publishContent();
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactsDepartmentInfo>>() {
            @Override
            public List<ContactsDepartmentInfo> doInBackground() {
                List<ContactsDepartmentInfo> departmentList = new ArrayList<>();
                // deptIds is the captured local, already known to be non-empty here; ids with no
                // matching record are left out.
                if (!TextUtils.isEmpty(deptIds)) {
                    String[] deptIdArray = deptIds.split(",");
                    for (String deptId : deptIdArray) {
                        if (!TextUtils.isEmpty(deptId)) {
                            ContactsDepartmentInfo dept = ContactsDepartmentDao.getInstance(getApplication()).findById(deptId);
                            if (dept != null) {
                                departmentList.add(dept);
                            }
                        }
                    }
                }
                return departmentList;
            }
        }).setCallback(new TaskCallback<List<ContactsDepartmentInfo>>() {
            @Override
            public void onComplete(List<ContactsDepartmentInfo> list) {
                // The list is replaced on the callback. An error leaves the previous departments
                // in place.
                getDepartments().clear();
                if (list != null) {
                    getDepartments().addAll(list);
                }
                publishContent();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    //加载成员
    private void loadContactPersons() {
        // Requests the folder's member group for the current account, passing 1 and 100 as the
        // last two arguments of fetchContactPersons. The request runs through contentLiveData, so
        // results arrive only while that mediator has an active observer.
        LiveData<Resource2<TDataList<ContactPersonInfo>>> source = fetchContactPersons(AccountManager.getInstance().getCurrentAccount().getPuid(), noteBook.getUsersGroupId(), 1, 100);
        contentLiveData.addSource(source, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                // Loading emissions are ignored. The source is detached after the first final
                // emission, so a later refresh of the same source is not applied.
                if (resource.isLoading()) {
                    return;
                }
                getContentLiveData().removeSource(source);
                if (resource.isSuccess()) {
                    TDataList<ContactPersonInfo> response = resource.data;
                    // Members are replaced only on result 1 with a non-null list; any other
                    // outcome keeps the current members.
                    if (response != null && response.getResult() == 1) {
                        if (response.getData().getList() != null) {
                            getContactPersons().clear();
                            getContactPersons().addAll(response.getData().getList());
                            publishContent();
                        }
                    }
                }
            }
        });
    }

    /**
     * Calls syncBook with the given folder's cid. On result 1 it reloads the notes, and any
     * response is forwarded to the returned LiveData; an error posts nothing, so observers get no
     * value.
     */
    public LiveData<TData<String>> removeNoteBook(NoteBook noteBook) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        NoteManager.getInstance(getApplication()).syncBook(noteBook.getCid(), new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> response) {
                if (response != null && response.getResult() == 1) {
                    NoteManager.getInstance(getApplication()).reloadNotes();
                }
                MutableLiveData<TData<String>> liveData = result;
                if (liveData != null) {
                    liveData.postValue(response);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
        return result;
    }

    //校验并保存文件夹设置
    public LiveData<TData<String>> saveNoteBook(String noteName, int openedState) {
        // updateGroupIds runs on the calling thread before the task starts, so the background code
        // reads id strings that match the lists at the moment of the call.
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        updateGroupIds();
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                String name = noteName;
                TData<String> response = new TData<>();
                // Each validation failure returns -500 with a message. Blank names and names equal
                // to the draft box label are refused.
                if (StringUtils2.isBlank(name)) {
                    response.setResult(-500);
                    response.setErrorMsg(getApplication().getString(R.string.note_noteisnotempty));
                    return response;
                } else if (TextUtils.equals(name, getApplication().getString(R.string.comment_draftbox))) {
                    response.setResult(-500);
                    response.setErrorMsg(getApplication().getString(R.string.note_noteisnotmore));
                    return response;
                }
                boolean hasChanged = false;
                // The duplicate check runs only when the name changed, within the parent's cid
                // (null for top level). A same-named folder with edit status 2 or 4 does not block
                // the rename.
                if (!name.equals(getNoteBook().getName())) {
                    String parentCid = null;
                    if (getParentNoteBook() != null) {
                        parentCid = getParentNoteBook().getCid();
                    }
                    NoteBook nb = NoteBookDao.getInstance(getApplication()).findByName(parentCid, name);
                    if (nb != null && nb.getEditStatus() != 2 && nb.getEditStatus() != 4) {
                        response.setResult(-500);
                        response.setErrorMsg(getApplication().getString(R.string.note_noteisnotmore));
                        return response;
                    }
                    // The folder is renamed and reparented in memory here, before any later check
                    // can still reject the save.
                    getNoteBook().setPcid(parentCid);
                    getNoteBook().setName(name);
                    hasChanged = true;
                }
                // Only a top-level folder takes its sharing from this screen; it is always saved
                // as level 1.
                if (getParentNoteBook() == null) {
                    if (getNoteBook().getOpenedState() != openedState) {
                        getNoteBook().setOpenedState(openedState);
                        hasChanged = true;
                    }
                    // Opened state 2 copies the audience strings onto the folder, flagging each
                    // one that differs. Any other state blanks all five fields.
                    if (openedState == 2) {
                        if (!TextUtils.equals(friendsGroupIds, getNoteBook().getFriendsGroupIds())) {
                            getNoteBook().setFriendsGroupIds(friendsGroupIds);
                            hasChanged = true;
                        }
                        if (!TextUtils.equals(circleGroupIds, getNoteBook().getCircleGroupIds())) {
                            getNoteBook().setCircleGroupIds(circleGroupIds);
                            hasChanged = true;
                        }
                        if (!TextUtils.equals(deptIds, getNoteBook().getDeptIds())) {
                            getNoteBook().setDeptIds(deptIds);
                            hasChanged = true;
                        }
                        if (!TextUtils.equals(getUsersGroupId(), getNoteBook().getUsersGroupId())) {
                            getNoteBook().setUsersGroupId(getUsersGroupId());
                            hasChanged = true;
                        }
                        if (!TextUtils.equals(introduce, getNoteBook().getIntroduce())) {
                            getNoteBook().setIntroduce(introduce);
                            hasChanged = true;
                        }
                        // This check runs after the fields were copied, so a rejected save still
                        // leaves the folder object holding the new audience values.
                        if (TextUtils.isEmpty(friendsGroupIds) && TextUtils.isEmpty(circleGroupIds) && TextUtils.isEmpty(deptIds) && TextUtils.isEmpty(getNoteBook().getUsersGroupId()) && openedState == 2) {
                            response.setResult(-500);
                            response.setErrorMsg("请选择共享小组或者个人");
                            return response;
                        }
                    } else {
                        getNoteBook().setFriendsGroupIds("");
                        getNoteBook().setCircleGroupIds("");
                        getNoteBook().setDeptIds("");
                        getNoteBook().setUsersGroupId("");
                        getNoteBook().setIntroduce("");
                    }
                    getNoteBook().setLevel(1);
                } else {
                    // A subfolder gets the parent's sharing fields, tag and flags, with a level
                    // one deeper than the parent. This copy alone does not set hasChanged, so only
                    // a rename leads to a save.
                    if (!parentSettingsLoaded) {
                        getNoteBook().setOpenedState(getParentNoteBook().getOpenedState());
                        getNoteBook().setFriendsGroupIds(getParentNoteBook().getFriendsGroupIds());
                        getNoteBook().setCircleGroupIds(getParentNoteBook().getCircleGroupIds());
                        getNoteBook().setUsersGroupId(getParentNoteBook().getUsersGroupId());
                        getNoteBook().setDeptIds(getParentNoteBook().getDeptIds());
                        getNoteBook().setTag(getParentNoteBook().getTag());
                        getNoteBook().setIntroduce(getParentNoteBook().getIntroduce());
                        getNoteBook().setLevel(getParentNoteBook().getLevel() + 1);
                        getNoteBook().setOperable(getParentNoteBook().getOperable());
                        getNoteBook().setDisplayable(getParentNoteBook().getDisplayable());
                    }
                }
                // The folder is written and the result set to 1 only when something differed. An
                // unchanged folder returns the response without a result set here.
                if (hasChanged) {
                    response.setResult(1);
                    NoteBookDao.getInstance(getApplication()).save(getNoteBook());
                }
                return response;
            }
        }).setCallback(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> data) {
                if (data != null && result != null) {
                    if (data.getResult() == 1) {
                        // A successful save reports the folder's final opened state before the
                        // result is posted.
                        NoteEventReporter.reportFolderShare(getNoteBook().getOpenedState());
                    }
                    result.postValue(data);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
        return result;
    }

    //更新共享设置
    private void updateGroupIds() {
        //好友分组id
        StringBuilder groupIds = new StringBuilder();
        // strPrivateIds collects display names in order: friend groups, class groups, departments,
        // then some members. Null entries are skipped in every list.
        StringBuilder strPrivateIds = new StringBuilder();
        for (PersonGroup personGroup : personGroups) {
            if (personGroup == null) {
                continue;
            }
            groupIds.append(personGroup.getId() + "");
            groupIds.append(",");
            strPrivateIds.append(personGroup.getName());
            strPrivateIds.append(",");
        }
        // The trailing comma is dropped, so two groups with ids 3 and 7 give "3,7"; no groups give
        // "".
        if (groupIds.length() > 0) {
            friendsGroupIds = groupIds.substring(0, groupIds.length() - 1);
        } else {
            friendsGroupIds = "";
        }
        //班级群组id
        StringBuilder cGroupIds = new StringBuilder();
        for (Group group : groups) {
            if (group == null) {
                continue;
            }
            cGroupIds.append(group.getId() + "");
            cGroupIds.append(",");
            strPrivateIds.append(group.getName());
            strPrivateIds.append(",");
        }
        //院系部门id
        StringBuilder strDeptIds = new StringBuilder();
        for (ContactsDepartmentInfo dept : departments) {
            if (dept == null) {
                continue;
            }
            strDeptIds.append(dept.getId() + "");
            strDeptIds.append(",");
            strPrivateIds.append(dept.getName());
            strPrivateIds.append(",");
        }
        //成员名称
        int count = 0;
        // The count goes up for each visited entry, null included, and the loop stops once it
        // passes 10. At most the first 11 members therefore add a name.
        for (ContactPersonInfo cp : contactPersons) {
            if (count > 10) {
                break;
            }
            if (cp != null) {
                strPrivateIds.append(cp.getShowName());
                strPrivateIds.append(",");
            }
            count++;
        }
        if (cGroupIds.length() > 0) {
            circleGroupIds = cGroupIds.substring(0, cGroupIds.length() - 1);
        } else {
            circleGroupIds = "";
        }
        if (strDeptIds.length() > 0) {
            deptIds = strDeptIds.substring(0, strDeptIds.length() - 1);
        } else {
            deptIds = "";
        }
        // The cut only removes the final comma, so names that hold commas themselves cannot be
        // told apart in the result.
        if (strPrivateIds.length() > 0) {
            introduce = strPrivateIds.substring(0, strPrivateIds.length() - 1);
        } else {
            introduce = "";
        }
    }

    public String getUsersGroupId() {
        return usersGroupId;
    }

    /**
     * Only the displayed list is emptied; the backing lists and changed flags keep their state.
     */
    public void clearContent() {
        ArrayList<Parcelable> contentPlus = new ArrayList<>();
        contentLiveData.postValue(contentPlus);
    }

    /**
     * Matching goes by the item's runtime type, and the first matching branch wins; other types
     * just republish the content.
     */
    public void removeItem(Object item) {
        if (item instanceof PersonGroup) {
            personGroups.remove(item);
            personGroupsChanged = true;
        } else if (item instanceof Group) {
            groups.remove(item);
            groupsChanged = true;
        } else if (item instanceof ContactPersonInfo) {
            contactPersons.remove(item);
            contactsChanged = true;
        } else if (item instanceof ContactsDepartmentInfo) {
            departments.remove(item);
            departmentsChanged = true;
        }
        publishContent();
        // If nothing is left on display, the changed flags are reset, so updateSaveEnabled treats
        // the audience as untouched again.
        if (getContentLiveData().getValue() == null || getContentLiveData().getValue().isEmpty()) {
            personGroupsChanged = false;
            groupsChanged = false;
            contactsChanged = false;
            departmentsChanged = false;
        }
    }

    /**
     * A folder with a non-empty cid is treated as existing and gets the edit title; otherwise it
     * is treated as new. Each call also reports an analytics event, so calling it more than once
     * reports more than once.
     */
    public String getActionTitle() {
        String title;
        if (noteBook != null && !TextUtils.isEmpty(noteBook.getCid())) {
            //编辑文件夹
            NoteEventReporter.reportNotebookSharedScope();
            title = getApplication().getString(R.string.note_Edit);
        } else {
            //新建文件夹
            NoteEventReporter.reportNotebookWriteShareScope();
            title = getApplication().getString(R.string.menu_group_list_new_folder);
        }
        return title;
    }

    //获取群组ID
    public LiveData<TData<String>> fetchUsersGroupId() {
        // Asks the server for a member group id covering the current members. The stored
        // usersGroupId is sent when present, so the existing group can be targeted.
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        HashMap<String, String> params = new HashMap<>();
        params.put("puid", puid);
        if (!TextUtils.isEmpty(noteBook.getUsersGroupId())) {
            params.put("usersGroupId", noteBook.getUsersGroupId());
        }
        StringBuilder puids = new StringBuilder();
        // Members without a puid are skipped, and the joined string keeps a trailing comma, as in
        // "a,b,". With no members it is "".
        for (ContactPersonInfo cp : contactPersons) {
            if (!TextUtils.isEmpty(cp.getPuid())) {
                puids.append(cp.getPuid());
                puids.append(",");
            }
        }
        params.put("puids", puids.toString());
        LiveData<Resource2<TData<String>>> source = queryUsersGroup(params);
        result.addSource(source, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                // As in loadContactPersons, the source is dropped after the first non-loading
                // emission.
                if (resource.isLoading()) {
                    return;
                }
                result.removeSource(source);
                String errorMsg;
                if (resource.isSuccess()) {
                    TData<String> response = resource.data;
                    if (response == null) {
                        response = new TData<>();
                    }
                    // On result 1, the data is parsed as JSON and its usersGroupId is stored, or
                    // "" if the key is missing. A parse failure leaves the old id but still posts
                    // the response.
                    if (response.getResult() == 1 && !TextUtils.isEmpty(response.getData())) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getData());
                            setUsersGroupId(jsonObject.optString("usersGroupId", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other result is normalised to 0, with the server message or a
                        // default text, so observers can test only the result code.
                        errorMsg = response.getErrorMsg();
                        if (StringUtils3.isEmpty(errorMsg)) {
                            errorMsg = "抱歉，请稍后再试";
                        }
                        response.setResult(0);
                        response.setErrorMsg(errorMsg);
                    }
                    result.postValue(response);
                } else if (resource.isError()) {
                    TData<String> data = new TData<>();
                    errorMsg = resource.error.getMessage();
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = "抱歉，请稍后再试";
                    }
                    data.setResult(0);
                    data.setErrorMsg(errorMsg);
                    result.postValue(data);
                }
            }
        });
        return result;
    }

    public void setUsersGroupId(String usersGroupId) {
        this.usersGroupId = usersGroupId;
    }

    /**
     * Thin wrapper around the remote API call; fetchUsersGroupId builds its parameters.
     */
    public LiveData<Resource2<TData<String>>> queryUsersGroup(HashMap<String, String> params) {
        return ContactRemoteApi.getInstance().queryContacts(params);
    }

    /**
     * Forwards the arguments to the remote API unchanged, in the same order.
     */
    public LiveData<Resource2<TDataList<ContactPersonInfo>>> fetchContactPersons(String ownerPuid, String groupId, int suid, int puid) {
        return ContactRemoteApi.getInstance().getContactPersons(ownerPuid, groupId, suid, puid);
    }
}
