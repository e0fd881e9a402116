/*
 * Fetches the login configuration and publishes it to observers through one MediatorLiveData on a
 * shared static instance. Each request adds its network LiveData as a source, skips the loading
 * state, then detaches it and posts the payload only when the call succeeded and the result code
 * is 1.
 */
package account.login;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.bean.LoginConfig;

import app.net.ApiClient;
import app.net.Resource2;
import app.network.api.LoginConfigApi;

public class LoginConfigHolder {

    public static LoginConfigHolder instance = new LoginConfigHolder();

    public MediatorLiveData<LoginConfig> configData = new MediatorLiveData<>();

    public static LoginConfigHolder getInstance() {
        return instance;
    }

    public void requestLoginConfig() {
        final LiveData<Resource2<DataModel<LoginConfig>>> source =
                ApiClient.withBaseUrl("https://passport2-api.studyapp.example/")
                        .create(LoginConfigApi.class)
                        .getLoginConfig();
        // The source is observed only while configData itself has an active observer, because a
        // MediatorLiveData subscribes to its sources only when active.
        configData.addSource(source, new Observer<Resource2<DataModel<LoginConfig>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<LoginConfig>> resource) {
                if (resource.isLoading()) {
                    return;
                }

                // Detaching after the first non-loading emission stops this call from posting
                // again; a failure leaves the previous value in place.
                configData.removeSource(source);
                if (resource.isSuccess()
                        && resource.data != null
                        && resource.data.getResult() == 1) {
                    configData.postValue(resource.data.getData());
                }
            }
        });
    }

    /**
     * Same as requestLoginConfig, under the name the phone editor uses.
     */
    public void loadConfig() {
        requestLoginConfig();
    }

    public LiveData<LoginConfig> getConfigData() {
        return configData;
    }

}
