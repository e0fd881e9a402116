/*
 * Holds the dialog's params and the last shown QR info, so both survive a configuration change,
 * and builds the invite code request. fetchQrcode creates a new request on each call, keyed by the
 * profile's puid, against a fixed base URL.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;

import app.mine.info.UserApi;
import app.net.ApiClient;
import app.net.Resource2;

public class QrcodeViewModel extends AndroidViewModel {

    public QrcodeDialogFragment.Params params;
    public QrcodeInfo qrcodeInfo;

    /**
     * Params are fixed at construction, and the fragment's factory supplies them.
     */
    public QrcodeViewModel(@NonNull Application application, @NonNull QrcodeDialogFragment.Params params) {
        super(application);
        this.params = params;
    }

    public QrcodeDialogFragment.Params getParams() {
        return params;
    }

    public QrcodeInfo getQrcodeInfo() {
        return qrcodeInfo;
    }

    public LiveData<Resource2<DataModel<QrcodeInfo>>> fetchQrcode() {
        return ApiClient.baseUrl("https://user.example/")
                .service(UserApi.class)
                .getInviteCode(params.personalInfo.getPuid());
    }

    public void setQrcodeInfo(QrcodeInfo qrcodeInfo) {
        this.qrcodeInfo = qrcodeInfo;
    }
}
