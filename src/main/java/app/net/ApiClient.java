package app.net;

import app.base.task.ApiRequest;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Builds Retrofit services for the app's servers on top of {@link NetworkBuilder}: LiveData and
 * RxJava call adapters, and Gson or a {@link ResponseParser} for the bodies.
 * <p>
 * A request is set up in one chain, e.g.
 * {@code ApiClient.getInstance().withParser(parser).baseUrl(url).create(Api.class)}. The
 * methods that give the base url are static: called at the start of a chain they begin a new
 * client, called inside a chain they finish the client this thread is setting up (the one the
 * last setting was made on). {@link #create(Class)} ends the chain.
 * <p>
 * {@link #hostOverride}, when set, replaces scheme, host and port of every base url, so tests
 * can send all requests to a local server; {@link #HOST_OVERRIDE} does the same for each request
 * of the OkHttp clients the app builds, whole urls included.
 */
public class ApiClient {

    /**
     * How a client is set up; every mode sends the request the same way.
     */
    public enum RequestMode {
        DEFAULT, NORMAL, PLAIN, RAW, GET, NETWORK, CACHE, BACKGROUND, CUSTOM, CUSTOM_URL, ALTERNATE, MODE_A, MODE_B
    }

    /**
     * Whether the host given with it is the app's default one or a custom one.
     */
    public enum HostType {
        DEFAULT, CUSTOM
    }

    public enum Holder {
        INSTANCE
    }

    public enum Config {
        DEFAULT
    }

    /**
     * "http://host:port" that replaces the scheme and host of every base url, or null.
     */
    public static volatile String hostOverride;

    /**
     * Sends each request to {@link #hostOverride} when that is set, rewritten as
     * {@link ApiRequest#resolveUrl} does; with no override the request goes out unchanged.
     */
    public static final Interceptor HOST_OVERRIDE = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (hostOverride != null) {
                request = request.newBuilder().url(ApiRequest.resolveUrl(request.url().toString())).build();
            }
            return chain.proceed(request);
        }
    };

    private static final ThreadLocal<ApiClient> PENDING = new ThreadLocal<>();

    private final NetworkBuilder builder = new NetworkBuilder();

    private String baseUrl;

    private OkHttpClient client;

    public ApiClient() {
        builder.setCacheFirst(false);
    }

    /**
     * Marks this client as the one the thread is setting up.
     */
    private ApiClient pending() {
        PENDING.set(this);
        return this;
    }

    /**
     * The client this thread is setting up, or a new one; it is no longer pending afterwards.
     */
    private static ApiClient takePending() {
        ApiClient client = PENDING.get();
        PENDING.remove();
        return client != null ? client : new ApiClient();
    }

    // ---------------------------------------------------------------- new clients

    public static ApiClient getInstance() {
        return new ApiClient().pending();
    }

    /**
     * A new client for url; cacheFirst makes a response without body an error.
     */
    public static ApiClient getInstance(String url, boolean cacheFirst) {
        return forBaseUrl(url).setCacheFirst(cacheFirst);
    }

    public static ApiClient get() {
        return getInstance();
    }

    public static ApiClient getDefault() {
        return getInstance();
    }

    public static ApiClient builder() {
        return getInstance();
    }

    public static ApiClient defaultBuilder() {
        return getInstance();
    }

    public static ApiClient newBuilder() {
        return getInstance();
    }

    public static ApiClient newRequest() {
        return getInstance();
    }

    public static ApiClient newInstance() {
        return getInstance();
    }

    public static ApiClient create() {
        return getInstance();
    }

    // ---------------------------------------------------------------- base url (static)

    /**
     * Sets the base url of the client being set up (or of a new one) and returns it.
     */
    public static ApiClient forBaseUrl(String url) {
        ApiClient client = takePending();
        client.baseUrl = url;
        return client;
    }

    public static ApiClient forBaseUrl(String url, boolean cacheFirst) {
        return forBaseUrl(url).setCacheFirst(cacheFirst);
    }

    public static ApiClient baseUrl(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient withBaseUrl(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient build(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient build(String url, boolean cacheFirst) {
        return forBaseUrl(url, cacheFirst);
    }

    public static ApiClient forUrl(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient forUrl(String url, boolean cacheFirst) {
        return forBaseUrl(url, cacheFirst);
    }

    public static ApiClient fromUrl(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient ofUrl(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient of(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient of(String url, boolean cacheFirst) {
        return forBaseUrl(url, cacheFirst);
    }

    public static ApiClient with(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient create(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient create(String url, boolean cacheFirst) {
        return forBaseUrl(url, cacheFirst);
    }

    public static ApiClient getClient(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient getClient(String url, boolean cacheFirst) {
        return forBaseUrl(url, cacheFirst);
    }

    public static ApiClient clientFor(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient clientFor(String url, boolean cacheFirst) {
        return forBaseUrl(url, cacheFirst);
    }

    public static ApiClient createClient(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient newClient(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient newClient(String url, boolean cacheFirst) {
        return forBaseUrl(url, cacheFirst);
    }

    public static ApiClient getLiveClient(String url, boolean cacheFirst) {
        return forBaseUrl(url, cacheFirst);
    }

    public static ApiClient forHost(String host) {
        return forBaseUrl(host);
    }

    public static ApiClient fromHost(String host) {
        return forBaseUrl(host);
    }

    public static ApiClient withHost(String host) {
        return forBaseUrl(host);
    }

    public static ApiClient builderFor(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient hostBuilderFor(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient newBuilder(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient newBuilderFor(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient newBuilderForHost(String host) {
        return forBaseUrl(host);
    }

    public static ApiClient newInstance(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient createRetrofit(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient getRetrofit(String url) {
        return forBaseUrl(url);
    }

    public static ApiClient getService(String url) {
        return forBaseUrl(url);
    }

    // ---------------------------------------------------------------- settings

    public ApiClient setUrl(String url) {
        this.baseUrl = url;
        return pending();
    }

    public ApiClient setBaseUrl(String url) {
        return setUrl(url);
    }

    public ApiClient withUrl(String url) {
        return setUrl(url);
    }

    public ApiClient setBaseUrl(RequestMode mode, String url) {
        return setUrl(url);
    }

    public ApiClient withMode(RequestMode mode, String url) {
        return setUrl(url);
    }

    public ApiClient setMode(RequestMode mode, String url) {
        return setUrl(url);
    }

    public ApiClient setModeAndUrl(RequestMode mode, String url) {
        return setUrl(url);
    }

    public ApiClient setRequestMode(RequestMode mode, String url) {
        return setUrl(url);
    }

    public ApiClient request(RequestMode mode, String url) {
        return setUrl(url);
    }

    public ApiClient build(RequestMode mode, String url) {
        return setUrl(url);
    }

    public ApiClient buildWithClient(RequestMode mode, String url) {
        return setUrl(url);
    }

    public ApiClient withHost(HostType type, String host) {
        return setUrl(host);
    }

    public ApiClient addInterceptors(Interceptor... interceptors) {
        builder.addInterceptors(interceptors);
        return pending();
    }

    public ApiClient withInterceptors(Interceptor... interceptors) {
        return addInterceptors(interceptors);
    }

    public ApiClient interceptors(Interceptor... interceptors) {
        return addInterceptors(interceptors);
    }

    public ApiClient setInterceptors(Interceptor... interceptors) {
        builder.setInterceptors(interceptors);
        return pending();
    }

    /**
     * Bodies are read by the parser instead of Gson.
     */
    public ApiClient setResponseParser(ResponseParser<?> parser) {
        builder.setResponseParser(parser);
        return pending();
    }

    public ApiClient responseParser(ResponseParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClient addResponseParser(ResponseParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClient withParser(ResponseParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClient setParser(ResponseParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClient parser(ResponseParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClient parse(ResponseParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClient converter(ResponseParser<?> parser) {
        return setResponseParser(parser);
    }

    public ApiClient converter(Converter.Factory factory) {
        builder.setConverterFactory(factory);
        return pending();
    }

    /**
     * With cacheFirst a successful response without body counts as an error.
     */
    public ApiClient setCacheFirst(boolean cacheFirst) {
        builder.setCacheFirst(cacheFirst);
        return pending();
    }

    public ApiClient setConnectTimeout(long millis) {
        builder.setConnectTimeout(millis);
        return pending();
    }

    public ApiClient connectTimeout(long millis) {
        return setConnectTimeout(millis);
    }

    public ApiClient setReadTimeout(long millis) {
        builder.setReadTimeout(millis);
        return pending();
    }

    public ApiClient readTimeout(long millis) {
        return setReadTimeout(millis);
    }

    public ApiClient setWriteTimeout(long millis) {
        builder.setWriteTimeout(millis);
        return pending();
    }

    public ApiClient writeTimeout(long millis) {
        return setWriteTimeout(millis);
    }

    /**
     * Takes the timeouts the config sets (those above 0).
     */
    public ApiClient config(app.common.library.network.client.ApiConfig config) {
        if (config.connectTimeout > 0) {
            setConnectTimeout(config.connectTimeout);
        }
        if (config.readTimeout > 0) {
            setReadTimeout(config.readTimeout);
        }
        if (config.writeTimeout > 0) {
            setWriteTimeout(config.writeTimeout);
        }
        return pending();
    }

    /**
     * The same time for connecting, reading and writing.
     */
    public ApiClient timeout(long millis) {
        setConnectTimeout(millis);
        setReadTimeout(millis);
        return setWriteTimeout(millis);
    }

    /**
     * Sends the requests through client instead of one built from the settings.
     */
    public ApiClient client(OkHttpClient client) {
        this.client = client;
        return pending();
    }

    // ---------------------------------------------------------------- services

    /**
     * The base url, with its scheme and host replaced by {@link #hostOverride} when that is set.
     */
    public String getBaseUrl() {
        String url = baseUrl;
        if (url == null) {
            throw new IllegalStateException("ApiClient has no base url");
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        String override = hostOverride;
        if (override != null) {
            int start = url.indexOf("://");
            int pathStart = start < 0 ? -1 : url.indexOf('/', start + 3);
            String path = pathStart < 0 ? "/" : url.substring(pathStart);
            url = (override.endsWith("/") ? override.substring(0, override.length() - 1) : override) + path;
        }
        return url;
    }

    public Retrofit retrofit() {
        if (PENDING.get() == this) {
            PENDING.remove();
        }
        return builder.buildWithClient(client, getBaseUrl());
    }

    /**
     * The Retrofit service of the interface; ends the chain.
     */
    public <T> T create(Class<T> service) {
        return retrofit().create(service);
    }

    public <T> T service(Class<T> service) {
        return create(service);
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    public <T> T getService(Class<T> service) {
        return create(service);
    }

    public <T> T a(Class<T> service) {
        return create(service);
    }
}
