package app.cloud.audio;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.dalnetia.bean.SubscribeStatus;
import com.elnoren.mobile.dalnetia.bean.SubscribeStatusResponse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.PanConfig;
import app.launch.ResourceCollector;
import app.net.ApiClient;
import app.net.Resource2;
import app.swipeback.AppContext;
import okhttp3.Interceptor;

/**
 * Favorite (cloud-disk collection) status of resources shown in lists. Each call answers once
 * through the returned LiveData; keys in the answer are the resources' keys.
 */
public class SubscribeStatusLoader {

    /**
     * Asks the cloud disk which of the resources the current user has collected. The LiveData gets
     * the server's list, or null when the request fails.
     */
    public LiveData<List<SubscribeStatus>> checkSubscribeList(List<Resource> resources) {
        final MediatorLiveData<List<SubscribeStatus>> result = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getCurrentAccount();
        JSONArray array = new JSONArray();
        try {
            for (Resource resource : resources) {
                JSONObject item = new JSONObject();
                item.put("resourceId", resource.getKey());
                item.put("cataId", resource.getCataid());
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("puid", account.getPuid());
        params.put("resources", array.toString());
        final LiveData<Resource2<SubscribeStatusResponse>> source = ApiClient.newRequest()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getFavoriteStatus(params);
        result.addSource(source, new Observer<Resource2<SubscribeStatusResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubscribeStatusResponse> response) {
                if (response == null || response.isLoading()) {
                    return;
                }
                result.removeSource(source);
                result.setValue(response.isSuccess() && response.data != null ? response.data.getData() : null);
            }
        });
        return result;
    }

    /**
     * Collects the resource when it is not a favorite yet, otherwise removes it from the
     * collection. The LiveData gets the resource's key with its new status; on failure the status
     * stays as it was.
     */
    public LiveData<SubscribeStatus> toggleSubscribe(final Resource resource) {
        final MutableLiveData<SubscribeStatus> result = new MutableLiveData<>();
        final boolean wasFavorite = resource.isFavoriteStatus();
        ResourceCollector.CollectCallback callback = new ResourceCollector.CollectCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Result r) {
                boolean success = r != null && r.getStatus() == Result.STATUS_SUCCESS;
                SubscribeStatus status = new SubscribeStatus();
                status.setResourceId(resource.getKey());
                status.setCataId(resource.getCataid());
                status.setStatus(success ? !wasFavorite : wasFavorite);
                result.postValue(status);
            }
        };
        Context context = AppContext.getContext();
        if (wasFavorite) {
            ResourceCollector.removeFavorite(context, resource, callback);
        } else {
            ResourceCollector.collect(context, resource, callback);
        }
        return result;
    }
}
