/*
 * Holds state for LiveVerificationActivity: its Params, a verified flag, and two password checks
 * run through LivePwdRepository. Each check attaches the repository's LiveData to a
 * MediatorLiveData and waits for the first finished result. It then detaches and publishes the
 * data on success or null on error. setParams must be called before the text getters or
 * verifyLivePwd, since they read params without a null check.
 */
package com.elnoren.mobile.live.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveVerificationActivity;
import com.elnoren.mobile.rklive.bean.response.LivePwd;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;

import app.net.Resource2;
import d.g.w.e1.livepwd.LivePwdRepository;

public class LiveVerificationViewModel extends AndroidViewModel {
    public LiveVerificationActivity.Params params;
    public boolean verified;
    public final MediatorLiveData<PwdVerification> pwdVerificationData = new MediatorLiveData<>();
    public final MediatorLiveData<LivePwd> livePwdData = new MediatorLiveData<>();

    public LiveVerificationViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<LivePwd> getLivePwdData() {
        return livePwdData;
    }

    public MediatorLiveData<PwdVerification> getPwdVerificationData() {
        return pwdVerificationData;
    }

    public String getYdTimeText() {
        // Joins the live_yd_time string with the date from the live params, with no separator
        // added between them.
        return getApplication().getResources().getString(R.string.live_yd_time) + params.getLiveParams().getYgDate();
    }

    public LiveVerificationActivity.Params getParams() {
        return params;
    }

    public int getTitleRes() {
        return R.string.live;
    }

    public String getUserNameText() {
        return getApplication().getResources().getString(R.string.live_user) + params.getLiveParams().getUserName();
    }

    public boolean isVerified() {
        return verified;
    }

    public void verifyLivePwd(String livePwd) {
        // Each call adds a new source; an earlier request still in flight stays attached until it
        // finishes, so two quick calls can both set livePwdData.
        final LiveData<Resource2<LivePwd>> source = LivePwdRepository.verifyLivePwd(params.getLiveParams().getLiveId(), livePwd);
        livePwdData.addSource(source, livePwdResource -> {
            if (livePwdResource == null || livePwdResource.isLoading()) return;
            // Detaching on the first non-loading result means later emissions from this source are
            // ignored; a result that is neither success nor error is dropped without setting a
            // value.
            livePwdData.removeSource(source);
            if (livePwdResource.isSuccess()) {
                livePwdData.setValue(livePwdResource.data);
                return;
            }
            if (livePwdResource.isError()) {
                // Null stands for a failed check, so observers must handle null values.
                livePwdData.setValue(null);
            }
        });
    }

    public void verifyPwd(String pwd) {
        // Same flow as verifyLivePwd, but the repository call takes only the password, with no
        // live id.
        final LiveData<Resource2<PwdVerification>> source = LivePwdRepository.fetchPwdVerification(pwd);
        pwdVerificationData.addSource(source, pwdVerificationResource -> {
            if (pwdVerificationResource == null || pwdVerificationResource.isLoading()) return;
            pwdVerificationData.removeSource(source);
            if (pwdVerificationResource.isSuccess()) {
                pwdVerificationData.setValue(pwdVerificationResource.data);
                return;
            }
            if (pwdVerificationResource.isError()) {
                pwdVerificationData.setValue(null);
            }
        });
    }

    public void setParams(LiveVerificationActivity.Params params) {
        this.params = params;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
