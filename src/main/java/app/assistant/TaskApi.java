/*
 * Declares Retrofit endpoints for a course's activities, activity groups, missions and teaching
 * plans, covering listing, deleting, moving, sorting and saving. Most write operations post form
 * fields, and batched or ordered data travels as one string, such as aids or data, that the caller
 * has already built. The teaching-plan save exists both as LiveData and as a Call, so the same
 * request can be observed or run directly.
 */
package app.assistant;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TaskGroupResponse;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;

import app.net.Resource2;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface TaskApi {

    @GET("v2/apis/active/group/list")
    LiveData<Resource2<TaskGroupResponse>> getActiveGroupList(@Query("courseId") String courseId);

    /**
     * Each map entry becomes a query value written as its toString text; a null value in the map
     * makes Retrofit throw when the request is built.
     */
    @GET("ppt/taskAPI/getList")
    LiveData<Resource2<Result<List<MissionListData>>>> getMissionList(@QueryMap Map<String, Object> params);

    /**
     * aids is one string that holds every targeted id and status is an int, so a call with status
     * 1 adds status=1 after aids.
     */
    @GET("ppt/taskAPI/batchsetdel")
    LiveData<Resource2<Result>> batchSetDelete(@Query("aids") String aids, @Query("status") int status);

    @FormUrlEncoded
    @POST("ppt/taskAPI/moveActive")
    LiveData<Resource2<Result>> moveActive(@Field("aids") String aids, @Field("planId") String planId);

    @FormUrlEncoded
    @POST("apis/circle/getUserCircleTopicStats")
    LiveData<Resource2<Result>> getUserCircleTopicStats(@Field("puid") String puid,
                                                        @Field("circleId") String circleId,
                                                        @Field("bbsid") String bbsid,
                                                        @Field("tags") String tags);

    /**
     * All five filters are strings, and a null one is left out of the query rather than sent
     * empty.
     */
    @GET("ppt/taskAPI/getTeacherActiveListV2")
    LiveData<Resource2<Result>> getTeacherActiveList(@Query("courseId") String courseId,
                               @Query("classId") String classId,
                               @Query("uid") String uid,
                               @Query("mcode") String mcode,
                               @Query("status") String status);

    @GET
    LiveData<Resource2<Result<List<ContactPersonInfo>>>> fetchContacts(@Url String url);

    @GET("ppt/taskAPI/setdel")
    LiveData<Resource2<Result>> setDelete(@Query("aid") String aid, @Query("status") int status);

    //教案管理-删除教案
    @FormUrlEncoded
    @POST("ppt/taskAPI/deltp")
    LiveData<Resource2<Result>> deleteTeachPlan(@Field("id") String planId);

    //教案管理-更新教案
    @FormUrlEncoded
    @POST("ppt/taskAPI/updatetp")
    LiveData<Resource2<Result>> updateTeachPlan(@Field("id") String planId, @Field("name") String teachPlanName);

    @GET("ppt/taskAPI/asyncActiveLibdata")
    LiveData<Resource2<Result>> asyncActiveLibData(@Query("courseId") String courseId, @Query("uid") String uid, @Query("classId") String classId);

    @GET
    Call<Result> fetchResult(@Url String url);

    //移动教案
    @FormUrlEncoded
    @POST("ppt/taskAPI/movetp")
    LiveData<Resource2<Result>> moveTeachPlan(@Field("data") String planJson);

    /**
     * Uses the same endpoint and fields as saveTeachPlan, but returns a Call that the caller runs
     * itself, either blocking with execute or asynchronously with enqueue.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/savetp")
    Call<Result> saveTeachPlanSync(@Field("name") String teachPlanName, @Field("courseId") String courseId, @Field("uid") String userId);

    @FormUrlEncoded
    @POST("ppt/taskAPI/savetp")
    LiveData<Resource2<Result>> saveTeachPlan(@Field("name") String teachPlanName, @Field("courseId") String courseId, @Field("uid") String userId);

    @GET
    Call<Result> fetchResultFromUrl(@Url String url);

    /**
     * The new order is posted as one data field; the group variant and the activity variant differ
     * only in their path.
     */
    @FormUrlEncoded
    @POST("ppt/groupAPI/moveActivesort")
    LiveData<Resource2<Result>> moveGroupActiveSort(@Field("data") String newOrder);

    @FormUrlEncoded
    @POST("ppt/taskAPI/moveActivesort")
    LiveData<Resource2<Result>> moveActiveSort(@Field("data") String newOrder);

    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/update-clazzorder")
    LiveData<Resource2<DataModel>> updateClazzOrder(
            @Field("courseId") String courseId,
            @Field("cpi") String cpi,
            @Field("clazzIds") String clazzIds);

    @GET("ppt/taskAPI/getActiveDataV2")
    LiveData<Resource2<Result>> getActiveData(@Query("activeId") String activeId);
}
