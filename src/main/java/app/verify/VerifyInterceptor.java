/*
 * Watches each call's response body for a verification error and shows the matching verification
 * screen, the same way VerifyDispatcher does but as a ResponseInterceptor attached to a request.
 * The listener is registered with VerificationHelper when the interceptor is built, and onResult
 * removes it when the body has no error. Web verification goes straight to WebLauncher, without
 * checking the helper's enabled flag.
 */
package app.verify;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.study.course.VerificationHelper;

import app.net.request.ResponseInterceptor;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.web.WebLauncher;
import netcall.CallResult;

import org.json.JSONObject;

public class VerifyInterceptor extends ResponseInterceptor {

    public static final int REQUEST_CODE_VERIFY = 0x1111;
    public Context appContext;
    public LifecycleOwner owner;
    public VerifyListener listener;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public VerifyInterceptor(Context appContext, LifecycleOwner owner, VerifyListener listener) {
        this.appContext = appContext.getApplicationContext();
        this.owner = owner;
        this.listener = listener;
        VerificationHelper.getInstance().addListener(this.owner, this.listener);
    }

    @Override
    public void onResult(CallResult request) {
        // The body is parsed afresh for every result. A body that is not JSON counts as having no
        // error, so the listener is removed.
        if (!parseVerifyResponse(request.getResponse().getBodyString())) {
            VerificationHelper.getInstance().removeListener(listener);
        }
    }

    /**
     * Returns true once a non-empty error field is found, even if showing the screen throws
     * afterwards. Version 2 or more with a non-empty verify_path opens the web page; anything
     * else, including a missing version read as 0, shows the code screen or a toast.
     */
    private boolean parseVerifyResponse(String response) {
        boolean handled = false;
        String unlockFormPath;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (StringUtils3.isEmpty(jsonObject.optString("error"))) {
                return false;
            }
            handled = true;
            String description = jsonObject.optString("error_description");
            unlockFormPath = jsonObject.optString("unlock_form_path");
            String unlockFormUcodename = jsonObject.optString("unlock_form_ucodename");
            String verifyImagePath = jsonObject.optString("verify_png_path");
            int version = jsonObject.optInt("version", 0);
            if (version >= 2) {
                String verify_path = jsonObject.optString("verify_path");
                if (!StringUtils3.isEmpty(verify_path)) {
                    openVerifyPage(verify_path);
                } else {
                    showVerifyCodeDialog(description, unlockFormPath, unlockFormUcodename, verifyImagePath);
                }
            }else{
                showVerifyCodeDialog(description, unlockFormPath, unlockFormUcodename, verifyImagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

    private void showVerifyCodeDialog(final String description, final String unlockFormPath, final String unlockFormUcodename, final String verifyImagePath) {
        final Intent intent = new Intent(appContext, VerifyCodeActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("path", unlockFormPath);
        intent.putExtra("imgUrl", verifyImagePath);
        intent.putExtra("name", unlockFormUcodename);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty verify_png_path leads only to a toast with the description; otherwise
                // VerifyCodeActivity is started with the four extras.
                if (StringUtils3.isEmpty(verifyImagePath)) {
                    ToastUtils2.show(getContext(VerifyInterceptor.this), description);
                } else {
                    // appContext holds the application context, so the else branch with
                    // FLAG_ACTIVITY_NEW_TASK is taken unless that context is an Activity.
                    if (getContext(VerifyInterceptor.this) instanceof Activity) {
                        ((Activity) getContext(VerifyInterceptor.this)).startActivityForResult(intent, REQUEST_CODE_VERIFY);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext(VerifyInterceptor.this).startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Posted to the main thread; each call launches a page with an empty title.
     */
    private void openVerifyPage(final String verifyUrl) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebLauncher.launch(getContext(VerifyInterceptor.this), "", verifyUrl);
            }
        });
    }

    public static Context getContext(VerifyInterceptor _this) {
        return _this.appContext;
    }
}
