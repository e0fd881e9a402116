package app.passport.api;

import com.elnoren.study.account.PassportResult;

import p.Call;
import p.r.Field;
import p.r.FormUrlEncoded;
import p.r.POST;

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
