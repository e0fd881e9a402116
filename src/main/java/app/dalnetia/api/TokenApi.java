package app.dalnetia.api;

import com.elnoren.mobile.dalnetia.bean.UserToken;

import p.b_2;
import p.r.f_2;

public interface TokenApi {
    @f_2("api/token/uservalid")
    b_2<UserToken> getUserToken();

    /**
     * Default base URL, used by TokenManager until setBaseUrl replaces it.
     */
    String baseUrl = "https://drive.example/";
}
