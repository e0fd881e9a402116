/*
 * OkHttp interceptor that adds a _token query parameter to every request it sees. fetchToken picks
 * a path by tokenType. With type 1 it uses a cached token for fid; if none is cached, it validates
 * a fid cookie at the login host, then points the shared TokenManager at a mirror URL and asks it
 * for a token. Any other type resets TokenManager to type 0, the current account and a default
 * mirror URL before asking. Because TokenManager is a singleton, each set-then-getToken sequence
 * runs under one static lock. A null token aborts the request.
 */
package app.dalnetia.api;

import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.assistant.CourseApiUrls;
import app.net.ApiClient;
import app.base2.util.StringUtils2;
import app.dalnetia.mirror.MirrorResolver;
import app.net.retrofit.ResponseParser;
import app.util2.StringUtils3;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInterceptor implements Interceptor {
    public String fid;

    /**
     * Used only as the third argument to MirrorResolver.resolveYunPanUrl on the type-1 path.
     */
    public String extra;
    /**
     * A value of 1 selects the mirror-cookie path; any other value is treated as type 0.
     */
    public int tokenType;

    /**
     * Static so that all interceptor instances share it. Without it, another thread could change
     * the singleton's type, fid or base URL between the setters and getToken.
     */
    private static final Object TOKEN_LOCK = new Object();

    private String fetchToken() {

        if (tokenType == 1) {
            // Checked outside the lock; a null or empty result triggers the cookie validation
            // below.
            String cachedToken = TokenManager.getInstance().getCachedToken(fid, tokenType);

            if (StringUtils2.isEmpty(cachedToken)) {
                String fidCookieUrl = CourseApiUrls.getFidCookieUrl(fid);
                try {
                    // Runs synchronously on the interceptor's thread, with the body parsed by
                    // parseValidateResult rather than a JSON converter.
                    Result result = ApiClient.getInstance().withParser(new ResponseParser<Result>() {
                                        @Override
                                        public Result parse(ResponseBody body) throws IOException {
                                            String content = body.string();
                                            return parseValidateResult(content);
                                        }
                                    })
                                    .withMode(ApiClient.RequestMode.DEFAULT, "https://login.example/")
                                    .create(DalneTiaApi.class)
                                    .getResultByUrlCall(fidCookieUrl)
                                    .execute()
                                    .body();

                    // Status 1 only means the response JSON had status "0"; see
                    // parseValidateResult.
                    if (result != null && result.getStatus() == 1) {
                        synchronized (TOKEN_LOCK) {
                            TokenManager.getInstance().setTokenType(tokenType);
                            TokenManager.getInstance().setAccountFid(fid);
                            TokenManager.getInstance().setBaseUrl(MirrorResolver.resolveYunPanUrl(fid, tokenType, extra));
                            // getToken can still return null if its own request fails, and
                            // intercept turns that into an IOException.
                            cachedToken = TokenManager.getInstance().getToken();
                        }
                    } else {
                        cachedToken = null;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A network failure during validation leaves no token, so the request is
                    // aborted.
                    cachedToken = null;
                }
            }
            return cachedToken;
        } else {
            // Resets all three singleton fields before fetching, so values left by an earlier
            // type-1 call are not reused for the default path.
            synchronized (TOKEN_LOCK) {
                TokenManager.getInstance().setTokenType(0);
                TokenManager.getInstance().setAccountFid(AccountManager.getInstance().getCurrentAccount().getFid());
                TokenManager.getInstance().setBaseUrl(MirrorResolver.getYunPanUrlWithFid("", 0));
                String token = TokenManager.getInstance().getToken();
                return token;
            }
        }
    }


    @Override
    public Response intercept(Chain chain) throws IOException {

        String token = fetchToken();
        if (token == null) {
            // Any token failure surfaces to the caller as an IOException, so the request is never
            // sent without a token.
            throw new IOException("获取token失败");
        }

        Request request = chain.request();
        HttpUrl.Builder url = request.url()
                .newBuilder();
        // addQueryParameter appends rather than replaces, so this adds a _token parameter to
        // whatever query the request already has.
        url.addQueryParameter("_token", token);
        return chain.proceed(request.newBuilder().url(url.build()).build());
    }

    public TokenInterceptor() {
        // Uses the current account's fid and type 0; this requires a signed-in account when the
        // interceptor is built.
        this.fid = AccountManager.getInstance().getCurrentAccount().getFid();
        this.tokenType = 0;
    }

    public TokenInterceptor(String fid, int tokenType) {
        this.fid = fid;
        this.tokenType = tokenType;
    }

    public TokenInterceptor(String fid, int tokenType, String extra) {
        this.fid = fid;
        this.tokenType = tokenType;
        this.extra = extra;
    }

    /**
     * Defaults to failure and returns it for blank input or unparsable JSON. Any JSON that parses
     * gets the success message, but the status depends on the value: {"status":"0"} gives status
     * 1, while {"status":"2"} or a missing key gives status 0.
     */
    public Result parseValidateResult(String jsonStr) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证镜像cookie失败");

        if (StringUtils3.isEmpty(jsonStr)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String status = jsonObject.optString("status");
            result.setStatus("0".equals(status) ? 1 : 0);
            result.setMessage("验证镜像cookie成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
