/*
 * Turns a response body into a typed result, and can first check it for a verification challenge.
 * parse reads the body once into a string. When verifyEnabled is set, it hands that string to the
 * VerifyDispatcher built at construction, then passes the same string to the subclass's
 * parseContent. Only the constructor that takes verifyEnabled can switch the check on; the others
 * pass false.
 */
package app.verify;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.ResponseBody;

import app.base.lifecycle.AppLifecycleManager;
import app.net.retrofit.ResponseParser;

public abstract class VerifiedResponseParser<T extends Object> extends ResponseParser<T> {

    public boolean verifyEnabled;
    public VerifyDispatcher verifyHandler;

    public VerifiedResponseParser(AppCompatActivity activity, VerifyListener listener) {
        this(activity, activity, listener);
    }

    public VerifiedResponseParser(Fragment fragment, VerifyListener listener) {
        // The fragment must already be attached, because a null getContext() here fails when the
        // main constructor calls getApplicationContext on it.
        this(fragment.getContext(), fragment, listener);
    }

    public VerifiedResponseParser(LifecycleOwner owner, VerifyListener listener) {
        this(AppLifecycleManager.getInstance().getApplication(), owner, listener);
    }

    public VerifiedResponseParser(Context context, LifecycleOwner owner, VerifyListener listener) {
        this(context, owner, listener, false);
    }

    public VerifiedResponseParser(Context context, LifecycleOwner owner, VerifyListener listener, boolean verifyEnabled) {
        this.verifyEnabled = verifyEnabled;
        verifyHandler = new VerifyDispatcher(context.getApplicationContext(), owner, listener);
    }

    @Override
    public T parse(ResponseBody responseBody) throws IOException {
        // The body can be read only once, so the string is kept and shared by the verification
        // check and by parseContent.
        String str = responseBody.string();
        if (verifyEnabled) {
            // A failure in the check is only printed, so parseContent still runs; the boolean from
            // handleResponse is not used here.
            try {
                verifyHandler.handleResponse(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parseContent(str);
    }

    public abstract T parseContent(String str) throws IOException;
}
