/*
 * Generic Retrofit service with four raw endpoints. Each takes its URL per call through @Url,
 * which Retrofit resolves against the base url, and returns the unparsed ResponseBody.
 */
package app.net.retrofit;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {

    String BASE_URL = "https://api.example/";

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postForm(@Url String url, @FieldMap Map<String, String> params);

    @POST
    Call<ResponseBody> postBody(@Url String url, @Body RequestBody body);

    @GET
    Call<ResponseBody> get(@Url String url);

    @POST
    Call<ResponseBody> postMultipart(@Url String url, @Body MultipartBody body);
}
