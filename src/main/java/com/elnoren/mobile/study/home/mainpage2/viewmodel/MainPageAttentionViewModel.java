/*
 * Builds the note groups for the attention page, with fixed entries first and then one entry per
 * contact group. resetNoteGroups seeds the shared noteGroups list. loadNoteGroups and
 * refreshNoteGroups call it first and then append converted PersonGroup entries, so each rebuild
 * starts from the fixed entries. fetchPersonGroups loads contact groups from the network as a list
 * of the PersonGroup type that refreshNoteGroups accepts. The one noteGroups instance is reused
 * throughout, so anyone holding it sees later rebuilds.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.to.TDataList;

import app.net.ApiClient;
import app.net.Resource2;
import app.contacts.ContactManager2;
import app.contacts.api.ContactApi;
import app.core.mobile.note.select.NoteSelectConstants;

import java.util.ArrayList;
import java.util.List;

public class MainPageAttentionViewModel extends AndroidViewModel {
    /**
     * Changed in place by every rebuild and handed out directly; this class never replaces the
     * instance.
     */
    public List<NoteGroup> noteGroups = new ArrayList<>();

    public MainPageAttentionViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<NoteGroup>> loadNoteGroups() {
        MutableLiveData<List<NoteGroup>> liveData = new MutableLiveData<>();
        // Clearing first stops repeated loads from stacking duplicate groups after the fixed
        // entries.
        resetNoteGroups();
        List<PersonGroup> groupsCopy = ContactManager2.getGroupsCopy();
        if (!groupsCopy.isEmpty()) {
            noteGroups.addAll(toNoteGroups(groupsCopy));
        }
        // Posts the field's own list rather than a copy, so a value already delivered changes with
        // any later reset or refresh.
        liveData.postValue(noteGroups);
        return liveData;
    }

    public LiveData<List<PersonGroup>> fetchPersonGroups() {
        MediatorLiveData<List<PersonGroup>> groupsLiveData = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Asks for page 1 with a page size of 9999 so that all groups come back in one call.
        LiveData<Resource2<TDataList<PersonGroup>>> groupLiveData = ApiClient.withBaseUrl("https://learn.example/")
                .createService(ContactApi.class)
                .getPersonGroups(account.getUid(), account.getPuid(), 1, 9999);
        // Loading states are skipped, and the source is dropped at the first final state so only
        // one result is handled. A failure, a result code other than 1 or missing data posts
        // nothing, and the LiveData then never gets a value.
        groupsLiveData.addSource(groupLiveData, resource -> {
            if (resource.isLoading()) {
                return;
            }
            groupsLiveData.removeSource(groupLiveData);
            if (resource.isSuccess()) {
                TDataList<PersonGroup> dataList = resource.data;
                if (dataList != null && dataList.getResult() == 1 && dataList.getData() != null) {
                    groupsLiveData.postValue(dataList.getData().getList());
                }
            }

        });
        return groupsLiveData;
    }

    public List<NoteGroup> getNoteGroups() {
        return noteGroups;
    }

    public void resetNoteGroups() {
        noteGroups.clear();
        NoteGroup group = new NoteGroup(1, "全部");
        group.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        noteGroups.add(group);
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        // The second fixed group is added only when the account's fid matches none of the three
        // constants and the app config's noNoteUnit flag is 0. Otherwise the list holds just the
        // first entry.
        if (!TextUtils.equals(fid, NoteSelectConstants.FID_1) && !TextUtils.equals(fid, NoteSelectConstants.FID_2) && !TextUtils.equals(fid, NoteSelectConstants.FID_3) && ServiceAppConfig.getCurConfig().getNoNoteUnit() == 0) {
            NoteGroup theSameUnit = new NoteGroup(13, getApplication().getString(R.string.pcenter_notes_same_unit));
            theSameUnit.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            noteGroups.add(theSameUnit);
        }
    }

    private List<NoteGroup> toNoteGroups(List<PersonGroup> groups) {
        List<NoteGroup> noteGroups = new ArrayList<>();
        if (groups != null) {
            for (PersonGroup group : groups) {
                noteGroups.add(toNoteGroup(group));
            }
        }
        return noteGroups;
    }

    /**
     * For null input it returns false and leaves the list untouched. An empty list still resets to
     * the fixed entries only and returns true.
     */
    public boolean refreshNoteGroups(List<PersonGroup> personGroups) {
        if (personGroups != null) {
            resetNoteGroups();
            noteGroups.addAll(toNoteGroups(personGroups));
            return true;
        }
        return false;
    }


    /**
     * The numeric group id becomes the string groupId, every converted group gets id 3, and puid
     * comes from the current account.
     */
    private NoteGroup toNoteGroup(PersonGroup personGroup) {
        NoteGroup noteGroup = new NoteGroup();
        noteGroup.setGroupId("" + personGroup.getId());
        noteGroup.setName(personGroup.getName());
        noteGroup.setId(3);
        noteGroup.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        return noteGroup;
    }
}
