/*
 * Declares Retrofit endpoints to delete, update, recall and send summaries; delete and recall are
 * GETs keyed by puid, uuid and cid, while update and send post a form built entirely from a field
 * map.
 */
package app.notice.api;

import android.arch.lifecycle.LiveData;

import com.gartetor.to.TData;

import app.net.Resource2;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SummaryApi {
    String APPS_BASE_URL = "https://appswh.example/";

    @GET("apis/summary/deleteSummary")
    LiveData<Resource2<TData<String>>> deleteSummary(@Query("puid") String puid,
                                                     @Query("uuid") String uuid,
                                                     @Query("cid") String cid);

    /**
     * Every form field comes from the map, so puid and the ids must be put into it; Retrofit
     * rejects null keys or values in it.
     */
    @FormUrlEncoded
    @POST("apis/summary/updateSummary")
    LiveData<Resource2<TData<String>>> updateSummary(@FieldMap Map<String, String> fields);

    @GET("apis/summary/recallSummary")
    LiveData<Resource2<TData<String>>> recallSummary(@Query("puid") String puid,
                                                     @Query("uuid") String uuid,
                                                     @Query("cid") String cid);

    @FormUrlEncoded
    @POST("apis/summary/sendSummary")
    LiveData<Resource2<TData<String>>> sendSummary(@FieldMap Map<String, String> fields);
}
