package app.path;

import android.app.Activity;
import android.os.Looper;

import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.PathResponse;

/**
 * Sends a book protocol to the path server and hands the answer to onSuccess or onFailure on the
 * main thread.
 */
public abstract class PathRequestHandler extends android.os.Handler implements AsynPathRequest.Callback {

    public Activity activity;
    public AsynPathRequest pathRequest;
    public boolean showProgress = true;

    public PathRequestHandler() {
        super(Looper.getMainLooper());
    }

    public PathRequestHandler setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PathRequestHandler setPathRequest(AsynPathRequest pathRequest) {
        this.pathRequest = pathRequest;
        return this;
    }

    public PathRequestHandler setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /**
     * Requests the address of the protocol; the answer comes back through the main thread.
     */
    public void request(String protocol) {
        pathRequest.request(protocol, new AsynPathRequest.Callback() {
            @Override
            public void onSuccess(final String pdzUrl, final PathResponse response) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        PathRequestHandler.this.onSuccess(pdzUrl, response);
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode, final Exception ex, final PathResponse response) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        PathRequestHandler.this.onFailure(errorCode, ex, response);
                    }
                });
            }
        });
    }
}
