/*
 * Declares the Retrofit HTTP endpoints for live streams, course downloads and live password checks
 * in one interface; Retrofit turns each annotated method into a request whose path is resolved
 * against the base URL that the client builder supplies. Most methods return LiveData of
 * Resource2, so the client must be built with an adapter that produces those, while
 * updateLiveStatus and fetchRaw return plain Call objects that the caller runs itself. Paths that
 * begin with a slash go to the host root and drop any path in the base URL; the others are
 * appended to it.
 */
package d.g.w.e1.liveapi;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.rklive.bean.response.LivePwd;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;

import app.net.Resource2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LiveApi {

    @GET("api/timestamp")
    LiveData<Resource2<String>> getTimestamp();

    /**
     * courseId, uid and classId are primitives, so they are always sent; Retrofit leaves a null
     * String argument such as knowledgeId out of the query.
     */
    @GET("apis/live/saveOrUpdateKnowledgeLiveJobStudent")
    LiveData<Resource2<String>> saveKnowledgeLiveJobStudent(@Query("courseId") long courseId,@Query("knowledgeid") String knowledgeId,@Query("jobid") String jobId,
                                                           @Query("liveId") String liveId, @Query("uid") long uid, @Query("classId") long classId);


    /**
     * The leading slash sends this to the host root; LivePwdRepository pairs it with its own base
     * URL and a Gson parser for PwdVerification.
     */
    @GET("/liveAPI/checkNewLivePwd")
    LiveData<Resource2<PwdVerification>> checkNewLivePwd(@Query("liveId") String liveId);

    /**
     * Form-encoded POST, so liveId and pwd travel in the request body rather than in the URL.
     */
    @POST("/live/checkPwd")
    @FormUrlEncoded
    LiveData<Resource2<LivePwd>> checkLivePwd(@Field("liveId") String liveId, @Field("pwd") String pwd);

    @GET("apis/live/createLive")
    LiveData<Resource2<String>> createLive(@Query("source") String source,@Query("sourceKey") String sourceKey,@Query("title") String title);

    @GET("apis/live/put/watchMoment")
    LiveData<Resource2<String>> putWatchMoment(@Query("liveId") String liveId, @Query("streamName") String streamName, @Query("vdoid") String vdoid,
                                              @Query("watchMoment") long watchMoment, @Query("drag") int drag);

    /**
     * time, version and sn are passed through as the caller gives them; this interface neither
     * builds nor checks them.
     */
    @GET("api/course/download/chapterList")
    LiveData<Resource2<String>> getChapterList(@Query("courseId") String courseId, @Query("fid") String fid, @Query("puid") String puid,
                                              @Query("time") String time,@Query("version") String version, @Query("sn") String sn);

    @GET("api/course/download/resourceInfo")
    LiveData<Resource2<String>> getResourceInfo(@Query("puid") String puid, @Query("courseId") String courseId,@Query("chapterId") String chapterId,
                                               @Query("fid") String fid, @Query("time") String time, @Query("version") String version,@Query("sn") String sn);

    @GET("api/live/status")
    LiveData<Resource2<String>> getLiveStatus(@Query("courseId") String courseId,@Query("roomId") String roomId,@Query("liveId") String liveId,
                                                 @Query("puid") String puid, @Query("fid") String fid, @Query("time") String time,@Query("version") String version, @Query("sn") String sn);

    /**
     * playType is an int and is always sent, unlike the String parameters, which Retrofit omits
     * when they are null.
     */
    @GET("api/live/authorize")
    LiveData<Resource2<String>> enterLiveRoom(@Query("courseId") String courseId, @Query("chapterId") String chapterId,@Query("roomId") String roomId,
                                             @Query("puid") String puid,@Query("fid") String fid,@Query("liveId") String liveId,@Query("time") String time,
                                             @Query("version")String version,@Query("playType") int playType, @Query("sn") String sn);

    /**
     * Returns a bare Call, so nothing is sent until the caller invokes execute or enqueue on it.
     */
    @FormUrlEncoded
    @POST("liveAPI/updateLiveStatus")
    Call<String> updateLiveStatus(@Field("streamName") String streamName, @Field("vdoid") String vdoid, @Field("liveStatus") int liveStatus,
                                  @Field("forbiddenReview")int forbiddenReview);

    @GET("liveAPI/getlivestatus")
    LiveData<Resource2<String>> getLiveStatusByStream(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    @GET
    LiveData<Resource2<String>> fetchUrl(@Url String url);

    @GET("liveAPI/newLiveDetail")
    LiveData<Resource2<String>> getLiveDetail(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    @GET("live/watch/counts")
    LiveData<Resource2<String>> getWatchCounts(@Query("liveId") String liveId);

    /**
     * All eight fields are Strings, isStart included, so the caller chooses their text form; a
     * null field is left out of the form body.
     */
    @FormUrlEncoded
    @POST("liveAPI/updateOnlineCount")
    LiveData<Resource2<String>> updateOnlineCount(@Field("streamName") String streamName, @Field("vdoid") String vdoid, @Field("puid") String puid,
                                                 @Field("iconUrl")String iconUrl, @Field("userName")String userName, @Field("isStart") String isStart,
                                                 @Field("courseId")String courseId, @Field("funConfig") String funConfig);

    @GET("live/xxt/watch/update")
    LiveData<Resource2<String>> updateWatch(@Query("liveId") String liveId);

    @GET("/apis/live/watching/counts")
    LiveData<Resource2<String>> getWatchingCounts(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    @GET("live/yunshi/get")
    LiveData<Resource2<String>> getYunshiInfo(@Query("infoId") String infoId);

    @GET("/apis/live/watch/end")
    LiveData<Resource2<String>> endWatch(@Query("streamName") String streamName, @Query("vdoid") String vdoid);


    /**
     * Returns the unparsed ResponseBody, which the caller must close after reading so that the
     * connection is released.
     */
    @GET
    Call<ResponseBody> fetchRaw(@Url String url);

    @GET("liveAPI/selectLiveReplayTime")
    LiveData<Resource2<String>> getReplayTime(@Query("streamName") String streamName);

    // path inferred
    @GET("live/viewer/get")
    LiveData<Resource2<String>> getViewerUrl(@Query("liveId") String liveId);

}
