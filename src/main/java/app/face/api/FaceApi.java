package app.face.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.exam.bean.FaceData;
import com.gartetor.loader.Result;

import app.net.Resource2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit service. BASE_URL is meant to serve as the base for the relative paths below.
 */
public interface FaceApi {
    String BASE_URL = "https://passport-api.example/";

    @GET("api/getUserFaceid")
    LiveData<Resource2<DataModel<FaceData>>> fetchUserFaceId(@Query("enc") String enc);

    /**
     * objectid is sent as given. Any encryption is the caller's job.
     */
    @GET("api/changefaceid")
    LiveData<Resource2<Result>> changeFaceId(@Query("objectid") String aesObjectId);

    /**
     * Takes an absolute URL that overrides the base URL, and returns the raw body.
     */
    @GET
    Call<ResponseBody> fetchUrl(@Url String url);
}
