/*
 * Declares the Retrofit endpoints for circles, circle folders, membership, topic praise and
 * department links, one HTTP call per method. Retrofit builds each request from the annotations.
 * Each call returns LiveData of a Resource2, so the Retrofit instance must be configured with a
 * call adapter that produces that shape. Several paths are reached by more than one method that
 * differ only in the identifier they send (puid or uid, bbsid or circleId) or in the answer type
 * they decode into. Callers pick the method that matches the identifiers they hold and the answer
 * shape they read.
 */
package group.circle.api;

import android.arch.lifecycle.LiveData;

import app.net.Resource2;

import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CircleApi {

    /**
     * Identifies the circle by bbsid. cancelCircleTop sends the same path with circleId instead,
     * and setCircleTop is the matching call that sets it.
     */
    @GET("apis/circle/topCancel")
    LiveData<Resource2<SimpleData>> cancelTopCircle(@Query("puid") String puid, @Query("bbsid") String bbsid);

    /**
     * isTop is a primitive int, so it is always sent: 0 goes out as isTop=0 rather than being
     * omitted.
     */
    @GET("apis/circle_folder/topCircleFolder")
    LiveData<Resource2<SimpleData>> setFolderTop(@Query("uid") String uid, @Query("folderId") String folderId, @Query("isTop") int isTop);

    @GET("apis/circle/getCircleList")
    LiveData<Resource2<Data2<Group>>> getCircleListByCategory(@Query("puid") String uid, @Query("categoryId") String categoryId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * This variant keys the join by bbsid and decodes SimpleData. joinCircleByType uses circleId,
     * and joinCircleById and joinCircleByBbsid decode the raw Result instead.
     */
    @GET("apis/cmem/joinCircle")
    LiveData<Resource2<SimpleData>> joinCircle(@Query("puid") String uid, @Query("bbsid") String bbsid, @Query("type") String type);

    /**
     * Uses the same path as getCircleListByCategory but filters by folder and keyword. For
     * example, uid=u1, fid=null, kw=math, order=1, page=1, pageSize=20 yields
     * ?uid=u1&kw=math&order=1&page=1&pageSize=20, because the null fid is left out.
     */
    @GET("apis/circle/getCircleList")
    LiveData<Resource2<Data2<Group>>> searchCircleList(@Query("uid") String puid, @Query("fid") String folderId, @Query("kw") String keyword, @Query("order") int order, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Sent as a form-encoded POST body. A null field is left out of the body rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("apis/circle_folder/addToFolder")
    LiveData<Resource2<SimpleData>> addCirclesToFolder(@Field("puid") String puid, @Field("circleIds") String circleIds, @Field("folderIds") String folderIds, @Field("folderId") String folderId);

    /**
     * Has no path of its own: the url argument is used as the target, either as a full address or
     * resolved against the base URL. The multipart body is written as given, and the answer is
     * decoded as a String.
     */
    @POST
    LiveData<Resource2<String>> uploadMultipart(@Url String url, @Body MultipartBody body);

    @FormUrlEncoded
    @POST("apis/circle/addCircleForChat")
    LiveData<Resource2<TData<Group>>> addCircleForChat(@FieldMap Map<String, String> fields);

    /**
     * circle_sort carries the new order as a single string. updateCircleSortByUid posts to the
     * same path, keyed by uid instead of puid.
     */
    @FormUrlEncoded
    @POST("apis/circle/updateMyCircleSort")
    LiveData<Resource2<SimpleData>> updateCircleSort(@Field("puid") String puid, @Field("circle_sort") String circle_sort);

    /**
     * Sends the same request as attentionCircleStatus. Only the decoded answer type differs:
     * SimpleData here, Result there.
     */
    @GET("apis/cmem/attentionCircle")
    LiveData<Resource2<SimpleData>> attentionCircle(@Query("circleId") String circleId, @Query("uid") String uid, @Query("attention") int attention);

    /**
     * The users who have read a topic, one page.
     */
    @GET("apis/topic/getReaders")
    LiveData<Resource2<TDataList<ContactPersonInfo>>> getTopicReaders(@Query("puid") String puid, @Query("topicId") String topicId,
                                                                      @Query("uuid") String uuid, @Query("page") int page,
                                                                      @Query("pageSize") int pageSize);

    @GET("apis/cmem/attentionCircle")
    LiveData<Resource2<Result>> attentionCircleStatus(@Query("circleId") String circleId, @Query("uid") String uid, @Query("attention") int attention);

    /**
     * Four methods share this path. This one sends uid with a parent pid, addCircleFolderByPuid
     * sends puid with pid, and addCircleFolderByUid and createFolder send no pid at all. A null
     * pid here is likewise omitted.
     */
    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> addCircleFolder(@Query("uid") String puid, @Query("name") String name, @Query("pid") String pid);

    @FormUrlEncoded
    @POST("apis/circle/getRandomLogo")
    LiveData<Resource2<TData<Group>>> getRandomLogo(@FieldMap Map<String, String> fields);

    /**
     * quitCircle is overloaded. This two-argument form sends puid and bbsid and decodes
     * SimpleData, while the three-argument form sends uid, circleId and bbsid and decodes Result.
     */
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> quitCircle(@Query("puid") String puid, @Query("bbsid") String bbsid);

    /**
     * showActivity is a primitive int, so it is always present in the query.
     */
    @GET("apis/cmem/showCircleActivity")
    LiveData<Resource2<SimpleData>> showCircleActivity(@Query("circleId") String circleId, @Query("uid") String uid, @Query("showActivity") int showActivity);

    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> addCircleFolderByPuid(@Query("puid") String puid, @Query("name") String name, @Query("pid") String pid);

    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> addCircleFolderByUid(@Query("uid") String uid, @Query("name") String name);

    /**
     * Shares its path with updateCircleFolder, which sends uid, pid and the folder id and decodes
     * the folder payload instead of SimpleData.
     */
    @GET("apis/circle_folder/updateCircleFolder")
    LiveData<Resource2<SimpleData>> renameCircleFolder(@Query("puid") String puid, @Query("id") String id, @Query("name") String name);

    @GET("apis/circle/topCancel")
    LiveData<Resource2<SimpleData>> cancelCircleTop(@Query("puid") String puid, @Query("circleId") String circleId);

    @GET("apis/cmem/joinCircle")
    LiveData<Resource2<SimpleData>> joinCircleByType(@Query("puid") String puid, @Query("circleId") String circleId, @Query("type") String type);

    @GET("apis/circle/topSet")
    LiveData<Resource2<SimpleData>> setCircleTop(@Query("puid") String puid, @Query("bbsid") String bbsid);

    /**
     * Keyed by uuid. likeTopic and unlikeTopic reach the same praise paths with topicId in place
     * of uuid, and praiseTopic and cancelPraiseTopic repeat these two calls but decode into
     * Result.
     */
    @GET("apis/praise/cancelPraise")
    LiveData<Resource2<SimpleData>> cancelPraise(@Query("uuid") String uuid, @Query("puid") String puid);

    /**
     * The answer carries a department record wrapped in Data1, not a plain success flag.
     */
    @GET("apis/dept/bindDeptCircleid")
    LiveData<Resource2<Data1<ContactsDepartmentInfo>>> bindDepartmentCircle(@Query("deptid") String deptid, @Query("circleid") String circleid);

    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> createFolder(@Query("puid") String userId, @Query("name") String name);

    @GET("apis/circle_folder/deleteCircleFolder")
    LiveData<Resource2<SimpleData>> deleteCircleFolder(@Query("puid") String userId, @Query("id") String folderId);

    @GET("apis/circle/topSet")
    LiveData<Resource2<SimpleData>> setCircleTopByCircleId(@Query("puid") String puid, @Query("circleId") String circleId);

    @GET("apis/praise/addPraise")
    LiveData<Resource2<SimpleData>> addPraise(@Query("uuid") String uuid, @Query("puid") String puid);

    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> quitCircleByUid(@Query("uid") String uid, @Query("circleId") String circleId);

    /**
     * Uses a separate quit path. The other quit methods all share apis/cmem/quitCircle and differ
     * only in parameters and answer type.
     */
    @GET("apis/cmem/quitCircle2Creater")
    LiveData<Resource2<SimpleData>> quitCircleAsCreator(@Query("puid") String puid, @Query("circleId") String circleId);

    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> leaveCircle(@Query("puid") String puid, @Query("circleId") String circleId);

    @FormUrlEncoded
    @POST("apis/circle/updateMyCircleSort")
    LiveData<Resource2<SimpleData>> updateCircleSortByUid(@Field("uid") String uid, @Field("circle_sort") String circleSort);

    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> quitCircleByBbsid(@Query("uid") String uid, @Query("bbsid") String bbsid);

    /**
     * The whole address, including any query, comes from url, so no parameters are added here.
     */
    @GET
    LiveData<Resource2<Data2<DynamicDataInfo>>> getDynamicData(@Url String url);

    @GET("apis/circle_folder/updateCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> updateCircleFolder(@Query("uid") String uid, @Query("pid") String pid, @Query("name") String name, @Query("id") String folderId);

    /**
     * status is a String here but an int in searchCircles. Either way it reaches the server as the
     * same query text.
     */
    @GET("apis/circle/getMyCircleList")
    LiveData<Resource2<Data2<Group>>> getMyCircleList(@Query("puid") String puid, @Query("status") String status, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("apis/circle/getCircleList")
    LiveData<Resource2<Data2<Group>>> searchCircles(@Query("uid") String uid, @Query("fid") String fid, @Query("kw") String keyword, @Query("page") int page, @Query("pageSize") int pageSize, @Query("status") int status);

    /**
     * The answers below are read by a parser that keeps the raw body in the Result.
     */
    @GET("apis/circle/disbandCircle")
    LiveData<Resource2<Result>> disbandCircle(@Query("puid") String puid, @Query("circleId") String circleId);

    /**
     * Any of the three ids may be null and is then left out, so this overload can send circleId,
     * bbsid or both.
     */
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<Result>> quitCircle(@Query("uid") String uid, @Query("circleId") String circleId, @Query("bbsid") String bbsid);

    @GET("apis/cmem/joinCircle")
    LiveData<Resource2<Result>> joinCircleById(@Query("puid") String puid, @Query("circleId") String circleId, @Query("type") String type);

    @GET("apis/cmem/joinCircle")
    LiveData<Resource2<Result>> joinCircleByBbsid(@Query("puid") String puid, @Query("bbsid") String bbsid, @Query("type") String type);

    /**
     * Joins with an invite code in place of the type parameter that joinCircleById sends.
     */
    @GET("apis/cmem/joinCircle")
    LiveData<Resource2<Result>> joinCircleByCode(@Query("puid") String puid, @Query("circleId") String circleId, @Query("inviteCode") String inviteCode);

    @GET("apis/cmem/updateRemark")
    LiveData<Resource2<Result>> updateCircleRemark(@Query("puid") String puid, @Query("circleId") String circleId, @Query("remark") String remark);

    /**
     * Uses the same topSet path as setCircleTop, but is keyed by uid and circleId and carries an
     * explicit top value.
     */
    @GET("apis/circle/topSet")
    LiveData<Resource2<Result>> setCircleStatus(@Query("uid") String uid, @Query("circleId") String circleId, @Query("top") int top);

    @GET("apis/cmem/setCircleFlag")
    LiveData<Resource2<Result>> setCircleFlag(@Query("circleId") String circleId, @Query("uid") String uid, @Query("flag") int flag);

    @GET("apis/circle/getCircle")
    LiveData<Resource2<Result>> getCircle(@Query("puid") String puid, @Query("circleId") String circleId);

    /**
     * No pageSize is sent, so the page length is left to the server.
     */
    @GET("apis/circle/getCircleList")
    LiveData<Resource2<Result>> getCirclePage(@Query("fid") String fid, @Query("uid") String uid, @Query("page") int page);

    @GET("apis/cmem/getAllMembers")
    LiveData<Resource2<Result>> getAllMembers(@Query("circleId") String circleId, @Query("puid") String puid);

    @GET("apis/cmem/getMembers")
    LiveData<Resource2<Result>> getMembers(@Query("circleId") String circleId, @Query("puid") String puid);

    /**
     * Fields are fixed by name. Null values are left out of the form, so optional ones such as
     * extra can be passed as null.
     */
    @FormUrlEncoded
    @POST("apis/circle/addCircle")
    LiveData<Resource2<Result<Group>>> addCircle(@Field("name") String name, @Field("type") String type, @Field("intro") String intro, @Field("logo") String logo, @Field("extra") String extra);

    /**
     * The full create address comes from the caller, bypassing the base path.
     */
    @FormUrlEncoded
    @POST
    LiveData<Resource2<Result<Group>>> addCircleByUrl(@Url String url, @Field("uids") String uids, @Field("names") String names, @Field("deptIds") String deptIds, @Field("logo") String logo);

    @FormUrlEncoded
    @POST("apis/circle/addCircle")
    LiveData<Resource2<TData<Group>>> addCircleByParams(@FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("apis/circle/updateCircle")
    LiveData<Resource2<TData<Group>>> updateCircleByParams(@FieldMap Map<String, Object> fields);

    @GET("apis/dept/getDeptInfo")
    LiveData<Resource2<Data1<ContactsDepartmentInfo>>> getDepartmentInfo(@Query("unitId") String unitId, @Query("deptId") String deptId);

    @GET("apis/circle_list/updateList")
    LiveData<Resource2<SimpleData>> updateCircleList(@Query("puid") String puid, @Query("id") String id, @Query("name") String name, @Query("intro") String intro);

    @GET("apis/circle_list/deleteList")
    LiveData<Resource2<SimpleData>> deleteCircleList(@Query("uid") String uid, @Query("id") String id);

    @GET("apis/praise/addPraise")
    LiveData<Resource2<Result>> praiseTopic(@Query("uuid") String uuid, @Query("puid") String puid);

    @GET("apis/praise/cancelPraise")
    LiveData<Resource2<Result>> cancelPraiseTopic(@Query("uuid") String uuid, @Query("puid") String puid);

    @GET("apis/praise/addPraise")
    LiveData<Resource2<Result>> likeTopic(@Query("topicId") String topicId, @Query("puid") String puid);

    @GET("apis/praise/cancelPraise")
    LiveData<Resource2<Result>> unlikeTopic(@Query("topicId") String topicId, @Query("puid") String puid);

    @GET("apis/circle_folder/deleteCircleFolder")
    LiveData<Resource2<Result>> deleteFolder(@Query("puid") String puid, @Query("id") String folderId);

    @GET("apis/circle/updateCircle")
    LiveData<Resource2<Result>> updateCircle(@Query("puid") String puid, @Query("circleId") String circleId, @Query("bbsid") String bbsid);

    /**
     * Every query parameter comes from the map, so the caller decides which identifiers to send. A
     * null key or value is rejected by Retrofit.
     */
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<TData>> quitCircleByParams(@QueryMap Map<String, String> params);

    /**
     * Carries lastJoinTime and lastId alongside page and pageSize. Either one is omitted from the
     * query when null.
     */
    @GET("apis/cmem/getMemberList")
    LiveData<Resource2<TData<MemberData<GroupMember>>>> getMemberPage(@Query("circleId") String circleId, @Query("bbsid") String bbsid, @Query("lastJoinTime") String lastJoinTime, @Query("lastId") String lastId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * This method and updateCircleInfo both post a caller-built field map and decode a TData with
     * no type argument.
     */
    @FormUrlEncoded
    @POST("apis/circle/updateCircleSetting")
    LiveData<Resource2<TData>> updateCircleSetting(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("apis/circle/updateCircleInfo")
    LiveData<Resource2<TData>> updateCircleInfo(@FieldMap Map<String, String> fields);

    /**
     * Uses the same path as getCircle but is keyed by bbsid and puid, and decodes the answer
     * straight into a Group inside TData.
     */
    @GET("apis/circle/getCircle")
    LiveData<Resource2<TData<Group>>> getCircleDetail(@Query("bbsid") String bbsid, @Query("puid") String puid);
}
