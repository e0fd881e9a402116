/*
 * Loads the profile screen's data as soon as the view model is constructed: the extended account
 * info for the current puid and the face collection status. Each is fetched from
 * AccountApiRepository and forwarded into a MediatorLiveData that the screen observes through the
 * getters.
 */
package com.elnoren.study.settings;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;

import app.account.profile.AccountApiRepository;
import app.net.Resource2;

public class AccountProfileViewModel extends AndroidViewModel {

    public AccountApiRepository repository = new AccountApiRepository();

    public final MediatorLiveData<UnitAccountData> accountLiveData = new MediatorLiveData<>();

    public final MediatorLiveData<FaceCollectionStatus> faceStatusLiveData = new MediatorLiveData<>();

    public AccountProfileViewModel(@NonNull Application application) {
        super(application);
        loadAccount();
        loadFaceStatus();
    }

    public void loadAccount() {
        // Guests get a null account value instead of a request, so observers must handle null.
        if (AccountManager.getInstance().isGuest()) {
            accountLiveData.postValue(null);
        } else {
            LiveData<Resource2<ResponseResult<UnitAccountData>>>
                    accountReq = repository.getExtendUserInfo(AccountManager.getInstance().getAccount().getPuid());
            // The mediator forwards request results only while it has active observers; a failed
            // response, or a result code other than 1, leaves the previous value untouched.
            accountLiveData.addSource(accountReq, new Observer<Resource2<ResponseResult<UnitAccountData>>>() {
                @Override
                public void onChanged(@Nullable Resource2<ResponseResult<UnitAccountData>> res) {
                    if (res.isSuccess()) {
                        ResponseResult<UnitAccountData> result = res.data;
                        if (result.getResult() == 1) {
                            accountLiveData.postValue(result.getData());
                        }
                    }
                }
            });
        }
    }

    public void loadFaceStatus() {
        LiveData<Resource2<FaceCollectionStatus>> faceStatusReq = repository.getFaceCollectionStatus();
        faceStatusLiveData.addSource(faceStatusReq, new Observer<Resource2<FaceCollectionStatus>>() {
            @Override
            public void onChanged(@Nullable Resource2<FaceCollectionStatus> res) {
                if (res.isSuccess()) {
                    // setValue delivers immediately because source callbacks run on the main
                    // thread, whereas the account path uses postValue, which queues the update.
                    faceStatusLiveData.setValue(res.data);
                }
            }
        });
    }

    public MediatorLiveData<UnitAccountData> getAccountData() {
        return accountLiveData;
    }

    /**
     * The return type is MutableLiveData, so callers can also set the value.
     */
    public MutableLiveData<FaceCollectionStatus> getFaceStatusData() {
        return faceStatusLiveData;
    }
}
