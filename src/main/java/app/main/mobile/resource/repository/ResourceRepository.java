package app.main.mobile.resource.repository;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.elnoren.mobile.resource.bean.SortResult;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Data3;
import com.gartetor.loader.Result;

import app.net.ApiClient;
import app.net.Resource2;
import resource.api.ResourceApi;

import java.util.List;
import java.util.Map;

/**
 * The resource screens' server requests: recommendations, shared data, talents, special
 * subscriptions, subscription counts, subscribing and ordering, each through {@link ResourceApi}
 * on its host.
 */
public class ResourceRepository {

    private static ResourceRepository instance;

    public static synchronized ResourceRepository getInstance() {
        if (instance == null) {
            instance = new ResourceRepository();
        }
        return instance;
    }

    private ResourceApi api(String baseUrl) {
        return ApiClient.create(baseUrl).create(ResourceApi.class);
    }

    public LiveData<Resource2<Result<RecommendResourceList>>> getRecommendResources(String puid, int page, int size) {
        return api(ResourceApi.REC_BASE_URL).getRecommendResources(puid, page, size);
    }

    public LiveData<Resource2<Data2<SharedData>>> getSharedData(String uid, String puid, int page, int size) {
        return api(ResourceApi.APPS_BASE_URL).getActivityData(uid, puid, page, size);
    }

    /**
     * enterTalent is the praise status the talents are filtered by.
     */
    public LiveData<Resource2<Data2<TalentData>>> getTalentData(int enterTalent, int page, int size) {
        return api(ResourceApi.APPS_BASE_URL).getUserTalents(page, size, enterTalent);
    }

    /**
     * pattern is the course id of the special.
     */
    public LiveData<Resource2<Data3<RecommendSubscripData>>> getRecommendSubscripData(String pattern, String fields,
                                                                                     String version) {
        return api(ResourceApi.SPECIAL_BASE_URL).getSpecialInfo(pattern, fields, version);
    }

    public LiveData<Resource2<Result<List<SubscribePublicCnt>>>> getSubscribePublicCount(String puids) {
        return api(ResourceApi.APPS_BASE_URL).getSubscribePublicCounts(puids);
    }

    /**
     * Subscribes the resource the params describe (cataid, key, cfid, content).
     */
    public LiveData<Resource2<Result<Resource>>> loadResource(Map<String, String> params) {
        return api(ResourceApi.APPS_BASE_URL).addSubscribe(params);
    }

    /**
     * Subscribes the resource the params describe into the folder they name.
     */
    public LiveData<Resource2<Result<Resource>>> loadResourceInFolder(Map<String, String> params) {
        return api(ResourceApi.APPS_BASE_URL).addSubscribe(params);
    }

    public LiveData<Resource2<Data1<SortResult>>> loadSortResult(String version, Map<String, String> params) {
        return api(ResourceApi.APPS_BASE_URL).moveSubscribeOrder(version, params);
    }
}
