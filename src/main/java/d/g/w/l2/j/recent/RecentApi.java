package d.g.w.l2.j.recent;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.mainpage2.bean.MicroRecordData;

import app.net.Resource2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 常用学习相关API
 *
 */
public interface RecentApi {


    /**
     * Base URL for every relative path below; each endpoint appears as a LiveData variant and a
     * Call variant that post the same fields.
     */
    String BASE_URL = "http://apps.studyhub.example/";

    /**
     * 移除常用服务
     */
    @FormUrlEncoded
    @POST("apis/recent/delRecord.jspx")
    LiveData<Resource2<String>> deleteRecordLive(
            @Field("cataid") String cataid,
            @Field("key") String key);

    /**
     * Same request as deleteRecordLive but returns a Call, so the caller chooses between execute
     * on the current thread and enqueue.
     */
    @FormUrlEncoded
    @POST("apis/recent/delRecord.jspx")
    Call<String> deleteRecordCall(
            @Field("cataid") String cataid,
            @Field("key") String key);


    /*
     * 保存常用服务并指定是否置顶
     * */
    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    Call<String> addCommonUseTopCall(@Field("cataid") String cataid,
                                     @Field("key") String key,
                                     @Field("content") String content,
                                     @Field("top") int top);

    /*
     * 保存常用服务并指定是否置顶
     * */
    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    LiveData<Resource2<String>> addCommonUseTopLive(@Field("cataid") String cataid,
                                                    @Field("key") String key,
                                                    @Field("content") String content,
                                                    @Field("top") int top);

    /**
     * 保存添加的常用服务
     */

    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    LiveData<Resource2<String>> addCommonUseLive(
            @Field("cataid") String cataid,
            @Field("key") String key,
            @Field("content") String content);

    /**
     * Same request as addCommonUseLive without the top field; the server receives only cataid, key
     * and content.
     */
    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    Call<String> addCommonUseCall(
            @Field("cataid") String cataid,
            @Field("key") String key,
            @Field("content") String content);

    /**
     * 重新对常用服务进行排序
     */
    @FormUrlEncoded
    @POST("apis/recent/orderRecord.jspx")
    LiveData<Resource2<Boolean>> reorderRecordsLive(@Field("channelList") String channelList);

    /**
     * channelList is sent as one form-encoded string, so the caller must serialize the ordered
     * list before calling.
     */
    @FormUrlEncoded
    @POST("apis/recent/orderRecord.jspx")
    Call<Boolean> reorderRecordsCall(@Field("channelList") String channelList);

    /**
     * 获取常用服务
     */
    @GET("appInter/getFidApps")
    LiveData<Resource2<DataModel<MicroRecordData>>> fetchFidApps(
            @Query("fid") String fromFid,
            @Query("uid") String uid,
            @Query("enc") String appVersion,
            @Query("dwcode") String dwcode);

    /**
     * 不喜欢推荐内容
     *
     * @param resourceKey 不喜欢的推荐内容的key
     * @param uid         登录用户
     */

    @GET("api/subject/recommend/disinterest/{resourceKey}")
    LiveData<Resource2<DataModel<String>>> dislikeRecommend(
            @Path("resourceKey") String resourceKey,
            @Query("uid") String uid,
            @Query("type") String type,
            @Query("sn") String sn);

    /**
     * 批量删除常用服务
     */

    @FormUrlEncoded
    @POST("apis/recent/batchDelRecords.jspx")
    LiveData<Resource2<DataModel<String>>> batchDeleteRecordsLive(@Field("delList") String delList);

    /**
     * delList is one string holding every record to delete; an empty string still sends a request.
     */
    @FormUrlEncoded
    @POST("apis/recent/batchDelRecords.jspx")
    Call<DataModel<String>> batchDeleteRecordsCall(@Field("delList") String delList);

    /**
     * 批量添加常用服务
     */
    @FormUrlEncoded
    @POST("apis/recent/batchAddCommonUse.jspx")
    Call<DataModel<String>> batchAddCommonUseCall(@Field("addList") String addList);
}
