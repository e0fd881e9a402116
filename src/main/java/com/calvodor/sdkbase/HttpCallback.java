package com.calvodor.sdkbase;

/**
 * Callback of a Request. Both methods are called on the thread that runs the request, not on
 * the main thread.
 */
public interface HttpCallback {

    void onThreadProgress(Progress progress);

    void onThreadResponse(Result result);
}
