/*
 * Retrofit declarations for two form-encoded POSTs, register and login, each sending a token and a
 * client IP and returning a PassportResult Call for the caller to run.
 */
package app.passport.api;

import com.elnoren.study.account.PassportResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PassportApi {
    @FormUrlEncoded
    @POST("flashLogin/register")
    Call<PassportResult> flashRegister(@Field("token") String token,
                                       @Field("clientIp") String clientIp);

    @FormUrlEncoded
    @POST("flashLogin/login")
    Call<PassportResult> flashLogin(@Field("token") String token,
                                    @Field("clientIp") String clientIp);
}
