package app.startup;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * 应用配置API接口。
 * 用于从远程服务器获取应用配置。
 */
public interface AppConfigApi {

    /** 基础URL */
    String BASE_URL = "https://learn.example/";

    /**
     * 获取应用配置。
     *
     * @return 响应字符串
     */
    @GET("apis/service/appConfig")
    Call<String> fetchAppConfig();
}
