package app.startup;

import p.b_2;
import p.r.f_2;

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
    @f_2("apis/service/appConfig")
    b_2<String> fetchAppConfig();
}
