/*
 * Declares three parameterless Retrofit GETs for the flash-login configuration, the login
 * configuration and user rights. Each returns LiveData wrapping Resource2 around the decoded
 * model: DataModel for both configs and Data for the rights check.
 */
package app.network.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.account.CheckPhoneResult;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.study.bean.LoginConfig;

import app.net.Resource2;

import retrofit2.http.GET;

public interface LoginConfigApi {

    String baseUrl = "http://learn.example/";

    @GET("flashLogin/getFlashLoginConfig")
    LiveData<Resource2<DataModel<LoginConfig>>> getFlashLoginConfig();

    @GET("apis/service/loginConfig")
    LiveData<Resource2<DataModel<LoginConfig>>> getLoginConfig();

    @GET("apis/service/userRights")
    LiveData<Resource2<Data<CheckPhoneResult>>> getUserRights();

}
