package app.net.retrofit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.json.GsonFactory;
import app.base.task.ApiRequest;
import app.net.ApiClient;
import app.common.library.network.HttpLogger;
import app.common.library.network.client.ApiConfig;
import app.common.library.network.client.Authenticator;
import app.common.library.network.client.interceptor.NetworkInterceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * NetworkBuilder 构建网络请求的一些配置
 **/
public class NetworkBuilder {
    public boolean logEnabled;
    /**
     * Timeouts are in milliseconds: 15 s to connect, 30 s to read and to write.
     */
    public long connectTimeout = 15000;
    public long readTimeout = 30000;
    public long writeTimeout = 30000;
    /**
     * This stays null until an interceptor setter is called. build treats null as empty.
     */
    public List<Interceptor> interceptors;
    public List<Interceptor> networkInterceptors = new ArrayList<>();

    /**
     * The builder's default is true, but LiveDataCallAdapterFactory.createDefault uses false.
     */
    public boolean cacheFirst = true;

    public CallAdapter.Factory callAdapterFactory;
    public Converter.Factory converterFactory;

    public ResponseParser<?> responseParser;

    public Authenticator authenticator;

    public HttpLogger logger;

    /**
     * Base url the (mode, url) setters keep for create(); the mode does not change how requests
     * are sent.
     */
    public String baseUrl;

    public NetworkBuilder() {

    }

    public NetworkBuilder setLogger(HttpLogger logger) {
        this.logger = logger;
        return this;
    }

    /**
     * Appends to the existing list and skips null entries. Calling it with no arguments just
     * creates the empty list.
     */
    public NetworkBuilder addInterceptors(Interceptor... interceptors) {
        if (this.interceptors == null) {
            this.interceptors = new ArrayList<>();
        }
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor i : interceptors) {
                if (i != null) {
                    this.interceptors.add(i);
                }
            }
        }
        return this;
    }

    /**
     * 添加拦截器，排在其他拦截器之前
     */
    public NetworkBuilder addNetworkInterceptor(@NonNull NetworkInterceptor networkInterceptor) {
        this.networkInterceptors.add(networkInterceptor);
        return this;
    }

    public Retrofit build(@NonNull String baseUrl) {
        return buildWithClient(null, baseUrl);
    }

    /**
     * A supplied client is used as is. Timeouts, interceptors, logger and authenticator then have
     * no effect.
     */
    public Retrofit buildWithClient(@Nullable OkHttpClient okHttpClient, @NonNull String baseUrl) {
        if (okHttpClient == null) {
            ApiConfig config = new ApiConfig();
            config.setLogEnabled(logEnabled);
            config.setConnectTimeout(connectTimeout);
            config.setReadTimeout(readTimeout);
            config.setWriteTimeout(writeTimeout);
            config.setLogger(logger);

            // Order matters: network interceptors first, then regular ones, in insertion order.
            List<Interceptor> interceptorList = new ArrayList<>();
            if (networkInterceptors != null) {
                interceptorList.addAll(networkInterceptors);
            }
            if (interceptors != null) {
                interceptorList.addAll(interceptors);
            }
            Interceptor[] array = new Interceptor[interceptorList.size()];
            interceptorList.toArray(array);
            config.setInterceptors(array);
            config.setAuthenticator(authenticator);
            okHttpClient = config.build();
        }

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(okHttpClient);
        // Scheme and host follow ApiClient.hostOverride when that is set.
        retrofitBuilder.baseUrl(ApiRequest.resolveUrl(baseUrl));
        // A custom call adapter factory replaces both defaults, the LiveData adapter and the
        // second factory.
        if (this.callAdapterFactory != null) {
            retrofitBuilder.addCallAdapterFactory(callAdapterFactory);
        } else {
            retrofitBuilder.addCallAdapterFactory(LiveDataCallAdapterFactory.create(cacheFirst));
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }
        // A custom converter factory takes precedence, so responseParser is ignored when one is
        // set.
        if (this.converterFactory != null) {
            retrofitBuilder.addConverterFactory(converterFactory);
        } else {
            if (responseParser != null) {
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create(responseParser));
            } else {
                retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(GsonFactory.createGson()));
            }
        }
        return retrofitBuilder.build();
    }

    public NetworkBuilder setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
        return this;
    }

    public NetworkBuilder setCallAdapterFactory(CallAdapter.Factory factory) {
        this.callAdapterFactory = factory;
        return this;
    }

    public NetworkBuilder setConverterFactory(Converter.Factory factory) {
        this.converterFactory = factory;
        return this;
    }

    public NetworkBuilder setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public NetworkBuilder setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public NetworkBuilder setWriteTimeout(long timeout) {
        this.writeTimeout = timeout;
        return this;
    }

    /**
     * this parser only use by gson factory parser.
     * if you fully customer yourself converterFactory
     * you can ignore it.
     */
    public NetworkBuilder setResponseParser(ResponseParser<?> responseParser) {
        this.responseParser = responseParser;
        return this;
    }

    public NetworkBuilder setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    /**
     * Unlike addInterceptors, this replaces any interceptors added before. Null entries are
     * dropped.
     */
    public NetworkBuilder setInterceptors(Interceptor... interceptors) {
        if (this.interceptors == null) {
            this.interceptors = new ArrayList<>();
        } else {
            this.interceptors.clear();
        }
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor i : interceptors) {
                if (i != null) {
                    this.interceptors.add(i);
                }
            }
        }
        return this;
    }

    public NetworkBuilder setCacheFirst(boolean cacheFirst) {
        this.cacheFirst = cacheFirst;
        return this;
    }

    public NetworkBuilder setParser(ResponseParser<?> responseParser) {
        return setResponseParser(responseParser);
    }

    public NetworkBuilder responseParser(ResponseParser<?> responseParser) {
        return setResponseParser(responseParser);
    }

    public NetworkBuilder setVerifiedParser(ResponseParser<?> responseParser) {
        return setResponseParser(responseParser);
    }

    public NetworkBuilder withLoader(ResponseParser<?> responseParser) {
        return setResponseParser(responseParser);
    }

    public NetworkBuilder setBaseUrl(ApiClient.RequestMode mode, String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public NetworkBuilder build(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder request(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder setRequestMode(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder createClient(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder withMode(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder forHost(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder configure(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder setup(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder setMode(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder setModeAndUrl(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder mode(ApiClient.RequestMode mode, String baseUrl) {
        return setBaseUrl(mode, baseUrl);
    }

    public NetworkBuilder withHost(ApiClient.HostType type, String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public NetworkBuilder configure(ApiClient.Holder holder, String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public NetworkBuilder apiClient(ApiClient.Holder holder, String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public NetworkBuilder setup(ApiClient.Config config, String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Builds the Retrofit for the base url set before and creates the service from it.
     */
    public <T> T create(Class<T> service) {
        return build(baseUrl).create(service);
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    public <T> T createApi(Class<T> service) {
        return create(service);
    }

    public <T> T api(Class<T> service) {
        return create(service);
    }
}
