/*
 * Declares the collector's two Retrofit form-POST endpoints, whose relative paths resolve against
 * baseUrl. uploadMobileData carries network monitoring records as fields, and app/collect carries
 * signed user events.
 */
package app.monitor.upload;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MonitorApi {

    /**
     * Retrofit requires the trailing slash so that the relative paths resolve beneath this base.
     */
    String baseUrl = "https://collector.example/";

    @POST("uploadMobileData")
    @FormUrlEncoded
    Call<Map<String, String>> postMobileData(@Field("secretId") String secretId, @Field("version") String appVersion, @Field("token") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("app/collect")
    Call<Map<String, String>> postCollect(
            @FieldMap Map<String, String> body,
            @Query("version") String version);
}
