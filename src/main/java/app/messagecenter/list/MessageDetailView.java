package app.messagecenter.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.gartetor.to.TMsg;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.async.AsyncCallback;
import app.shared.task.JsonTask;

/**
 * Shows one message of the message center in a dialog over its screen: the body is loaded from
 * the server by the message id (the profile's own body is used when the server has none), and
 * when the dialog is closed, or the message can't be shown, the callback is told.
 */
public class MessageDetailView {

    /**
     * Told when the detail is closed: onShowList for the message list, onClose for a screen that
     * only shows this message. A caller overrides only the step it needs.
     */
    public static abstract class LoaderCallback {

        public void onShowList() {
        }

        public void onClose() {
        }
    }

    public Activity activity;
    public LoaderCallback callback;
    public AlertDialog dialog;

    public MessageDetailView(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(LoaderCallback callback) {
        this.callback = callback;
    }

    public void setLoaderCallback(LoaderCallback callback) {
        setCallback(callback);
    }

    public void showMessage(MessageProfile profile) {
        showDetail(profile);
    }

    /**
     * Loads the body of profile and shows it; a null profile or one without id is closed at once.
     */
    public void showDetail(final MessageProfile profile) {
        if (profile == null || TextUtils.isEmpty(profile.getId())) {
            close();
            return;
        }
        String url = ApiUrls.getMessageUrl(profile.getId());
        new JsonTask<JSONObject>(activity, url, JSONObject.class, new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                JSONObject message = null;
                if (result != null) {
                    TMsg<JSONObject> msg = (TMsg<JSONObject>) result;
                    if (msg.getResult() == 1) {
                        message = msg.getMsg();
                    }
                }
                String title = profile.getTitle();
                String body = profile.getBody();
                if (message != null) {
                    title = message.optString("title", title);
                    body = message.optString("body", body);
                }
                if (TextUtils.isEmpty(body)) {
                    Toast.makeText(activity, R.string.message_detail_load_failed, Toast.LENGTH_SHORT).show();
                    close();
                    return;
                }
                showDialog(title, body);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showDialog(String title, String body) {
        // The screen may have been closed while the body was loading.
        if (activity.isFinishing()) {
            close();
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(Html.fromHtml(body))
                .setPositiveButton(R.string.message_detail_close, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                close();
            }
        });
        dialog.show();
    }

    public void close() {
        if (callback != null) {
            callback.onShowList();
            callback.onClose();
        }
    }
}
