/*
 * Declares the Retrofit endpoints for account profile data, along with host and URL constants that
 * callers use. No base URL is bound here; `AccountApiRepository` picks the host for each call it
 * makes. Every endpoint returns `LiveData` wrapping `Resource2`, so results are observed later
 * rather than returned directly.
 */
package app.account.profile;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.settings.FaceCollectionStatus;

import app.net.Resource2;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;

public interface AccountApi {

    /**
     * `AccountApiRepository` appends this to the uid before hashing to build the `enc` query
     * value.
     */
    public static final String ENC_SALT = "YOUR_ENC_SALT";
    public static final String COURSE_API_HOST = "https://course-api.example/";
    public static final String PASSPORT_HOST = "https://passport.example/";
    public static final String AUTH_HOST = "https://auth.example/";
    public static final String LEARN_HOST = "https://learn.example/";

    /**
     * Opened in a web page by `AccountProfileFragment`, not called through Retrofit.
     */
    public static final String LOGOUT_URL = "https://passport.example/logoutAccount/applyLogout";
    public static final String AUTH_SIGN_URL = "https://auth.example/authsign/show";

    @GET("visit/phone/isOpenFace")
    LiveData<Resource2<FaceCollectionStatus>> getFaceCollectionStatus();

    @POST("apis/user/setUserRecommendConfig")
    @FormUrlEncoded
    LiveData<Resource2<DataModel<String>>> setUserRecommendConfig(@Field("config") String config);

    /**
     * The `ens` argument is sent as the `enc` query parameter. The repository always passes 1 for
     * `last` and for `original`.
     */
    @GET("api/extenduserinfo")
    LiveData<Resource2<ResponseResult<UnitAccountData>>> getExtendUserInfo(@Query("uid") String uid, @Query("enc") String ens,
                                                                 @Query("last") int last, @Query("original") int original);

    @GET("apis/user/updateUserRights")
    LiveData<Resource2<DataModel<String>>> updateUserRights(@Query("uid") String uid, @Query("code") long code);

}
