/*
 * Holds the leave-ranking screen state as MediatorLiveData. Each load method attaches a repository
 * LiveData as a temporary source, skips its loading states, then copies the settled data into the
 * exposed LiveData and detaches. loading and submitting have no sources here and change only
 * through their setters.
 */
package com.elnoren.mobile.office.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import com.elnoren.mobile.office.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.LeaveTypeParams;

import app.net.Resource2;
import app.office.attendance.StatisticsRepository;

public class LeaveRankingViewModel extends AndroidViewModel {

    public final MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
    public final MediatorLiveData<LeaveTypeResponse> typeResponse = new MediatorLiveData<>();
    public final MediatorLiveData<Boolean> submitting = new MediatorLiveData<>();
    public final MediatorLiveData<LeaveTypeParams> typeParams = new MediatorLiveData<>();

    public final StatisticsRepository repository = StatisticsRepository.getInstance();

    public LeaveRankingViewModel(@NonNull Application application) {
        super(application);

    }

    public MediatorLiveData<LeaveTypeParams> getTypeParams() {
        return typeParams;
    }

    public void loadTypeParams(ASQueryParams queryParams, int duty){
        LiveData<Resource2<LeaveTypeParams>> leaveTypeParams = repository
                .getLeaveTypeDetail(queryParams, duty);
        // The first non-loading emission removes the source before setting the value, so one
        // result is forwarded per request, and the settled resource's data is passed on even when
        // it is null.
        Observer<Resource2<LeaveTypeParams>> observer = resourceParams -> {
            if(resourceParams.isLoading()){
                return;
            }
            typeParams.removeSource(leaveTypeParams);
            typeParams.setValue(resourceParams.data);
        };
        // MediatorLiveData observes its sources only while it has an active observer, so
        // typeParams receives nothing until the UI observes it and the repository emits a
        // non-loading value.
        typeParams.addSource(leaveTypeParams,observer);
    }

    public MediatorLiveData<Boolean> getLoading() {
        return loading;
    }

    public MediatorLiveData<LeaveTypeResponse> getTypeResponse() {
        return typeResponse;
    }

    public void loadTypeResponse(ASQueryParams queryParams, int duty, int period, int type){
        LiveData<Resource2<LeaveTypeResponse>> leaveTypeList = repository
                .getLeaveTypeList(queryParams, duty, period, type);
        // Same pattern as loadTypeParams: loading emissions are skipped, and the settled data,
        // null included, replaces typeResponse once before the source is removed.
        Observer<Resource2<LeaveTypeResponse>> observer = resourceParams -> {
            if(resourceParams.isLoading()){
                return;
            }
            typeResponse.removeSource(leaveTypeList);
            typeResponse.setValue(resourceParams.data);
        };
        typeResponse.addSource(leaveTypeList,observer);
    }

    public MediatorLiveData<Boolean> getSubmitting() {
        return submitting;
    }

    /**
     * setValue must be called on the main thread; these two setters are the only writers of
     * submitting and loading in this class.
     */
    public void setSubmitting(boolean submitting) {
        this.submitting.setValue(submitting);
    }

    public void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }
}
