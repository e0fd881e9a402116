/*
 * Inspects a JSON response for a verification error and, when one is present, shows a verification
 * screen on the main thread. Construction registers the listener with VerificationHelper under the
 * lifecycle owner, and handleResponse removes it again when the response has no error. A response
 * with version 2 or more and a verify_path opens a web page through launchWebVerify; the rest go
 * to the code screen or a toast. The static launch helpers can also be called alone with an
 * Activity, Fragment or Context.
 */
package app.verify;

import android.app.Activity;
import android.app.Fragment;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.study.course.VerificationHelper;
import com.elnoren.mobile.study.course.VerifyWebActivity;
import com.elnoren.mobile.webapp.WebViewerParams;

import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import org.json.JSONObject;

public class VerifyDispatcher {

    /**
     * Request code passed to startActivityForResult when the code screen is started from an
     * Activity.
     */
    public static final int REQUEST_CODE_VERIFY = 0x1111;
    public Context appContext;
    public LifecycleOwner owner;
    public VerifyListener listener;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public VerifyDispatcher(Context appContext, LifecycleOwner owner, VerifyListener listener) {
        this.appContext = appContext.getApplicationContext();
        this.owner = owner;
        this.listener = listener;
        // With no listener nothing is registered, and handleResponse later skips the removal too.
        if (this.listener != null) {
            VerificationHelper.getInstance().addListener(this.owner, this.listener);
        }
    }

    /**
     * Returns true only when the response carries a non-empty error field. Otherwise the listener
     * registered in the constructor is removed, so it stays registered only after a response that
     * carried an error.
     */
    public boolean handleResponse(String response) {
        if (!parseVerifyResponse(response)) {
            if (listener != null) {
                VerificationHelper.getInstance().removeListener(listener);
            }
            return false;
        }
        return true;
    }

    /**
     * handled becomes true once the error field is non-empty, and it stays true even if showing a
     * screen then throws; JSON that cannot be parsed gives false. Example:
     * {"error":"e","version":2,"verify_path":"/v"} opens the page for /v, while version 1 or an
     * empty verify_path goes to showVerifyCodeDialog.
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
            // A missing or non-numeric version counts as 0, which takes the code-screen path.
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
                // Without an image path no screen is started, and the description is only shown as
                // a toast.
                if (StringUtils3.isEmpty(verifyImagePath)) {
                    ToastUtils2.show(getContext3(VerifyDispatcher.this), description);
                } else {
                    // The stored context is the application context, so the else branch runs
                    // unless it is an Activity. That branch needs FLAG_ACTIVITY_NEW_TASK because
                    // the start does not come from an Activity.
                    if (getContext3(VerifyDispatcher.this) instanceof Activity) {
                        ((Activity) getContext3(VerifyDispatcher.this)).startActivityForResult(intent, REQUEST_CODE_VERIFY);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext3(VerifyDispatcher.this).startActivity(intent);
                    }
                }
            }
        });
    }

    private void openVerifyPage(final String verifyUrl) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The helper's enabled flag is checked and set on the main thread before
                // launching, so later responses open no further page until the flag is cleared.
                if (VerificationHelper.getInstance().isEnabled()) return;
                VerificationHelper.getInstance().setEnabled(true);
                showWebVerify(getContext3(VerifyDispatcher.this), "", verifyUrl);
            }
        });
    }

    /**
     * Runs its work through TaskRunner and resolves target by type. A target of any other type, or
     * a fragment that has no context yet, starts nothing.
     */
    public static void launchWebVerify(final Object target, final String title, final String url) {
        TaskRunner.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                Context context = null;
                Activity activity = null;

                android.support.v4.app.Fragment v4Fragment = null;
                Fragment fragment = null;
                // Activity is tested before the plain Context case because an Activity is also a
                // Context, and it would otherwise be started with FLAG_ACTIVITY_NEW_TASK.
                if (target instanceof Activity) {
                    context = (Activity) target;
                    activity = (Activity) target;
                } else if (target instanceof android.support.v4.app.Fragment) {
                    context = ((android.support.v4.app.Fragment) target).getContext();
                    v4Fragment = (android.support.v4.app.Fragment) target;
                } else if (target instanceof Fragment) {
                    context = ((Fragment) target).getActivity();
                    fragment = (Fragment) target;
                } else if (target instanceof Context) {
                    context = (Context) target;
                }
                if (context != null) {
                    Intent intent = new Intent(context, VerifyWebActivity.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setUseClientTool(1);
                    params.setToolbarType(2);
                    params.setTitle(title);
                    params.setUrl(url);
                    intent.putExtra("webViewerParams", params);
                    if (activity != null) {
                        activity.startActivity(intent);
                    } else if (v4Fragment != null) {
                        v4Fragment.startActivity(intent);
                    } else if (fragment != null) {
                        fragment.startActivity(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    public static void showWebVerify(Object target, String title, String url) {
        launchWebVerify(target, title, url);
    }

    public static Context getContext3(VerifyDispatcher _this) {
        return _this.appContext;
    }
}
