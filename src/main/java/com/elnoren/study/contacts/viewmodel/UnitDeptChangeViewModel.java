/*
 * Requests a unit's department data for the current account and republishes the successful payload
 * as LiveData.
 */
package com.elnoren.study.contacts.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.net.ApiClient;
import app.net.Resource2;
import app.contacts.api.ContactApi;

/**
 * 改变单位部门ViewModel
 */
public class UnitDeptChangeViewModel extends AndroidViewModel {
    public UnitDeptChangeViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns a new untyped LiveData on each call. The context must be a LifecycleOwner because
     * the API's LiveData is observed with it. Only a completed resource with non-null data is
     * posted; a failed one posts nothing, so observers receive no signal on failure.
     */
    public LiveData changeDept(Context context, String unitId) {
        MediatorLiveData liveData = new MediatorLiveData();
        ApiClient.forUrl("https://directory.example/", true)
                .create(ContactApi.class)
                .getLastUpdateTimeInUnitDept(unitId, AccountManager.getInstance().getCurrentAccount().getPuid())
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> listResponse) {
                if (listResponse.isCompleted()) {
                    if (null != listResponse.data) {
                        liveData.postValue(listResponse.data);
                    } else if (listResponse.isFailed()) {

                    }
                }
            }
        });
        return liveData;
    }
}
