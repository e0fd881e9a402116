package app.net.request;

import java.util.ArrayList;
import java.util.List;

/**
 * A request setting shared by the calls it is attached to: the response interceptors that see
 * each result.
 */
public class BaseRequest {

    public List<ResponseInterceptor> interceptors = new ArrayList<>();

    public BaseRequest() {
    }

    /**
     * Copies the interceptors of an existing request.
     */
    public BaseRequest(BaseRequest backupRequest) {
        if (backupRequest != null) {
            interceptors.addAll(backupRequest.interceptors);
        }
    }

    public void addInterceptor(ResponseInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public List<ResponseInterceptor> getInterceptors() {
        return interceptors;
    }
}
