/*
 * Declares the Retrofit endpoints for curriculum lessons, live-status lookups, meeting creation
 * and the schedule plugin update check. Each returns a LiveData of Resource2 that the caller
 * observes for the outcome. Five methods POST form fields to the same updateLessonConfig path and
 * differ only in which fields they send. CourseScheduleManager builds this interface on
 * KB_BASE_URL and calls getSchedulePlugin with its installed version.
 */
package app.curriculum;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.Curriculum;
import com.gartetor.to.TData;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.study.model.Data;
import com.gartetor.to.TMsg;

import app.net.Resource2;

import java.util.HashMap;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CurriculumApi {
    /**
     * Base address CourseScheduleManager uses when creating this interface for the plugin check.
     */
    String KB_BASE_URL = "https://schedule-host.example/";
    String K_BASE_URL = "https://lesson-host.example/";

    /**
     * Sends the course-note id along with the puid, lesson id and lesson-config uuid.
     */
    @FormUrlEncoded
    @POST("apis/curriculum/updateLessonConfig")
    LiveData<Resource2<String>> updateLessonConfig(@Field("puid") String puid,
                                                   @Field("lessonId") String lessonId,
                                                   @Field("lessonConfigUuid") String uuid,
                                                   @Field("courseNoteCid") String courseNoteCid);

    @GET
    LiveData<Resource2<TData<String>>> getCurriculumData(@Url String url,
                                                         @Query("puid") String puid,
                                                         @Query("curriculumCode") String curriculumCode,
                                                         @Query("lessonCode") String lessonCode,
                                                         @Query("queryType") String queryType);


    /**
     * 获取课程表下课程详情
     *
     * @param puid       puid
     * @param lessonUuid lesson-config的uuid
     * @param lessonId   课程ID
     * @return 课程详情
     */
    @GET("apis/curriculum/getLesson")
    LiveData<Resource2<TMsg<Curriculum>>> getLesson(@Query("puid") String puid,
                                                    @Query("lessonConfigUuid") String lessonUuid,
                                                    @Query("lessonId") String lessonId);

    /**
     * 获取直播开启状态
     *
     * @param lessonUuid 本次课程的uuid
     * @param lessonId   课程ID
     */
    @GET("apis/curriculum/getZhiboktStatus")
    LiveData<Resource2<DataModel<ZhiBoStatus>>> getLiveStatus(@Query("lessonConfigUuid") String lessonUuid,
                                                              @Query("lessonId") String lessonId);

    /**
     * Same endpoint as updateLessonConfig, carrying the teaching-plan object id, plan id and plan
     * name instead of the course-note id.
     */
    @FormUrlEncoded
    @POST("apis/curriculum/updateLessonConfig")
    LiveData<Resource2<String>> updateTeachPlan(@Field("puid") String puid,
                                                @Field("lessonId") String lessonId,
                                                @Field("lessonConfigUuid") String uuid,
                                                @Field("teachPlanPPTObjectId") String objectId,
                                                @Field("teachPlanId") String teachPlanId,
                                                @Field("teachPlanName") String teachPlanName);

    // 修改上课位置
    @FormUrlEncoded
    @POST("apis/curriculum/updateLessonConfig")
    LiveData<Resource2<String>> updateLocation(@Field("puid") String puid,
                                               @Field("lessonId") String lessonId,
                                               @Field("lessonConfigUuid") String uuid,
                                               @Field("location") String location,
                                               @Field("onlineLocation") String onlineLocation,
                                               @Field("meetCode") String meetCode,
                                               @Field("updateLocationType") int locationType
    );

    /**
     * 更新lessonconfig 参数统一传进来
     */
    @FormUrlEncoded
    @POST("apis/curriculum/updateLessonConfig")
    LiveData<Resource2<DataModel>> updateLessonConfigByMap(@FieldMap HashMap<String, String> params);

    /**
     * The version travels as a text query parameter. CourseScheduleManager sends its stored
     * version clamped to zero and reads the server version and download URL from the returned
     * EditorUpdateResponse.
     */
    @GET("apis/curriculum/getSchedulePlugin")
    LiveData<Resource2<Data<EditorUpdateResponse>>> getSchedulePlugin(@Query("puid") String puid,
                                                                      @Query("pluginVersion") String pluginVersion);

    /**
     * The meeting_type query value is fixed in the path, so every call sends it alongside the form
     * fields; start and end times are sent as long values.
     */
    @FormUrlEncoded
    @POST("apis/meet/createOtherMeeting?meeting_type=0")
    LiveData<Resource2<DataModel<TecentMeeting>>> createMeeting(@Field("title") String title,
                                                                @Field("puid") String puid,
                                                                @Field("startTime") long startTime,
                                                                @Field("endTime") long endTime,
                                                                @Field("fid") String fid
    );

    /**
     * Form POST that creates a meeting for a course class and returns an ElnoRenClass wrapped in a
     * DataModel.
     */
    @FormUrlEncoded
    @POST("apis/curriculum/createCXMeet")
    LiveData<Resource2<DataModel<ElnoRenClass>>> createCxMeet(@Field("courseId") String courseId,
                                                               @Field("classId") String classId,
                                                               @Field("title") String title,
                                                               @Field("puid") String puid
    );

    /**
     * Like updateTeachPlan plus an integer teachPlanType field, again posted to
     * updateLessonConfig.
     */
    @FormUrlEncoded
    @POST("apis/curriculum/updateLessonConfig")
    LiveData<Resource2<String>> updateTeachPlanWithOption(@Field("puid") String puid,
                                                          @Field("lessonId") String lessonId,
                                                          @Field("lessonConfigUuid") String uuid,
                                                          @Field("teachPlanPPTObjectId") String objectId,
                                                          @Field("teachPlanId") String teachPlanId,
                                                          @Field("teachPlanName") String teachPlanName,
                                                          @Field("teachPlanType") int option);

}
