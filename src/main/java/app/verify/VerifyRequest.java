/*
 * Request that adds a VerifyInterceptor in its listener-taking constructors, so each result is
 * checked for a verification error.
 */
package app.verify;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.net.request.BaseRequest;
import app.net.request.InterceptableRequest;

public class VerifyRequest extends InterceptableRequest {

    public VerifyRequest(AppCompatActivity activity, VerifyListener listener) {
        this(activity, activity, listener);
    }

    public VerifyRequest(Fragment fragment, VerifyListener listener) {
        this(fragment.getContext(), fragment, listener);
    }

    public VerifyRequest(Context context, LifecycleOwner owner, VerifyListener listener) {
        addInterceptor(new VerifyInterceptor(context.getApplicationContext(), owner, listener));
    }

    /**
     * Takes no listener and adds no interceptor here; its behaviour comes from the super
     * constructor given backupRequest.
     */
    public VerifyRequest(BaseRequest backupRequest) {
        super(backupRequest);
    }
}
