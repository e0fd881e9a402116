/*
 * Retrofit declarations for the video service under BASE_URL. The list calls return a plain Call,
 * which the caller has to execute or enqueue. The label, praise, detail and usage calls return
 * LiveData wrapping Resource2, which needs a LiveData call adapter registered on the Retrofit
 * instance. POST methods send form-encoded fields, and GET methods send query parameters.
 */
package app.home.video.tab;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.mainpage2.video.bean.PraiseData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabelData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;

import app.net.Resource2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VideoApi {
    String BASE_URL = "https://video.example/";

    @FormUrlEncoded
    @POST("apis/data/getMyPlayHistoryList")
    Call<DataModel<VideoListData>> getPlayHistory(@FieldMap Map<String, String> body);

    /**
     * This path begins with a slash, so Retrofit resolves it from the host root rather than
     * appending it to any path in the base URL.
     */
    @FormUrlEncoded
    @POST("/apis/data/getDataListByPuid")
    Call<DataModel<VideoListData>> getDataListByPuid(@FieldMap Map<String, String> map);

    /**
     * 获取视频列表
     */
    @FormUrlEncoded
    @POST("apis/data/getDataList")
    Call<DataModel<VideoListData>> getDataList(@FieldMap Map<String, String> map);

    /**
     * 标签排序接口
     */
    @FormUrlEncoded
    @POST("apis/label/labelSortByPerson")
    LiveData<Resource2<DataModel>> sortLabelsByPerson(@Field("puid") String puid, @Field("bbsid") String bbsid, @Field("uuids") String uuids);

    @FormUrlEncoded
    @POST("apis/praise/addPraise")
    LiveData<Resource2<DataModel<PraiseData>>> addPraise(@Field("puid") String puid, @Field("uuid") String uuid);

    @FormUrlEncoded
    @POST("apis/praise/cancelPraise")
    LiveData<Resource2<DataModel<PraiseData>>> cancelPraise(@Field("puid") String puid, @Field("uuid") String uuid);

    /**
     * The server receives the query keys usersort and getChild, not the Java parameter names.
     */
    @GET("apis/label/getLabelList")
    LiveData<Resource2<DataModel<VideoLabelData>>> getLabelList(@Query("puid") String puid, @Query("bbsid") String bbsid, @Query("usersort") int asTreeData, @Query("getChild") int getAll);

    /**
     * 获取内容详情接口
     */
    @GET("apis/data/getOneData")
    LiveData<Resource2<DataModel<VideoItem>>> getOneVideo(@Query("puid") String puid, @Query("bbsid") String dataId, @Query("uuid") String UUid);

    @FormUrlEncoded
    @POST("apis/tong/addUsage")
    LiveData<Resource2<String>> addUsage(@Field("puid") String puid, @Field("uuid") String flag, @Field("type") int type, @Field("addHistory") int history);
}
