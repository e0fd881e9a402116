/*
 * Retrofit endpoint that fetches the user's token from api/token/uservalid, relative to a default
 * base URL.
 */
package app.dalnetia.api;

import com.elnoren.mobile.dalnetia.bean.UserToken;

import retrofit2.Call;
import retrofit2.http.GET;

public interface TokenApi {
    @GET("api/token/uservalid")
    Call<UserToken> getUserToken();

    String baseUrl = "https://drive.example/";
}
