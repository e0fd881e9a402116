package app.monitor.upload;

import java.util.Map;

import p.b_2;
import p.r.c_2;
import p.r.d_2;
import p.r.e_2;
import p.r.o_2;
import p.r.t_2;

public interface MonitorApi {

    /**
     * Base URL shared by both endpoints; trailing slash lets the relative paths resolve under it.
     */
    String baseUrl = "https://collector.example/";

    @o_2("uploadMobileData")
    @e_2
    b_2<Map<String, String>> postMobileData(@c_2("secretId") String secretId, @c_2("version") String appVersion, @c_2("token") String token, @c_2("data") String data);

    /**
     * Form-encoded post; version is sent as a query parameter, the signed fields as form fields.
     */
    @e_2
    @o_2("app/collect")
    b_2<Map<String, String>> postCollect(
            @d_2 Map<String, String> body,
            @t_2("version") String version);
}
