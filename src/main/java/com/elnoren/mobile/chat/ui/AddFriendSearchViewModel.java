package com.elnoren.mobile.chat.ui;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;

import app.contacts.api.ContactApi;
import app.net.ApiClient;
import app.net.Resource2;

/**
 * Looks up the person the user wants to add as a friend. The result is the person found, or null
 * when nobody matched or the request failed.
 */
public class AddFriendSearchViewModel extends AndroidViewModel {

    public final MediatorLiveData<ContactPersonInfo> resultLive = new MediatorLiveData<>();
    public LiveData<Resource2<TData<ContactPersonInfo>>> source;

    public AddFriendSearchViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ContactPersonInfo> getResultLive() {
        return resultLive;
    }

    /**
     * A new search replaces the one still running.
     */
    public void search(String keyword) {
        if (source != null) {
            resultLive.removeSource(source);
        }
        source = ApiClient.getClient("https://learn.example/", true).create(ContactApi.class).searchUserToAdd(keyword);
        resultLive.addSource(source, new Observer<Resource2<TData<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<ContactPersonInfo>> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                TData<ContactPersonInfo> data = resource.isSuccess() ? resource.data : null;
                resultLive.setValue(data != null && data.getResult() == 1 ? data.getData() : null);
            }
        });
    }
}
