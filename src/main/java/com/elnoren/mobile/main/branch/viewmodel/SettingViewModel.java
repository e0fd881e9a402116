/*
 * Starts a password change for the signed-in account through PasswordRepository and returns
 * LiveData that the caller observes for the outcome. The login name comes from the account's own
 * fields. A guest, a missing account or an unusable name yields a result that has already failed,
 * and no request is made.
 */
package com.elnoren.mobile.main.branch.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.settings.loader.SetPwdResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.base2.util.StringUtils2;
import com.elnoren.mobile.settings.loader.PasswordRepository;
import app.zenvario.UniqueIdStore;
import app.util2.StringUtils3;

public class SettingViewModel extends ViewModel {

    public PasswordRepository repository;


    public SettingViewModel() {
        repository = new PasswordRepository();
    }

    public LiveData<SetPwdResult> changePassword(String oldPassword, String newPassword) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (AccountManager.getInstance().isGuest() || account == null) {
            return failureResult();
        }
        // Priority runs phone, then email, then student code, then uname, which is used only if it
        // is a phone number. fid is sent only in that last case and is empty otherwise.
        String userName = "";
        String fid = "";
        if (!StringUtils3.isEmpty(account.getPhone())) {
            userName = account.getPhone();
            fid = "";
        } else if (!StringUtils3.isEmpty(account.getEmail())) {
            userName = account.getEmail();
            fid = "";
        } else if (!StringUtils3.isEmpty(account.getStudentcode())) {
            userName = account.getStudentcode();
            fid = "";
        } else {
            userName = StringUtils2.isPhoneNumber(account.getUname()) ? account.getUname() : "";
            fid = account.getFid();
        }
        if (StringUtils3.isBlank(userName)) {
            return failureResult();
        }
        String uid = UniqueIdStore.peekInstance().getUniqueId();
        // The repository takes the new password before the old one.
        return repository.changePassword(userName, newPassword, oldPassword, uid, fid);
    }

    private LiveData<SetPwdResult> failureResult() {
        // setValue fills the LiveData at once, so an observer gets result false as soon as it
        // subscribes. As with any LiveData setValue, this must run on the main thread.
        MutableLiveData<SetPwdResult> liveData = new MutableLiveData<SetPwdResult>();
        SetPwdResult setPwdResult = new SetPwdResult();
        setPwdResult.setResult(false);
        liveData.setValue(setPwdResult);
        return liveData;
    }

    public LiveData<ResponseResult> queryResponse(String result) {
        return repository.query(result);
    }
}
