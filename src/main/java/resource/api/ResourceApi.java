/*
 * Declares Retrofit endpoints for subscriptions, talents, recommendations, activity data and
 * custom folders, each observed as LiveData of Resource2. GET calls send paging values and ids as
 * query parameters. POST calls marked @FormUrlEncoded send their map entries as form fields. The
 * three constants name hosts that a Retrofit builder can take as its base URL.
 */
package resource.api;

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
import com.gartetor.to.TMsg;

import app.net.Resource2;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ResourceApi {

    String SPECIAL_BASE_URL = "https://special.learning.example/";
    String APPS_BASE_URL = "https://apps.learning.example/";
    String REC_BASE_URL = "http://rec.learning.example/";

    /**
     * The three integers go as query values; the server decides what page numbering and
     * praiseStatus mean.
     */
    @GET("apis/user/getUserTalents")
    LiveData<Resource2<Data2<TalentData>>> getUserTalents(@Query("page") int page,
                                                          @Query("pageSize") int pageSize,
                                                          @Query("praiseStatus") int praiseStatus);

    /**
     * puids is sent as a single string, so the caller does any joining of several ids.
     */
    @GET("apis/subscribe/getCntForPubSub.jspx")
    LiveData<Resource2<Result<List<SubscribePublicCnt>>>> getSubscribePublicCounts(@Query("puids") String puids);

    /**
     * With encoded = true, puid goes into the path as given, so a slash or reserved character in
     * it is not escaped.
     */
    @GET("api/subject/recommend2/{puid}")
    LiveData<Resource2<Result<RecommendResourceList>>> getRecommendResources(@Path(value = "puid", encoded = true) String puid,
                                                                             @Query("cpage") int cpage,
                                                                             @Query("size") int size);

    @GET("apis/activity/dataActivity")
    LiveData<Resource2<Data2<SharedData>>> getActivityData(@Query("uid") String uid, @Query("puid") String puid,
                                                            @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The course id, field list and version are each sent as separate query strings.
     */
    @GET("apis/special/getSpecial")
    LiveData<Resource2<Data3<RecommendSubscripData>>> getSpecialInfo(@Query("courseId") String courseId,
                                                                     @Query("fields") String fields,
                                                                     @Query("version") String version);

    /**
     * version goes in the URL query while the map becomes the form body.
     */
    @FormUrlEncoded
    @POST("apis/subscribe/moveSubscribeOrder.jspx")
    LiveData<Resource2<Data1<SortResult>>> moveSubscribeOrder(@Query("version") String version,
                                                              @FieldMap Map<String, String> fields);

    /**
     * Each map entry becomes a form field, and Retrofit rejects a null map, a null key or a null
     * value.
     */
    @FormUrlEncoded
    @POST("apis/subscribe/addCustomFolder.jspx")
    LiveData<Resource2<TMsg<Resource>>> addCustomFolder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/subscribe/updateCustomFolder.jspx")
    LiveData<Resource2<TMsg<Resource>>> updateCustomFolder(@FieldMap Map<String, String> params);

    /**
     * Uses the same form-map pattern as the folder calls, but the response is wrapped in Result
     * instead of TMsg.
     */
    @FormUrlEncoded
    @POST("apis/subscribe/addSubscribe.jspx")
    LiveData<Resource2<Result<Resource>>> addSubscribe(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("")
    LiveData<Resource2> submitEmpty();
}
