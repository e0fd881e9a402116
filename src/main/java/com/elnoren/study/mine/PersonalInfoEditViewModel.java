/*
 * Holds the avatar URL and unit account data for the personal-info edit screen and uploads new
 * avatars. The avatar stream is seeded from HomeBackgroundStore for the current puid. It is then
 * overwritten by the server's URL from loadAvatar or by saveAvatar, and both of those also store
 * the URL through UserRepository preferences. The unit account is fetched only when
 * loadUnitAccount is called, and file uploads first resolve the Uri to a UriFile before posting it
 * to the upload URL with a token parameter.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.net.Resource2;
import app.mine.info.HomeBackgroundStore;
import app.mine.info.UserRepository;
import app.util2.CommonUtils2;

public class PersonalInfoEditViewModel extends AndroidViewModel {

    public UserRepository repository = new UserRepository();
    public final MediatorLiveData<UnitAccountData> unitAccount = new MediatorLiveData<>();
    public MediatorLiveData<String> avatar = new MediatorLiveData<>();
    /**
     * Ends with "?" so buildUploadUrl can append the token parameter directly as the query.
     */
    public String uploadUrl = "https://learn.example/apis/user/uploadhead?";

    public PersonalInfoEditViewModel(@NonNull Application application) {
        super(application);
        String avatar = HomeBackgroundStore.getHomeBackgroundUrl(application, AccountManager.getInstance().getCurrentAccount().getPuid());
        // postValue queues the seed; a server URL posted later by loadAvatar replaces it.
        this.avatar.postValue(avatar);
        loadAvatar();
    }

    /**
     * Built for each upload, so the token parameter is generated at upload time rather than once.
     */
    private String buildUploadUrl() {
        return uploadUrl + CommonUtils2.encryptTokenParam();
    }

    public MediatorLiveData<UnitAccountData> getUnitAccount() {
        return unitAccount;
    }

    public MediatorLiveData<String> getAvatar() {
        return avatar;
    }

    public void loadUnitAccount() {
        // Guests get a null unit account right away, with no request.
        if (AccountManager.getInstance().isGuest()) {
            unitAccount.postValue(null);
        } else {
            final LiveData<Resource2<ResponseResult<UnitAccountData>>> liveData =
                    repository.fetchUserAccount(AccountManager.getInstance().getCurrentAccount().getPuid());
            unitAccount.addSource(liveData, new Observer<Resource2<ResponseResult<UnitAccountData>>>() {
                @Override
                public void onChanged(@Nullable Resource2<ResponseResult<UnitAccountData>> responseResultResource2) {
                    if (responseResultResource2.isSuccess()) {
                        ResponseResult<UnitAccountData> result = responseResultResource2.data;
                        // Only result code 1 is posted; any other outcome leaves the previous
                        // value in place.
                        if (result.getResult() == 1) {
                            unitAccount.postValue(result.getData());
                        }
                    }
                }
            });
        }
    }

    public void loadAvatar() {
        final LiveData<Resource2<Result<String>>> liveData =
                repository.fetchAvatarUrl(AccountManager.getInstance().getCurrentAccount().getPuid());
        avatar.addSource(liveData, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> resultResource2) {
                if (resultResource2.isSuccess()) {
                    Result<String> result = resultResource2.data;
                    if (result.getResult() == 1) {
                        String url = result.getData();
                        repository.savePreference(getApplication(), AccountManager.getInstance().getCurrentAccount().getPuid(), url);
                        avatar.postValue(url);
                    }
                }
            }
        });
    }

    /**
     * Stores the URL for the current puid and sets it synchronously, so this must be called on the
     * main thread.
     */
    public void saveAvatar(String url) {
        repository.savePreference(getApplication(), AccountManager.getInstance().getCurrentAccount().getPuid(), url);
        avatar.setValue(url);
    }

    public LiveData<Result<String>> uploadAvatar(Uri path) {
        return repository.uploadUri(getApplication(), path);
    }

    /**
     * Only file and media Uris are uploaded: the file is loaded first, then switchMap starts an
     * upload for each UriFile the loader emits; any other Uri returns an empty LiveData that never
     * emits.
     */
    public LiveData<Resource2<Result<String>>> uploadAvatarFile(Uri path) {
        if (UriFile.isFileUri(path) || UriFile.isMediaUri(path)) {
            return Transformations.switchMap(UriFile.factory().createLoader().loadUriFile(getApplication(), path), new Function<UriFile, LiveData<Resource2<Result<String>>>>() {
                @Override
                public LiveData<Resource2<Result<String>>> apply(UriFile input) {
                    return repository.uploadFile(buildUploadUrl(), input);
                }
            });
        }
        return new MutableLiveData<>();
    }

}
