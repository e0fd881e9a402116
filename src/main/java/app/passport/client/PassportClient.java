/*
 * Sends the flash register and login requests of PassportApi and turns each Retrofit result into a
 * ResponseCallback outcome. Both methods build a fresh client with the same timeouts and base URL
 * and enqueue the call. A 2xx with a body goes to onResponse, an empty body to
 * ApiDataEmptyException, another status to ServerException with that code, and network or setup
 * errors to onFailure. A null callback is allowed, and the outcome is then dropped.
 */
package app.passport.client;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ServerException;
import com.elnoren.study.account.PassportResult;

import app.net.ApiClient;
import app.net.retrofit.ResponseCallback;
import app.passport.api.PassportApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PassportClient {
    /**
     * volatile so the double-checked getInstance sees a fully constructed instance.
     */
    public static volatile PassportClient instance;

    public static PassportClient getInstance() {
        if (instance == null) {
            synchronized (PassportClient.class) {
                if (instance == null) {
                    instance = new PassportClient();
                }
            }
        }
        return instance;
    }

    /**
     * token and clientIp are passed through unchanged; timeouts are in milliseconds: 15 s to
     * connect, 30 s to read and write.
     */
    public void register(String token, String clientIp, ResponseCallback<PassportResult> callback) {
        try {
            ApiClient.builder()
                    .connectTimeout(15000L).readTimeout(30000L).writeTimeout(30000L)
                    .baseUrl("https://login-service.example/")
                    .create(PassportApi.class)
                    .flashRegister(token, clientIp)
                    .enqueue(new Callback<PassportResult>() {
                        @Override
                        public void onResponse(Call<PassportResult> call, Response<PassportResult> response) {
                            if (response.isSuccessful()) {
                                PassportResult result = response.body();
                                if (result != null) {
                                    if (callback != null) callback.onResponse(response.body());
                                } else {
                                    if (callback != null) callback.onFailure(new ApiDataEmptyException());
                                }
                            } else {
                                // Any non-2xx status, e.g. 401, becomes ServerException(401)
                                // without reading a body.
                                if (callback != null)
                                    callback.onFailure(
                                            new ServerException(response.code()));
                            }
                        }

                        @Override
                        public void onFailure(Call<PassportResult> call, Throwable t) {
                            // Transport failures reported by Retrofit are passed on as they are.
                            if (callback != null) callback.onFailure(t);
                        }
                    });
        } catch (Throwable t) {
            // Errors thrown while building the client or enqueuing are reported through the same
            // callback instead of propagating.
            t.printStackTrace();
            if (callback != null) callback.onFailure(t);
        }
    }

    /**
     * Same flow as register, calling flashLogin instead.
     */
    public void login(String token, String clientIp, ResponseCallback<PassportResult> callback) {
        try {
            ApiClient.builder()
                    .connectTimeout(15000L).readTimeout(30000L).writeTimeout(30000L)
                    .baseUrl("https://login-service.example/")
                    .create(PassportApi.class)
                    .flashLogin(token, clientIp)
                    .enqueue(new Callback<PassportResult>() {
                        @Override
                        public void onResponse(Call<PassportResult> call, Response<PassportResult> response) {
                            if (response.isSuccessful()) {
                                PassportResult result = response.body();
                                if (result != null) {
                                    if (callback != null) callback.onResponse(response.body());
                                } else {
                                    if (callback != null)
                                        callback.onFailure(new ApiDataEmptyException());
                                }
                            } else {
                                if (callback != null)
                                    callback.onFailure(
                                            new ServerException(response.code()));
                            }
                        }

                        @Override
                        public void onFailure(Call<PassportResult> call, Throwable t) {
                            if (callback != null) callback.onFailure(t);
                        }
                    });
        } catch (Throwable t) {
            t.printStackTrace();
            if (callback != null) callback.onFailure(t);
        }
    }
}
