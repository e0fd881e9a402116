package app.http.callback;

import app.http.model.HttpProgress;
import app.http.model.HttpResult;

/**
 * Told the result of a request, and of the upload progress while its body is sent.
 */
public interface ResponseCallback {

    void onResult(HttpResult result);

    void onProgress(HttpProgress progress);
}
