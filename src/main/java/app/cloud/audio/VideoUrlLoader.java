/*
 * Resolves a playable URL for an attachment video off the main thread. load runs resolvePlayUrl on
 * the TaskExecutor and observes the Result with the given lifecycle owner and callback.
 * resolvePlayUrl starts from a failure Result and fetches either the media URL by objectId or,
 * after obtaining a user token, the media info by resid and objectId2. The parse methods then set
 * status 1 with the URL as data, or leave status 0 with a message.
 */
package app.cloud.audio;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.http.HttpHelper;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;

public class VideoUrlLoader {
    public AttVideo video;
    public Context ctx;

    public VideoUrlLoader(Context ctx, AttVideo video) {
        this.video = video;
        this.ctx = ctx;
    }

    public void load(LifecycleOwner lc, TaskCallback<Result> cb) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Result>() {
            @Override
            public Result doInBackground() {
                return resolvePlayUrl();
            }
        }).observe(lc, cb);
    }

    public Result resolvePlayUrl() {
        Result result = new Result();
        // Status 0 with a retry-later message is the default answer; every early return below
        // hands it back unchanged.
        result.setStatus(0);
        result.setMessage("暂时无法播放，请稍后再试\u2026.");

        try {
            if (video == null) {
                return result;
            }
            String url;
            String resid = video.getResid();
            // The objectId path runs only when both resid and objectId2 are empty; if either is
            // set the token path runs, passing resid even when it is empty.
            if (StringUtils3.isEmpty(resid) && StringUtils3.isEmpty(video.getObjectId2())) {
                if (!StringUtils3.isEmpty(video.getObjectId())) {

                    url = ApiUrls.getMediaUrl(video.getObjectId());
                    String response = HttpUtils2.getString(url);

                    result.setRawData(response);
                    parseRawData(result);
                } else {
                    result.setStatus(0);
                    result.setMessage("暂时无法播放，请稍后再试\u2026.");
                }
            } else {

                String tokenUrl = ApiUrls.userValidTokenUrl();
                String msg = HttpHelper.getText(tokenUrl);

                // An empty token reply, a false result or an empty _token each ends with the
                // default failure.
                if (StringUtils3.isEmpty(msg)) {
                    return result;
                }
                JSONObject jsonObject = new JSONObject(msg);

                boolean status = jsonObject.optBoolean("result");
                if (!status) {
                    return result;
                }
                String _token = jsonObject.optString("_token");
                if (StringUtils3.isEmpty(_token)) {
                    return result;
                }
                url = ApiUrls.mediaInfoUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), resid,
                        video.getObjectId2(), _token);

                String response = HttpHelper.getText(url);
                result = parseUrlResponse(result, response);
            }
        } catch (Exception e) {
            // Any exception from HTTP, JSON or a missing account is printed, and the Result is
            // returned in whatever state it had reached.
            e.printStackTrace();
        }


        return result;
    }

    private void parseRawData(Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());

            int status = jsonObject.optInt("result");

            // With result 1, a non-empty msg is itself the play URL, so data becomes msg and
            // status 1; otherwise only the message changes and status stays 0.
            if (status == 1) {
                String msg = jsonObject.optString("msg");
                // 直接播放
                if (!StringUtils3.isEmpty(msg)) {
                    result.setData(msg);
                    result.setStatus(1);
                } else {
                    result.setMessage("暂时无法播放，请稍后再试!");
                }
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                // A result other than 1 shows the server's errorMsg, or the fixed retry text when
                // it is empty.
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "暂时无法播放，请稍后再试!";
                }
                result.setMessage(errorMsg);
            }
        } catch (Exception e) {

            e.printStackTrace();
            result.setMessage("暂时无法播放，请稍后再试!");
        }
    }

    private Result parseUrlResponse(Result result, String msg) throws JSONException {
        JSONObject jsonObject = new JSONObject(msg);

        boolean status = jsonObject.optBoolean("result");

        // hd is preferred over sd: with hd empty and sd set, data is sd and status 1; with both
        // empty, status is 0 and the default message stays.
        if (status) {
            JSONObject dataObject = jsonObject.optJSONObject("data");

            String hd = dataObject.optString("hd");
            if (StringUtils3.isEmpty(hd)) {
                String sd = dataObject.optString("sd");
                if (StringUtils3.isEmpty(sd)) {
                    result.setStatus(0);
                } else {
                    result.setStatus(1);
                    result.setData(sd);
                }
            } else {
                result.setStatus(1);
                result.setData(hd);
            }
        } else {
            // On a false result the server's msg replaces the message, and becomes an empty string
            // when msg is absent.
            result.setMessage(jsonObject.optString("msg"));
        }

        return result;
    }
}
