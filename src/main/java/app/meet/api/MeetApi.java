/*
 * Retrofit endpoint declarations for the meeting backend. They cover meeting lookup and lifecycle,
 * settings, group activities, class membership, screen sharing, recording, virtual backgrounds,
 * watermarks, log upload and tracking pages. Paths are relative, so Retrofit resolves them against
 * the base URL the instance was built with; HyDataUtil and MeetRepository both use BASE_URL. Most
 * methods return LiveData wrapping Resource2, which Retrofit can serve only through a matching
 * call adapter factory on the instance, while endLive returns a plain Call. GET methods carry
 * arguments as @Query values, which Retrofit drops when null. The @FormUrlEncoded POST methods
 * send @Field values in the request body.
 */
package app.meet.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.conferencesw.bean.CourseTeacherData;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.MeetRecordData;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.VirtureBgBean;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;

import app.net.Resource2;

import java.util.HashMap;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface MeetApi {

    /**
     * Base address for each proxy built in HyDataUtil and MeetRepository. It must end with a
     * slash, because Retrofit rejects a base URL without one and resolves the relative paths below
     * against it.
     */
    String BASE_URL = "https://api.meet.example/";

    String SPECIAL_PACK_URL = "https://pack.meet.example/";

    /**
     * MultipartBody carries its own multipart content type and boundary, so the parts assembled by
     * the caller make up the whole request body.
     */
    @POST("apis/log/uploadLog")
    LiveData<Resource2<TData<String>>> uploadLog(@Body MultipartBody bodys);

    /**
     * The path names an HTML page, yet the response is still converted into TData<String> by
     * whatever converter the Retrofit instance has. In HyDataUtil.getYPoint, meetcode receives
     * that method's puid argument.
     */
    @GET("res/html/ypoint.html")
    LiveData<Resource2<TData<String>>> getYPoint(@Query("meetid") int meetid, @Query("meetcode") String meetcode, @Query("puid") String puid, @Query("level") int level);

    /**
     * join and out are sent as int query values. In HyDataUtil.getGPoint the createid query
     * carries the channel id.
     */
    @GET("res/html/gpoint.html")
    LiveData<Resource2<TData<String>>> getGPoint(@Query("puid") String puid, @Query("meetcode") String meetcode, @Query("meetid") int meetid, @Query("createid") String createid, @Query("join") int join, @Query("out") int out);


    /**
     * Returns a plain Call, so nothing is sent until the caller runs execute or enqueue. Each Call
     * instance can run only once; clone it to repeat the request.
     */
    @GET("apis/live/endLive")
    Call<TData<String>> endLive(@Query("puid") String puid, @Query("liveId") String liveId);

    /**
     * Uses snake_case meet_uuid and meet_classId keys, unlike the meet endpoints. type goes out as
     * an int query.
     */
    @GET("apis/group/queryDetailGroup")
    LiveData<Resource2<TData<LessonGroupData>>> queryDetailGroup(@Query("meet_uuid") String uuid, @Query("meet_classId") String meetClassId, @Query("activityId") String activeId, @Query("type") int type);

    @GET("apis/meet/getTeachers")
    LiveData<Resource2<TData<CourseTeacherData>>> getTeachers(@Query("courseId") String courseId);

    /**
     * Returns the TDataListNew list wrapper rather than TData; MeetRepository.getVirtualBgs passes
     * it straight to callers.
     */
    @GET("apis/meet/getVirtualBg")
    LiveData<Resource2<TDataListNew<VirtureBgBean>>> getVirtualBgs(@Query("puid") String puid);

    /**
     * The background url is passed as a query value, so Retrofit URL-encodes it into the request
     * line rather than sending it in a body.
     */
    @GET("apis/meet/addVirtualBg")
    LiveData<Resource2<TData<String>>> addVirtualBg(@Query("puid") String puid, @Query("url") String url);

    /**
     * Takes the same puid and url pair as addVirtualBg; MeetRepository.removeVirtualBg is its
     * caller in these files.
     */
    @GET("apis/meet/delVirtualBg")
    LiveData<Resource2<TData<String>>> delVirtualBg(@Query("puid") String puid, @Query("url") String url);

    /**
     * HyDataUtil.getMeetingSetting logs before calling this and passes puid and uuid through
     * unchanged.
     */
    @GET("apis/meet/getMeetingSetting")
    LiveData<Resource2<TData<MeetExtend>>> getMeetingSetting(@Query("puid") String puid, @Query("uuid") String uuid);

    @GET("apis/meet/getMeetingRoomid")
    LiveData<Resource2<TData<String>>> getMeetingRoomId(@Query("puid") String puid, @Query("qrcode") String qrcode);

    /**
     * The GET form of meetSet sets one typed value, with value sent as an int. setMeetingParams
     * below posts to the same path.
     */
    @GET("apis/meet/meetSet")
    LiveData<Resource2<TData<String>>> setMeetingValue(@Query("puid") String puid, @Query("uuid") String uuid,
                                                       @Query("type") String meetExtend, @Query("value") int value);

    @FormUrlEncoded
    @POST("apis/meet/meetSet")
    LiveData<Resource2<TData<String>>> setMeetingParams(@Field("puid") String puid, @Field("uuid") String uuid,
                                                       @Field("params") String params);

    /**
     * HyDataUtil.endMeeting fills puid from the signed-in account. endMeetingByParams targets the
     * same path with a free-form map.
     */
    @GET("apis/meet/endMeeting")
    LiveData<Resource2<TData<String>>> endMeeting(@Query("puid") String puid, @Query("uuid") String uuid,
                                                  @Query("endStatus") String endStatus);

    /**
     * Declares five query parameters. HyDataUtil.getMeeting fills them by position, starting with
     * the signed-in account's puid.
     */
    @GET("apis/meet/getMeeting")
    LiveData<Resource2<TData<MeetingBean>>> getMeeting(@Query("puid") String puid, @Query("uuid") String uuid
            , @Query("classid") String classId, @Query("qrcode") String qrcode, @Query("ext") String extend);

    /**
     * Shares the meet_uuid key with queryDetailGroup but uses a plain classId key.
     */
    @GET("apis/group/stopGroupActivity")
    LiveData<Resource2<TData<String>>> stopGroupActivity(@Query("meet_uuid") String uuid, @Query("classId")
            String classId, @Query("activityId") String activeId);

    /**
     * startTime and endTime are longs written as decimal strings in the query.
     */
    @GET("apis/meet/createMeeting")
    LiveData<Resource2<TData<String>>> createMeeting(@Query("puid") String puid,
                                                     @Query("title") String title,
                                                     @Query("type") int type,
                                                     @Query("startTime") long startTime,
                                                     @Query("endTime") long endTime,
                                                     @Query("uuid") String meetUUid);

    /**
     * Same path as endMeeting, with caller-chosen keys. A null map, key or value makes Retrofit
     * throw IllegalArgumentException when the call is built.
     */
    @GET("apis/meet/endMeeting")
    LiveData<Resource2<TData<String>>> endMeetingByParams(@QueryMap HashMap<String, String> params);

    /**
     * Targets the delClazzUser path; HyDataUtil.removeClassMember calls it and passes isBan
     * through as an int.
     */
    @GET("apis/meet/delClazzUser")
    LiveData<Resource2<TData<String>>> getGroupDetail(@Query("puid") String puid, @Query("memberPuid") String memberPuid,
                                                      @Query("classId") String classId, @Query("uuid") String uuid, @Query("isBan") int isBan);

    /**
     * 屏幕分享
     */
    @FormUrlEncoded
    @POST("apis/meet/shareScreenPointer")
    LiveData<Resource2<TData<ContactPersonInfo>>> shareScreenPointer(@Field("shareUid") String shareUid,
                                                                     @Field("uuid") String uuid,
                                                                     @Field("isEnd") int isEnd,
                                                                     @Field("channelId") String channelId,
                                                                     @Field("openVideoPeople") String openVideoPeople,
                                                                     @Field("tag") int tag);

    /**
     * 录制
     */
    @FormUrlEncoded
    @POST("apis/record/startRecord")
    LiveData<Resource2<TData<MeetRecordData>>> startRecord(@Field("puid") String puid,
                                                           @Field("uuid") String uuid,
                                                           @Field("shareUid") String shareUid,
                                                           @Field("openVideoPeople") String openVideoPeople,
                                                           @Field("tag") int tag);

    /**
     * 停止录制
     */
    @GET("apis/record/endRecord")
    LiveData<Resource2<TData<String>>> endRecord(@Query("puid") String puid,
                                                 @Query("uuid") String uuid,
                                                 @Query("recoding_id") String recording_id,
                                                 @Query("resourceId") String resourceId,
                                                 @Query("sid") String sid);

    /**
     * 查询录制
     */
    @FormUrlEncoded
    @POST("apis/record/queryRecord")
    LiveData<Resource2<TData<String>>> queryRecord(@Field("puid") String puid,
                                                   @Field("uuid") String uuid,
                                                   @Field("recoding_id") String recoding_id,
                                                   @Field("resourceId") String resourceId,
                                                   @Field("sid") String sid,
                                                   @Field("shareUid") String shareUid,
                                                   @Field("openVideoPeople") String openVideoPeople,
                                                   @Field("tag") int tag);

    /**
     * 更新录制layout
     */
    @FormUrlEncoded
    @POST("apis/record/updateRecordLayout")
    LiveData<Resource2<TData<String>>> updateRecordLayout(@Field("puid") String puid,
                                                          @Field("uuid") String uuid,
                                                          @Field("recoding_id") String recoding_id,
                                                          @Field("resourceId") String resourceId,
                                                          @Field("sid") String sid,
                                                          @Field("viewMaxUid") String viewMaxUid,
                                                          @Field("viewMaxState") String viewMaxState,
                                                          @Field("openVideoPeople") String openVideoPeople,
                                                          @Field("tag") int tag);

    /**
     * 查询水印接口
     */
    @GET("apis/meet/getWatermarkInfo")
    LiveData<Resource2<TDataListNew<String>>> getWatermarkInfo(@Query("uuid") String uuid,
                                                               @Query("puid") String puid,
                                                               @Query("name") String name,
                                                               @Query("fid") String fid,
                                                               @Query("schoolName") String schoolName,
                                                               @Query("phone") String phone,
                                                               @Query("aliasName") String aliasName);
}
