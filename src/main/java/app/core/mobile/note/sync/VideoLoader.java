package app.core.mobile.note.sync;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.study.account.AccountManager;

import app.api.ApiUrls;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.http.HttpHelper;

import org.json.JSONObject;

/**
 * Asks the server for the play address of an uploaded video: first a token, then the address
 * ("hd", else "sd"). The callback gets the address, or is asked whether to retry while the video
 * is not ready yet, or hears that there is nothing to play.
 */
public class VideoLoader {

    public interface LoadCallback {
        /**
         * The address to play info from.
         */
        boolean onUrlReady(String path, AttVideo info);

        /**
         * The server has no address yet; true when the callback will ask again.
         */
        boolean onRetry(AttVideo info);

        /**
         * No address can be had for info.
         */
        boolean onNotHandled(AttVideo info);
    }

    public Context context;
    public LoadCallback callback;

    public VideoLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(LoadCallback callback) {
        this.callback = callback;
    }

    public void load(final AttVideo info) {
        if (info == null || TextUtils.isEmpty(info.getResid())) {
            if (callback != null) {
                callback.onNotHandled(info);
            }
            return;
        }
        TaskExecutor.getInstance().submit(new BackgroundTask<JSONObject>() {
            @Override
            public JSONObject doInBackground() throws Exception {
                JSONObject token = new JSONObject(HttpHelper.get(ApiUrls.userValidTokenUrl()));
                if (!token.optBoolean("result")) {
                    return token;
                }
                String url = ApiUrls.videoPlayUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        info.getResid(), info.getObjectId2(), token.optString("_token"));
                return new JSONObject(HttpHelper.get(url));
            }
        }).addCallback(new TaskCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject response) {
                if (callback == null) {
                    return;
                }
                JSONObject data = response == null ? null : response.optJSONObject("data");
                String path = data == null ? null : data.optString("hd");
                if (TextUtils.isEmpty(path) && data != null) {
                    path = data.optString("sd");
                }
                if (response != null && response.optBoolean("result") && !TextUtils.isEmpty(path)) {
                    callback.onUrlReady(path, info);
                } else {
                    // the video may still be transcoding
                    callback.onRetry(info);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onNotHandled(info);
                }
            }
        });
    }
}
