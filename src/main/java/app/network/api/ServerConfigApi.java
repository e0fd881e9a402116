/*
 * Declares two Retrofit GETs: the service config comes back as LiveData of a string, and
 * recordDevNumber comes back as a plain Call.
 */
package app.network.api;

import android.arch.lifecycle.LiveData;

import app.net.Resource2;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ServerConfigApi {

    String passportBaseUrl = "http://passport2-api.example/";

    String dataBaseUrl = "http://data.example/";

    /**
     * Filled by String.format with three %s values, for u, m and enc in that order.
     */
    String analysisUrlFormat = dataBaseUrl + "analysis/tab?u=%s&m=%s&enc=%s";

    @GET("apis/service/config")
    LiveData<Resource2<String>> getServiceConfig();

    @GET("api/recordDevNumber")
    Call<String> recordDevNumber();
}
