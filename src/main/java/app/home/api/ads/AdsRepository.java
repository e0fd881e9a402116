/*
 * Fetches the home-page ad payload and the site type for an organization. fetchAds builds a
 * request through NetworkBuilder with a custom parser that reads the body as text and hands it to
 * parseAdsJson, which maps the body's msg object to RecommendAdsData. fetchSiteType queues an
 * asynchronous getSiteType call and reports to the caller's callback. getInstance lazily creates
 * one shared instance, though the public constructor still allows others.
 */
package app.home.api.ads;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.net.ApiClient;
import app.home.api.HomeApi;
import app.imaging.GsonProvider;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.net.Resource2;
import app.util2.StringUtils3;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Callback;

@NBSInstrumented
public class AdsRepository {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile AdsRepository instance;

    public static RecommendAdsData parseAds(String content) {
        return parseAdsJson(content);
    }

    public AdsRepository() {
    }

    public static AdsRepository getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (null == instance) {
            synchronized (AdsRepository.class) {
                if (null == instance) {
                    instance = new AdsRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 获取首页Ad
     */
    public LiveData<Resource2<RecommendAdsData>> fetchAds() {
        return new NetworkBuilder()
                .setResponseParser(new ResponseParser<RecommendAdsData>() {
                    @Override
                    public RecommendAdsData parse(ResponseBody body) throws IOException {
                        String s = body.string();
                        return parseAds(s);
                    }
                })
                .setRequestMode(ApiClient.RequestMode.DEFAULT, HomeApi.homeYdUrl)
                .create(HomeApi.class)
                .getAdsRecommend();
    }

    /**
     * Returns null for empty input, for a body whose msg is missing or not an object, and for any
     * parse exception. For example, {"msg":{...}} yields the mapped object, while {"msg":"x"}
     * yields null.
     */
    public static RecommendAdsData parseAdsJson(String content) {
        if (StringUtils3.isEmpty(content)) {
            return null;
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(content);
            JSONObject jsonRes = jsonObj.optJSONObject("msg");
            if (jsonRes != null) {
                Gson gson = GsonProvider.gson();
                String json = !(jsonRes instanceof JSONObject) ? jsonRes.toString() : NBSJSONObjectInstrumentation.toString(jsonRes);
                Type type = new TypeToken<RecommendAdsData>() {
                }.getType();
                return !(gson instanceof Gson) ? gson.fromJson(json, type) : NBSGsonInstrumentation.fromJson(gson, json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void fetchSiteType(String orgId, Callback<DataModel<MicroConfig>> callback) {
        ApiClient.forUrl(HomeApi.guanliUrl)
                .create(HomeApi.class)
                .getSiteType(orgId)
                .enqueue(callback);
    }
}
