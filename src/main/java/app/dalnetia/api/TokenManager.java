/*
 * Process-wide holder of cloud-disk tokens, kept in a static map keyed "tokenType_fid". getToken
 * reads the current tokenType, accountFid and baseUrl fields, which callers such as
 * TokenInterceptor set beforehand. On a cache miss it fetches a token synchronously through
 * TokenApi. The instance registers with AccountManager as a lifecycle owner: when an account
 * starts it refreshes accountFid and prefetches a token, and when the account finishes it clears
 * the whole cache.
 */
package app.dalnetia.api;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import account.AccountStateListener;
import app.net.ApiClient;
import app.base2.util.StringUtils2;
import app.json.GsonFactory;
import app.net.retrofit.ResponseParser;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class TokenManager implements LifecycleOwner {

    /**
     * The default base until setBaseUrl points requests at a mirror.
     */
    public String baseUrl = TokenApi.baseUrl;

    public String accountFid = "";
    public int tokenType = 0;
    //<type_fid,token>
    public static HashMap<String, String> tokenCache = new HashMap<>();

    public LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    public TokenManager() {
        lifecycle.markState(Lifecycle.State.CREATED);
        AccountManager.getInstance().registerLifecycleCallback(this, new AccountStateListener() {
            @Override
            public void onStart() {
                accountFid = AccountManager.getInstance().getCurrentAccount().getFid();
                // Prefetches with whatever tokenType and baseUrl are current at that moment.
                getToken();
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
                // Drops tokens for every type and fid, not only those of the finished account.
                tokenCache.clear();
            }
        });

    }

    public static TokenManager instance;

    /**
     * Lazily creates the single instance with a double check, so the account callbacks are
     * registered once.
     */
    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    public String getAccountFid() {
        return accountFid;
    }


    public int getTokenType() {
        return tokenType;
    }

    public String getToken() {
        if (StringUtils2.isEmpty(accountFid)) {
            // Fills an empty fid from the current account before the cache key is built.
            accountFid = AccountManager.getInstance().getCurrentAccount().getFid();
        }
        // With no fid the token starts as "", which forces a fetch.
        String token = StringUtils2.isNotEmpty(accountFid) ? tokenCache.get(tokenType + "_" + accountFid) : "";
        if (TextUtils.isEmpty(token)) {
            try {
                Call<UserToken> call = ApiClient.getInstance().withParser(new ResponseParser<UserToken>() {
                    @Override
                    public UserToken parse(ResponseBody body) throws IOException {
                        try {
                            Gson gson = GsonFactory.createGson();

                            return NBSGsonInstrumentation.fromJson(gson, body.string(), UserToken.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Any parse failure yields a null body, which leaves the cache unchanged.
                        return null;
                    }

                }).withBaseUrl(getBaseUrl()).create(TokenApi.class).getUserToken();
                UserToken userToken = call.execute().body();
                // A fetched token is cached only when the fid is known. Trace with an empty fid:
                // token is "", the fetch runs, nothing is cached, and the method returns "".
                if (StringUtils2.isNotEmpty(accountFid) && userToken != null) {
                    tokenCache.put(tokenType + "_" + accountFid, userToken.get_token());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With a known fid the result is read back from the map, so it is null when the fetch
        // failed or returned nothing.
        return StringUtils2.isNotEmpty(accountFid) ? tokenCache.get(tokenType + "_" + accountFid) : token;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setAccountFid(String fid) {
        this.accountFid = fid;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    public String getCachedToken(String fid, int tokenType) {
        // An empty fid gives "" rather than null; TokenInterceptor treats both as a cache miss.
        if (StringUtils2.isNotEmpty(fid)) {
            return tokenCache.get(tokenType + "_" + fid);
        } else {
            return "";
        }
    }
}
