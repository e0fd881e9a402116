/*
 * Declares the Retrofit endpoints for the server-side copy of the user's common-use records, each
 * identified by a cataid and key pair. Writes are form-encoded POSTs under apis/recent/, and reads
 * are GETs with query parameters. List operations pass the whole list as one encoded string field
 * such as channelList, delList or addList. Several endpoints are declared more than once with the
 * same path and fields, differing only in return type: the LiveData<Resource2<…>> forms can be
 * observed, and the Call forms are run by the caller. The LiveData return types only work if the
 * Retrofit instance built from this interface has a call adapter for LiveData.
 */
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
     * Relative paths in the annotations below have no leading slash, so Retrofit resolves them
     * under this base. As an interface field it is implicitly public, static and final.
     */
    String BASE_URL = "https://apps.studyhub.example/";

    /**
     * 移除常用服务
     */
    @FormUrlEncoded
    @POST("apis/recent/delRecord.jspx")
    LiveData<Resource2<String>> deleteRecordLive(
            @Field("cataid") String cataid,
            @Field("key") String key);

    /**
     * Same path and form fields as deleteRecordLive. As a Call, nothing is sent until the caller
     * runs execute() or enqueue(), and the caller then handles the response and any failure
     * itself.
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
     * Sends the same fields as addCommonUseLive to the same path. Unlike addCommonUseTopCall it
     * has no top field, so the request carries no pin level at all.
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
     * Call form of reorderRecordsLive. channelList carries the whole ordered list in one form
     * field, and the response body is converted to a Boolean.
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
     * Call form of batchDeleteRecordsLive. delList holds every record to delete in a single string
     * field, so one request covers the whole batch.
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

    /**
     * Whether one record (cataid + key) is still in the server's list.
     */
    @FormUrlEncoded
    @POST("apis/recent/getRecordStatus.jspx")
    LiveData<Resource2<String>> queryLogStatus(@Field("cataid") String cataid,
                                               @Field("key") String key);

    /**
     * The server's state of several records; channelList is the JSON array of cataid/key pairs.
     */
    @FormUrlEncoded
    @POST("apis/recent/getRecordsStatus.jspx")
    LiveData<Resource2<DataModel<String>>> queryLogs(@Field("channelList") String channelList);

    /**
     * Same request as addCommonUseLive.
     */
    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    LiveData<Resource2<String>> saveResource(@Field("cataid") String cataid,
                                             @Field("key") String key,
                                             @Field("content") String content);

    /**
     * Same request as addCommonUseTopLive; flag is the top level.
     */
    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    LiveData<Resource2<String>> saveResourceWithFlag(@Field("cataid") String cataid,
                                                     @Field("key") String key,
                                                     @Field("content") String content,
                                                     @Field("top") int flag);

    /**
     * Sends the order of the records (JSON array of cataid/key pairs), as reorderRecordsLive.
     */
    @FormUrlEncoded
    @POST("apis/recent/orderRecord.jspx")
    Call<DataModel<String>> submitLogs(@Field("channelList") String channelList);

    /**
     * One of five declarations that post channelList to orderRecord.jspx; they differ only in how
     * the response is returned and typed.
     */
    @FormUrlEncoded
    @POST("apis/recent/orderRecord.jspx")
    LiveData<Resource2<Boolean>> submitLogsLive(@Field("channelList") String channelList);

    /**
     * Identical in path, field and return type to reorderRecordsCall.
     */
    @FormUrlEncoded
    @POST("apis/recent/orderRecord.jspx")
    Call<Boolean> submitLogsCall(@Field("channelList") String channelList);

    /**
     * Adds the records with their content (JSON array of cataid/key/content), as
     * batchAddCommonUseCall.
     */
    @FormUrlEncoded
    @POST("apis/recent/batchAddCommonUse.jspx")
    Call<DataModel<String>> submitRecords(@Field("addList") String addList);

    /**
     * The unit's micro-app records by classification; sign is checked by the server.
     */
    @GET("appInter/getMicroRecords")
    LiveData<Resource2<DataModel<MicroRecordData>>> fetchMicroRecords(
            @Query("folderId") String folderId,
            @Query("type") String type,
            @Query("sign") String sign,
            @Query("size") String size);

    /**
     * Status of the user's records of a type; sign covers optType and uid.
     */
    @GET("apis/recent/getStatus")
    LiveData<Resource2<DataModel<String>>> fetchRecordStatus(
            @Query("type") String type,
            @Query("uid") String uid,
            @Query("optType") String optType,
            @Query("sign") String sign);
}
