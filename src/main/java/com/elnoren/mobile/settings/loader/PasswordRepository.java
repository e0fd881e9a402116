package com.elnoren.mobile.settings.loader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.main.branch.model.ResponseResult;

import app.net.ApiClient;
import app.net.Resource2;
import errors.ErrorMessages;

/**
 * Sends the settings pages' password and version requests; each LiveData gets the final answer
 * only, a failed request answering as a failure that carries the error text.
 */
public class PasswordRepository {

    private PasswordApi api() {
        return ApiClient.hostBuilderFor(PasswordApi.passportHost).create(PasswordApi.class);
    }

    public LiveData<SetPwdResult> changePassword(String userName, String newPassword, String oldPassword,
                                                 String uniqueId, String fid) {
        final MediatorLiveData<SetPwdResult> result = new MediatorLiveData<>();
        final LiveData<Resource2<SetPwdResult>> source = api().changePassword(userName, newPassword, oldPassword, uniqueId, fid);
        result.addSource(source, new Observer<Resource2<SetPwdResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<SetPwdResult> res) {
                if (res == null || res.isLoading()) {
                    return;
                }
                result.removeSource(source);
                SetPwdResult answer = res.isSuccess() ? res.data : null;
                if (answer == null) {
                    answer = new SetPwdResult();
                    answer.setResult(false);
                    answer.setErrorMsg(ErrorMessages.toUserMessage(res.error));
                }
                result.setValue(answer);
            }
        });
        return result;
    }

    public LiveData<ResponseResult> query(String appId) {
        final MediatorLiveData<ResponseResult> result = new MediatorLiveData<>();
        final LiveData<Resource2<ResponseResult>> source = api().queryVersion(appId);
        result.addSource(source, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> res) {
                if (res == null || res.isLoading()) {
                    return;
                }
                result.removeSource(source);
                ResponseResult answer = res.isSuccess() ? res.data : null;
                if (answer == null) {
                    answer = new ResponseResult();
                    answer.setErrorMsg(ErrorMessages.toUserMessage(res.error));
                }
                result.setValue(answer);
            }
        });
        return result;
    }
}
