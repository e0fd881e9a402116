/*
 * Declares two Retrofit endpoints whose results arrive as LiveData of Resource2: a plugin update
 * lookup and a form-encoded post that creates a PPT.
 */
package app.editor.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;
import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.study.model.Data;

import app.net.Resource2;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface EditorApi {

    /**
     * type=1 is fixed in the path; Retrofit adds pluginVersion from the argument.
     */
    @GET("apis/plugin/getPlugin?type=1")
    LiveData<Resource2<Data<EditorUpdateResponse>>> getPlugin(@Query("pluginVersion") String newestVersion);

    @FormUrlEncoded
    @POST("widget/teachingPlan/createPPT")
    LiveData<Resource2<CreatePptActiveResponse>> createPpt(@FieldMap Map<String, String> params);
}
