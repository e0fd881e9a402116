/*
 * Sends the current account's chosen channel sort order to the recommend repository and
 * republishes the outcome through sortResult. saveSort attaches the request's LiveData as a source
 * of the mediator and ignores loading updates. The first non-loading update detaches that source
 * and posts either the returned data or a DataModel that carries a user-facing error message.
 * Observers read the outcome through getSortResult.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.channel.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.data.DataModel;
import com.elnoren.study.account.AccountManager;

import errors.ErrorMessages;
import app.net.Resource2;
import app.home.recommend2.RecommendRepository;

public class MicroReadChannelSortViewModel extends AndroidViewModel {
    public final MediatorLiveData<DataModel<String>> sortResult = new MediatorLiveData<>();

    public MicroReadChannelSortViewModel(@NonNull Application application) {
        super(application);
    }

    public void saveSort(String sort) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        LiveData<Resource2<DataModel<String>>> dataResource = RecommendRepository.getInstance().postStatusRequest("MOBILE", puid, sort);
        // Each call adds a fresh source, so several saves in a row each forward their own outcome.
        sortResult.addSource(dataResource, new Observer<Resource2<DataModel<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<String>> resourceData) {
                if (resourceData.isLoading()) {
                    return;
                }
                // Detaching on the first final state means later emissions of the same request
                // never reach sortResult.
                sortResult.removeSource(dataResource);
                if (resourceData.isSuccess()) {
                    sortResult.postValue(resourceData.data);
                } else if (resourceData.isError()) {
                    // Failure is reported as a new DataModel with only the error message set here,
                    // so observers get a value on failure too.
                    DataModel<String> dataModel = new DataModel<>();
                    dataModel.setErrorMsg(ErrorMessages.toUserMessage(resourceData.error));
                    sortResult.postValue(dataModel);
                }
            }
        });

    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public LiveData<DataModel<String>> getSortResult() {
        return sortResult;
    }
}
