package app.core.mobile.service.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.main.branch.model.ResponseResult;

import app.net.Resource2;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Requests of the user's account service.
 */
public interface UserAuthApi {

    /**
     * Reports a group: the reason, the text and the screenshots as a multipart form.
     */
    @POST("apis/report/submitGroupReport")
    LiveData<Resource2<ResponseResult<String>>> submitGroupReport(@Body MultipartBody body);
}
