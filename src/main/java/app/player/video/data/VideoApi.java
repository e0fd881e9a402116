/*
 * Retrofit declarations for the video player's network calls: subtitle lookup, fetches and reports
 * against absolute URLs, raw file download, and LiveData-returning queries for subtitle languages
 * and the next knowledge video. The Result-typed methods leave reading the body to whichever
 * response parser the building code installs, so the same endpoint can yield different Result
 * contents.
 */
package app.player.video.data;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.player.course.model.NextPlayerVideo;
import com.elnoren.videoplayer.model.LanguageData;
import com.gartetor.loader.Result;

import app.net.Resource2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface VideoApi {

    /**
     * Base URL used by getSubtitleLanguages in place of the app's default host.
     */
    String CONVERT_SERVICE_URL = "https://convertservice.example/";


    /**
     * 解析字幕
     */
    @GET("richvideo/subtitle")
    Call<Result> getSubtitle(@Query("mid") String mid, @Query("view") String format);


    /**
     * Takes a full URL that overrides the base; fetchUrlResult below has the same shape, and
     * callers differ only in the parser they attach.
     */
    @GET
    Call<Result> fetchJsonResult(@Url String url);

    @GET
    Call<Result> fetchUrlResult(@Url String url);

    /**
     * Query template for String.format: the two %d slots expect int values and the rest take
     * strings, in the order listed.
     */
    String VIDEO_QUERY_FORMAT = "?otherInfo=%s&playingTime=%s&duration=%d&akid=null&jobid=%s&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&rt=%s&dtype=Video&view=json";

    @GET
    Call<Result> notifyUrl(@Url String url);

    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * 获取字幕
     */
    @GET("srt/querySrtResult")
    LiveData<Resource2<LanguageData>> getSubtitleData(@Query("objectid") String objectId);

    @GET("knowledge/getnextknowledgevideo")
    LiveData<Resource2<Result<NextPlayerVideo>>> getNextKnowledgeVideo(@Query("clazzId")String clazzId, @Query("courseId")String courseId,
                                                                       @Query("knowledgeId")String knowledgeId, @Query("cardId")String cardId,
                                                                       @Query("cpi")String cpi, @Query("attachmentId")String attachmentId,
                                                                       @Query("isPhone")int isPhone);
}
