/*
 * Retrofit declarations for two live-password calls. One is a GET that sends the live id as a
 * query parameter. The other is a form-encoded POST that sends the id with a password. Both
 * deliver their Resource2 result asynchronously through LiveData.
 */
package app.course.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.rklive.bean.response.LivePwd;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;

import app.net.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LivePwdApi {

    @GET("/liveAPI/checkNewLivePwd")
    LiveData<Resource2<PwdVerification>> checkNewPwd(@Query("liveId") String courseId);

    @FormUrlEncoded
    @POST("/live/checkPwd")
    LiveData<Resource2<LivePwd>> checkPwd(@Field("liveId") String courseId, @Field("pwd") String pwd);

}
