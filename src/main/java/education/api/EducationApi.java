/*
 * Retrofit declarations for reading a user's education, saving a chosen education id and fetching
 * the list of education stages; each call returns a LiveData of Resource2 wrapping the typed
 * response body.
 */
package education.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.bean.EducationStage;
import com.gartetor.loader.Data1;

import app.net.Resource2;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface EducationApi {

    /**
     * EducationRepository passes the same address as a literal rather than through this constant.
     */
    String BASE_URL = "https://appswh.vendor.example/";

    @GET("apis/education/getEducation")
    LiveData<Resource2<DataModel<Education>>> getEducation(
            @Query("puid") String puid);

    @GET("apis/education/getEducationKeyMap")
    LiveData<Resource2<Data1<List<EducationStage>>>> getEducationKeyMap();

    /**
     * The save call posts puid and educationid as form fields, while the two reads use a query
     * parameter or none.
     */
    @FormUrlEncoded
    @POST("apis/education/setEducation")
    LiveData<Resource2<DataModel<Education>>> setEducation(@Field("puid") String puid,
                                                           @Field("educationid") String educationId);

}
