package app.core.mobile.service.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.main.Model.UserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.gartetor.to.TMsg;

import app.net.Resource2;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Requests of the user's account service.
 */
public interface UserAuthApi {

    /**
     * Reports a group: the reason, the text and the screenshots as a multipart form.
     */
    @POST("apis/report/submitGroupReport")
    LiveData<Resource2<ResponseResult<String>>> submitGroupReport(@Body MultipartBody body);

    /**
     * The current user's rights in the unit, under "msg".
     */
    @GET("apis/user/getUserAuth")
    LiveData<Resource2<TMsg<UserAuth>>> getUserAuth(@Query("puid") String puid, @Query("fid") String fid, @Query("uid") String uid);

    /**
     * A request to a whole address, for example following a user found by scanning.
     */
    @GET
    LiveData<Resource2<ResponseResult>> request(@Url String url);
}
