/*
 * Keeps the state of a live-session password screen: the params handed in by setParams, a verified
 * flag, and two MediatorLiveData that each receive the outcome of one repository request.
 * verifyPwd asks whether the live needs a password and publishes a PwdVerification into
 * livePwdResult; loadLivePwd sends the entered password and publishes a LivePwd into verifyResult.
 * setParams must come before either request or either text getter, since they all read the live's
 * fields from params. A failed request is published as null.
 */
package com.elnoren.mobile.rklive.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.RkLiveVerificationActivity;
import com.elnoren.mobile.rklive.bean.response.LivePwd;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;

import app.net.Resource2;
import app.course.service.LivePwdRepository;

public class RkLiveVerificationViewModel extends AndroidViewModel {

    /**
     * Fed by verifyPwd and returned by getVerifyResult.
     */
    public final MediatorLiveData<PwdVerification> livePwdResult;
    /**
     * Fed by loadLivePwd and returned by getLivePwdResult.
     */
    public final MediatorLiveData<LivePwd> verifyResult;
    public RkLiveVerificationActivity.Params params;
    public boolean verified;

    public RkLiveVerificationViewModel(@NonNull Application application) {
        super(application);
        livePwdResult = new MediatorLiveData<>();
        verifyResult = new MediatorLiveData<>();

    }

    public MediatorLiveData<LivePwd> getLivePwdResult() {
        return verifyResult;
    }

    public MediatorLiveData<PwdVerification> getVerifyResult() {
        return livePwdResult;
    }

    public int getTitleRes() {
        return R.string.live;
    }

    public String getLiveTimeText() {
        // Plain concatenation with no separator, so any spacing must come from the string
        // resource.
        return getApplication().getResources().getString(R.string.live_yd_time) + params.getLiveParams().getYgDate();
    }

    public RkLiveVerificationActivity.Params getParams() {
        return params;
    }

    public String getUserText() {
        return getApplication().getResources().getString(R.string.live_user) + params.getLiveParams().getUserName();
    }

    public boolean isVerified() {
        return verified;
    }


    public void loadLivePwd(String pwd) {
        final LiveData<Resource2<LivePwd>> current = LivePwdRepository.requestLivePwd(params.getLiveParams().getLiveId(), pwd);
        // Each call adds a fresh source; removing it once the request settles stops later
        // emissions of that LiveData from reaching verifyResult.
        verifyResult.addSource(current, resource -> {
            // Wait until the request has finished loading
            if (resource == null || resource.isLoading()) {
                return;
            }
            verifyResult.removeSource(current);
            if (resource.isSuccess()) {
                verifyResult.setValue(resource.data);
            } else if (resource.isError()) {
                // Observers must treat null as an error; a resource that is neither loading,
                // success nor error publishes nothing.
                verifyResult.setValue(null);
            }
        });
    }


    public void verifyPwd(String pwd) {
        // Asks whether the live whose id comes from params needs a password, so params must
        // already be set.
        final LiveData<Resource2<PwdVerification>> current = LivePwdRepository.requestPwdVerification(params.getLiveParams().getLiveId());
        livePwdResult.addSource(current, resource -> {
            // Wait until the request has finished loading
            if (resource == null || resource.isLoading()) {
                return;
            }
            livePwdResult.removeSource(current);
            if (resource.isSuccess()) {
                livePwdResult.setValue(resource.data);
            } else if (resource.isError()) {
                livePwdResult.setValue(null);
            }
        });
    }

    public void setParams(RkLiveVerificationActivity.Params params) {
        this.params = params;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
