package netcall;

import okhttp3.Request;

/**
 * One finished call: the request that was sent and the answer it got.
 */
public class CallResult {

    private Request request;
    private CallResponse response;

    public CallResult(Request request, CallResponse response) {
        this.request = request;
        this.response = response;
    }

    public Request getRequest() {
        return request;
    }

    public CallResponse getResponse() {
        return response;
    }
}
