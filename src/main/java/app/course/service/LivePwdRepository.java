/*
 * Static entry points that build the two live-password requests. Each one sets up ApiClient with a
 * parser, points it at a base URL, creates the LivePwdApi proxy and calls the matching method. The
 * parser reads the whole response body as a string and maps it through Gson to the response type.
 * The verification check and the password submission go to different hosts.
 */
package app.course.service;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.rklive.bean.response.LivePwd;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;

import app.course.api.LivePwdApi;
import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class LivePwdRepository {

    public static LiveData<Resource2<PwdVerification>> requestPwdVerification(String liveId) {
        return ApiClient.getInstance()
                .parser(new ResponseParser<PwdVerification>() {
                    @Override
                    public PwdVerification parse(ResponseBody body) throws IOException {
                        // OkHttp's string() reads the entire body into memory and can consume it
                        // only once.
                        return GsonFactory.fromJson(body.string(), PwdVerification.class);
                    }
                })
                .baseUrl("https://live.service.example/")
                .create(LivePwdApi.class)
                .checkNewPwd(liveId);
    }

    public static LiveData<Resource2<LivePwd>> requestLivePwd(String liveId, String pwd) {
        return ApiClient.getInstance()
                .parser(new ResponseParser<LivePwd>() {
                    @Override
                    public LivePwd parse(ResponseBody body) throws IOException {
                        return GsonFactory.fromJson(body.string(), LivePwd.class);
                    }
                })
                .baseUrl("https://zhibo.service.example/")
                .create(LivePwdApi.class)
                .checkPwd(liveId, pwd);
    }
}
