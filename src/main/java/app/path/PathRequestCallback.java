package app.path;

import android.app.Activity;

import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.PathResponse;

/**
 * A {@link PathRequestHandler} that hands the requested protocol back with the answer: onResponse
 * on success, onError on failure, both on the main thread.
 */
public abstract class PathRequestCallback extends PathRequestHandler {

    public String protocol;
    public boolean cancelable = true;

    @Override
    public PathRequestCallback setActivity(Activity activity) {
        super.setActivity(activity);
        return this;
    }

    public PathRequestCallback setPathClient(AsynPathRequest pathClient) {
        setPathRequest(pathClient);
        return this;
    }

    public PathRequestCallback setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    public void request(String protocol) {
        this.protocol = protocol;
        super.request(protocol);
    }

    @Override
    public void onSuccess(String pdzUrl, PathResponse response) {
        onResponse(protocol, response);
    }

    @Override
    public void onFailure(int errorCode, Exception ex, PathResponse response) {
        onError(errorCode, ex, response);
    }

    public abstract void onResponse(String protocol, PathResponse response);

    public abstract void onError(int statusCode, Exception err, PathResponse response);
}
