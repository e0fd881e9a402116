/*
 * Retrofit definitions for the recent-records service: each call is a form-encoded POST that
 * fetches a page of records, uploads records as one channelList string, or deletes one record by
 * cataid and key.
 */
package app.resource.sync;

import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.Result;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RecentApi {

    /**
     * Retrofit resolves the relative paths below against this base, which must end in a slash.
     */
    public static final String BASE_URL = "http://apps.learning.example/";

    @POST("apis/recent/getRecord.jspx")
    @FormUrlEncoded
    Call<Result<List<Resource>>> getRecentRecords(@Field("pageSize") int pageSize);

    @POST("apis/recent/syncRecord.jspx")
    @FormUrlEncoded
    Call<ResponseBody> syncRecords(@Field("channelList") String data);

    // Path inferred from the getRecord/syncRecord pattern on the same host.
    @POST("apis/recent/deleteRecord.jspx")
    @FormUrlEncoded
    Call<ResponseBody> deleteRecord(@Field("cataid") String cataid, @Field("key") String key);
}
