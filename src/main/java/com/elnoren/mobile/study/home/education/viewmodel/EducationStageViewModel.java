/*
 * Loads the stage tree and flattens it into one mixed list for display, with each EducationStage
 * header followed by Education rows made from its children. liveStages re-emits the same items
 * list after each successful load, and failures show a toast instead. Selection lives in the rows'
 * transient flag, set by selectEducation and read by getSelectedEducation. fetchEducations sends a
 * chosen id to be saved for the current account.
 */
package com.elnoren.mobile.study.home.education.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.bean.EducationStage;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Data1;

import errors.ErrorMessages;
import app.net.Resource2;
import app.util2.ToastUtils2;
import education.api.EducationRepository;

import java.util.ArrayList;
import java.util.List;

public class EducationStageViewModel extends AndroidViewModel {

    /**
     * Emits the items list itself, not a copy, so observers hold the same instance that later
     * loads clear and refill.
     */
    public MediatorLiveData<List<Object>> liveStages;
    public List<Object> items;

    public EducationStageViewModel(@NonNull Application application) {
        super(application);
        liveStages = new MediatorLiveData<>();
        items = new ArrayList<>();
    }

    public List<Object> getItems() {
        return items;
    }

    public LiveData<List<Object>> getLiveStages() {
        return liveStages;
    }

    public void loadStages() {
        LiveData<Resource2<Data1<List<EducationStage>>>> data = EducationRepository.getInstance().fetchEducationKeyMap();
        liveStages.addSource(data, resource -> {
            if (resource.isLoading()) {
            } else {
                if (resource.isSuccess()) {
                    Data1<List<EducationStage>> stageData = resource.data;
                    if (stageData != null) {
                        if (stageData.getResult() == 1) {
                            // Clears and refills in place so getItem keeps working on one list.
                            // Rows are rebuilt, so any earlier selection is lost.
                            items.clear();
                            items.addAll(buildItems(stageData.getData()));
                            liveStages.postValue(items);
                        } else {
                            // A non-1 result shows the server's message. A successful resource
                            // with null data shows nothing and keeps the old items.
                            ToastUtils2.show(getApplication(), stageData.getMsg(), true);
                        }
                    }
                } else if (resource.isError()) {
                    ToastUtils2.show(getApplication(), ErrorMessages.toUserMessage(resource.message), true);
                }
            }
        });
    }

    /**
     * Returns the first selected row in list order, or null when none is selected; stage headers
     * are skipped.
     */
    public Education getSelectedEducation() {
        for (Object o : items) {
            if (o instanceof Education) {
                Education item = (Education) o;
                if (item.isSelected()) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Out-of-range positions return null instead of throwing; on a five-item list, positions -1
     * and 5 both give null.
     */
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * For stages A with children x and y, and B with none, the result is A, row x, row y, B. Only
     * one level of children is read, and each row gets only an id and a name.
     */
    private List<Object> buildItems(List<EducationStage> stages) {
        List<Object> items = new ArrayList<>();
        if (stages != null) {
            for (EducationStage stage : stages) {
                items.add(stage);
                if (stage.getChild() != null) {
                    for (EducationStage childStage : stage.getChild()) {
                        Education education = new Education();
                        education.setEducationId(childStage.getCateId());
                        education.setEducationName(childStage.getCateName());
                        items.add(education);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Marks only the first row whose id equals the given one and does not clear other rows' flags.
     * Every Education row needs a non-null educationId, since equals is called on it.
     */
    public void selectEducation(Education education) {
        if (education == null) {
            return;
        }
        for (Object o : items) {
            if (!(o instanceof Education)) {
                continue;
            }
            Education item = (Education) o;
            if (item.getEducationId().equals(education.getEducationId())) {
                item.setSelected(true);
                break;
            }
        }
    }

    /**
     * Passes the current account's puid and the id to the repository and returns its LiveData;
     * EducationManager is not updated here.
     */
    public LiveData<Resource2<DataModel<Education>>> fetchEducations(String educationId) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        return EducationRepository.getInstance().saveEducation(account.getPuid(), educationId);
    }
}
