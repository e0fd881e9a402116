package app.net.request;

import java.io.IOException;

import netcall.CallResponse;
import netcall.CallResult;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request that is added to an OkHttp client as an interceptor: each answer is handed, with its
 * body text, to the request's response interceptors, and then passed on unchanged.
 */
public class InterceptableRequest extends BaseRequest implements Interceptor {

    /**
     * At most this much of a body is read for the interceptors; the body itself stays unread.
     */
    public static final long MAX_PEEK_BYTES = 1024 * 1024;

    public InterceptableRequest() {
    }

    public InterceptableRequest(BaseRequest backupRequest) {
        super(backupRequest);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!interceptors.isEmpty()) {
            String body = response.body() == null ? "" : response.peekBody(MAX_PEEK_BYTES).string();
            CallResult result = new CallResult(request, new CallResponse(response.code(), body));
            for (ResponseInterceptor interceptor : interceptors) {
                interceptor.onResult(result);
            }
        }
        return response;
    }
}
