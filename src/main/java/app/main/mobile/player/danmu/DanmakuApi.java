package app.main.mobile.player.danmu;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 视频弹幕的接口
 * The paths below are guessed from the callers' names (load / send / report a video's danmaku);
 * they sit on ApiHosts.BASE_URL like the other video APIs.
 */
public interface DanmakuApi {

    /**
     * 获取视频的弹幕
     */
    @GET("danmu/list")
    Call<ResponseBody> getDanmakuList(@Query("resid") String resid, @Query("objectid") String objectId);

    /**
     * 发送弹幕
     */
    @FormUrlEncoded
    @POST("danmu/send")
    Call<ResponseBody> sendDanmaku(@Field("resid") String resid, @Field("objectid") String objectId,
                                   @Field("uid") String uid, @Field("time") long time, @Field("message") String message);

    /**
     * 举报弹幕
     */
    @FormUrlEncoded
    @POST("danmu/report")
    Call<ResponseBody> reportDanmaku(@Field("resid") String resid, @Field("objectid") String objectId,
                                     @Field("uid") String uid, @Field("messageId") String messageId);
}
