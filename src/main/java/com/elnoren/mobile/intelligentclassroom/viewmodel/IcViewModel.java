/*
 * Holds the connect code, its validation result and a device message as LiveData for the UI to
 * observe, and starts each fetch through ConnectCodeManager on request. Each fetch's LiveData is
 * attached as a temporary source of the matching MediatorLiveData. That source is detached at the
 * first non-null, non-loading Resource2, which is then turned into the payload on success or null
 * on error. Observers therefore see null for a failed request.
 */
package com.elnoren.mobile.intelligentclassroom.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeValidateInfo;

import app.net.Resource2;
import app.core.mobile.classroom.connect.ConnectCodeManager;

public class IcViewModel extends AndroidViewModel {

    /**
     * The fields are public and writable, while the getters hand them out typed as read-only
     * LiveData.
     */
    public final MediatorLiveData<ConnectCodeInfo> connectCodeInfo;
    public final MediatorLiveData<ConnectCodeValidateInfo> connectCodeValidateInfo;
    public final MediatorLiveData<String> messageData;

    public IcViewModel(@NonNull Application application) {
        super(application);
        this.connectCodeInfo = new MediatorLiveData<>();
        this.connectCodeValidateInfo = new MediatorLiveData<>();
        this.messageData = new MediatorLiveData<>();
    }

    /**
     * Two calls made before either finishes each keep their own source, so both results are
     * delivered in the order they arrive.
     */
    public void validateCode(int code) {
        LiveData<Resource2<ConnectCodeValidateInfo>> liveData = ConnectCodeManager.getInstance().fetchValidateCode(code);
        connectCodeValidateInfo.addSource(liveData, resource -> {
            // Loading states are skipped so that the source stays attached until a final result
            // arrives.
            if (resource == null || resource.isLoading()) {
                return;
            }
            // The source is detached before the value is set, so later emissions from the same
            // request are ignored. A resource that is neither success nor error also detaches
            // without setting anything.
            connectCodeValidateInfo.removeSource(liveData);

            if (resource.isSuccess()) {
                connectCodeValidateInfo.setValue(resource.payload);
            } else if (resource.isError()) {
                // An error becomes null, the same value a success with a null payload produces, so
                // observers cannot tell the two apart.
                connectCodeValidateInfo.setValue(null);
            }
        });
    }

    public void loadConnectCode() {
        LiveData<Resource2<ConnectCodeInfo>> liveData = ConnectCodeManager.getInstance().fetchConnectCode();
        // Follows the same attach, wait for the final result, then detach pattern as validateCode,
        // without an argument.
        connectCodeInfo.addSource(liveData, resource -> {
            if (resource == null || resource.isLoading()) {
                return;
            }
            connectCodeInfo.removeSource(liveData);

            if (resource.isSuccess()) {
                connectCodeInfo.setValue(resource.payload);
            } else if (resource.isError()) {
                connectCodeInfo.setValue(null);
            }
        });
    }

    public LiveData<ConnectCodeInfo> getConnectCodeInfo() {
        return connectCodeInfo;
    }

    public LiveData<ConnectCodeValidateInfo> getConnectCodeValidateInfo() {
        return connectCodeValidateInfo;
    }

    public LiveData<String> getMessage() {
        return messageData;
    }

    /**
     * Follows the same one-shot source pattern, keyed by the device id passed to the manager.
     */
    public void loadMessage(String deviceId) {
        LiveData<Resource2<String>> liveData = ConnectCodeManager.getInstance().fetchMessage(deviceId);
        messageData.addSource(liveData, resource -> {
            if (resource == null || resource.isLoading()) {
                return;
            }
            messageData.removeSource(liveData);

            if (resource.isSuccess()) {
                messageData.setValue(resource.payload);
            } else if (resource.isError()) {
                messageData.setValue(null);
            }
        });
    }
}
