package app.core.mobile.classroom.connect;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeValidateInfo;

import java.io.IOException;

import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Connect-code requests of the classroom screen, on the screen host beside
 * apis/toScreen/toScreenSwitchStatus.
 */
public class ConnectCodeManager {

    public static final ConnectCodeManager INSTANCE = new ConnectCodeManager();

    public static ConnectCodeManager getInstance() {
        return INSTANCE;
    }

    // path inferred: the three routes follow apis/toScreen/toScreenSwitchStatus on the same host.
    public interface ConnectCodeApi {

        @GET("apis/toScreen/getConnectCode")
        LiveData<Resource2<ConnectCodeInfo>> getConnectCode();

        @GET("apis/toScreen/validateConnectCode")
        LiveData<Resource2<ConnectCodeValidateInfo>> validateConnectCode(@Query("code") int code);

        @GET("apis/toScreen/getMessage")
        LiveData<Resource2<String>> getMessage(@Query("deviceId") String deviceId);
    }

    public LiveData<Resource2<ConnectCodeInfo>> fetchConnectCode() {
        return ApiClient.forBaseUrl(ApiHosts.screenHost).create(ConnectCodeApi.class).getConnectCode();
    }

    public LiveData<Resource2<ConnectCodeValidateInfo>> fetchValidateCode(int code) {
        return ApiClient.forBaseUrl(ApiHosts.screenHost).create(ConnectCodeApi.class).validateConnectCode(code);
    }

    /**
     * The message comes back as the plain response text.
     */
    public LiveData<Resource2<String>> fetchMessage(String deviceId) {
        return ApiClient.builder()
                .responseParser(new ResponseParser<String>() {
                    @Override
                    public String parse(ResponseBody responseBody) throws IOException {
                        return responseBody.string();
                    }
                })
                .setBaseUrl(ApiHosts.screenHost)
                .create(ConnectCodeApi.class)
                .getMessage(deviceId);
    }
}
