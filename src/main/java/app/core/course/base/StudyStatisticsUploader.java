package app.core.course.base;

import java.io.IOException;

import app.config.ApiHosts;
import app.net.ApiClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 学习统计：学生在课程里打开了哪个页签，上报给服务器。
 * The path is guessed from the callers' names; it sits on ApiHosts.BASE_URL like the other course
 * APIs. upload runs the request on the calling thread, so callers run it off the main thread.
 */
public class StudyStatisticsUploader {

    public static StudyStatisticsUploader instance;

    public static synchronized StudyStatisticsUploader getInstance() {
        if (instance == null) {
            instance = new StudyStatisticsUploader();
        }
        return instance;
    }

    /**
     * @return true when the server took the record
     */
    public boolean upload(String puid, String tabName, String courseId, String clazzId, String cpi) throws IOException {
        Response<ResponseBody> response = ApiClient.getClient(ApiHosts.BASE_URL).create(StatisticsApi.class)
                .uploadTabVisit(puid, tabName, courseId, clazzId, cpi)
                .execute();
        if (response.body() != null) {
            response.body().close();
        }
        return response.isSuccessful();
    }

    public interface StatisticsApi {
        @GET("statistics/course/tab")
        Call<ResponseBody> uploadTabVisit(@Query("puid") String puid, @Query("tabName") String tabName,
                                          @Query("courseId") String courseId, @Query("clazzId") String clazzId,
                                          @Query("cpi") String cpi);
    }
}
