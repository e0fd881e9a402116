/*
 * Retrofit interface with a single GET endpoint taking activeIds as a query parameter, whose
 * result arrives as LiveData wrapping Resource2 of TData of String.
 */
package app.live;

import android.arch.lifecycle.LiveData;

import com.gartetor.to.TData;

import app.net.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PptApi {

    String BASE_URL = "https://courseware.example/";

    @GET("widget/apis/ppt/getPptActiveNum")
    LiveData<Resource2<TData<String>>> getPptActiveNum(@Query("activeIds")String activeIds);

}
