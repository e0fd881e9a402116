/*
 * Sends the two live password requests, each through a freshly built ApiClient that sets its own
 * base URL and a parser mapping the body text with Gson to the response type. fetchPwdVerification
 * sends a GET carrying the live id, and verifyLivePwd posts the id and password as a form to a
 * different host, so the two builders cannot share one base URL.
 */
package d.g.w.e1.livepwd;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.rklive.bean.response.LivePwd;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;

import app.json.GsonFactory;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;

import d.g.w.e1.liveapi.LiveApi;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class LivePwdRepository {

    public static LiveData<Resource2<PwdVerification>> fetchPwdVerification(String liveId) {
        return ApiClient.newBuilder().withParser(new ResponseParser<PwdVerification>() {
            @Override
            public PwdVerification parse(ResponseBody responseBody) throws IOException {
                // string() reads the whole body into memory, and a body can be read only once.
                return GsonFactory.fromJson(responseBody.string(), PwdVerification.class);
            }
        }).baseUrl("https://media.portal.example/").create(LiveApi.class).checkNewLivePwd(liveId);
    }

    public static LiveData<Resource2<LivePwd>> verifyLivePwd(String liveId, String pwd) {
        return ApiClient.newBuilder().withParser(new ResponseParser<LivePwd>() {
            @Override
            public LivePwd parse(ResponseBody responseBody) throws IOException {
                return GsonFactory.fromJson(responseBody.string(), LivePwd.class);
            }
        }).baseUrl("https://stream.portal.example/").create(LiveApi.class).checkLivePwd(liveId, pwd);
    }
}
