/*
 * Declares the watermark HTTP endpoints as a Retrofit interface returning LiveData: a font-list
 * query keyed by puid, and a form-encoded save call.
 */
package d.g.w.watermark;

import android.arch.lifecycle.LiveData;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;

import app.net.Resource2;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WatermarkApi {
    String BASE_URL = "https://watermark-api.example/";

    @GET("apis/watermark/getFontList")
    LiveData<Resource2<DataModel<WatermarkFontData>>> getFontList(@Query("puid") String puid);

    /**
     * Each map entry is sent as one form field, so the map keys become the field names verbatim.
     */
    @FormUrlEncoded
    @POST("apis/watermark/addAppMark")
    LiveData<Resource2<DataModel>> addAppMark(@FieldMap Map<String, Object> map);
}
