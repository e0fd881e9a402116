package com.elnoren.mobile.login.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.login.personalInfo.PhoneEditResult;
import com.elnoren.mobile.login.personalInfo.ReponseResult;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import app.account.profile.AccountApiRepository;
import app.net.ApiClient;
import app.net.Resource2;
import errors.ErrorMessages;

/**
 * Edits the logged-in user's own profile (name, sex, description, phone) and bound units (list,
 * delete, default, recover). Each call sends one request and returns a LiveData that gets its
 * single answer; a failed request is answered with result 0 and the error as errorMsg.
 */
public class PersonViewModel extends AndroidViewModel {

    public AccountApiRepository accountRepository = new AccountApiRepository();

    public PersonViewModel(@NonNull Application application) {
        super(application);
    }

    private PersonApi api() {
        return ApiClient.hostBuilderFor(PersonApi.passportHost).create(PersonApi.class);
    }

    private String puid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    public LiveData<ResponseResult> updateName(String name, Context context) {
        return answerOf(api().updateName(puid(), name));
    }

    public LiveData<ResponseResult> updateSex(int sex, Context context) {
        return answerOf(api().updateSex(puid(), sex));
    }

    public LiveData<ResponseResult> updateDescription(String description, Context context) {
        return answerOf(api().updateDescription(puid(), description));
    }

    public LiveData<PhoneEditResult> submitPhoneChange(Context context, String nationalCode, String phone, String validCode) {
        final MediatorLiveData<PhoneEditResult> result = new MediatorLiveData<>();
        final LiveData<Resource2<PhoneEditResult>> source = api().updatePhone(puid(), nationalCode, phone, validCode);
        result.addSource(source, new Observer<Resource2<PhoneEditResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<PhoneEditResult> res) {
                if (res == null || res.isLoading()) {
                    return;
                }
                result.removeSource(source);
                PhoneEditResult answer = res.isSuccess() ? res.data : null;
                if (answer == null) {
                    answer = new PhoneEditResult();
                    answer.setErrorMsg(ErrorMessages.toUserMessage(res.error));
                }
                result.setValue(answer);
            }
        });
        return result;
    }

    public LiveData<ReponseResult> applyPhoneChangeUrl(Context context, String url) {
        final MediatorLiveData<ReponseResult> result = new MediatorLiveData<>();
        final LiveData<Resource2<ReponseResult>> source = api().applyUrl(url);
        result.addSource(source, new Observer<Resource2<ReponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ReponseResult> res) {
                if (res == null || res.isLoading()) {
                    return;
                }
                result.removeSource(source);
                ReponseResult answer = res.isSuccess() ? res.data : null;
                if (answer == null) {
                    answer = new ReponseResult();
                    answer.setErrorMsg(ErrorMessages.toUserMessage(res.error));
                }
                result.setValue(answer);
            }
        });
        return result;
    }

    /**
     * The units bound to the account, the default one first (the extended user info).
     */
    public LiveData<ResponseResult<UnitAccountData>> loadUnits() {
        final MediatorLiveData<ResponseResult<UnitAccountData>> result = new MediatorLiveData<>();
        final LiveData<Resource2<ResponseResult<UnitAccountData>>> source = accountRepository.getExtendUserInfo(puid());
        result.addSource(source, new Observer<Resource2<ResponseResult<UnitAccountData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<UnitAccountData>> res) {
                if (res == null || res.isLoading()) {
                    return;
                }
                result.removeSource(source);
                ResponseResult<UnitAccountData> answer = res.isSuccess() ? res.data : null;
                if (answer == null) {
                    answer = new ResponseResult<>();
                    answer.setErrorMsg(ErrorMessages.toUserMessage(res.error));
                }
                result.setValue(answer);
            }
        });
        return result;
    }

    public LiveData<ResponseResult> deleteUnit(Context context, UnitItem unit) {
        return answerOf(api().unbindUnit(puid(), unit.getFid()));
    }

    public LiveData<Resource2<ResponseResult>> setDefaultUnit(UnitItem unit) {
        return api().setDefaultUnit(puid(), unit.getFid());
    }

    /**
     * Answers with the deleted units as its data (a List of UnitItem).
     */
    public LiveData<ResponseResult> fetchDeletedUnits(Context context) {
        final MediatorLiveData<ResponseResult> result = new MediatorLiveData<>();
        final LiveData<Resource2<ResponseResult<List<UnitItem>>>> source = api().getDeletedUnits(puid());
        result.addSource(source, new Observer<Resource2<ResponseResult<List<UnitItem>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<List<UnitItem>>> res) {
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

    public LiveData<ResponseResult> recoverUnit(Context context, String recoverId) {
        return answerOf(api().recoverUnit(puid(), recoverId));
    }

    /**
     * The final answer of a request: its ResponseResult, or on failure one with result 0 whose
     * errorMsg and msg tell the error.
     */
    private LiveData<ResponseResult> answerOf(final LiveData<Resource2<ResponseResult>> source) {
        final MediatorLiveData<ResponseResult> result = new MediatorLiveData<>();
        result.addSource(source, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> res) {
                if (res == null || res.isLoading()) {
                    return;
                }
                result.removeSource(source);
                ResponseResult answer = res.isSuccess() ? res.data : null;
                if (answer == null) {
                    String error = ErrorMessages.toUserMessage(res.error);
                    answer = new ResponseResult();
                    answer.setErrorMsg(error);
                    answer.setMsg(error);
                }
                result.setValue(answer);
            }
        });
        return result;
    }
}
