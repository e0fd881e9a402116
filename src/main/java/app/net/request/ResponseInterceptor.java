package app.net.request;

import netcall.CallResult;

/**
 * Sees the result of every call of the request it is added to, after the server answered.
 */
public abstract class ResponseInterceptor {

    public abstract void onResult(CallResult result);
}
