/*
 * Opens a live room when the web page asks for one. handle passes the JSON payload to
 * openLiveRoom, which parses it into RkParams, adds the current account's puid and fid, signs the
 * fields with MD5 and calls enterLiveRoom, then observes the result on the host activity. A
 * successful response goes to parseLiveResponse, which either opens the room through
 * dispatchLiveRoom or shows the server's msg as a toast or as a dialog that links to a page. The
 * requesting field blocks overlapping requests until the current one settles.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.Rk46LiveParams;
import com.elnoren.mobile.rklive.RkParams;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.course.LiveLauncher;
import app.imaging.GsonProvider;
import app.util2.Md5Utils;
import app.util2.ToastUtils2;
import app.net.ApiClient;
import app.net.Resource2;
import d.g.w.e1.liveapi.LiveApi;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 课堂
 *
 * @JsApiDes 验证进入直播间
 */

@Protocol(name = "CLIENT_OPEN_CLASSICAL_COURSE")
public class ClassicalCourseProtocol extends BaseProtocol {


    private Activity activity;

    /**
     * Busy flag. It is released when parsing fails, or when the observed resource reports success
     * or error. Any other resource state leaves it set.
     */
    private boolean requesting;

    public ClassicalCourseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    /**
     * @param data RkParams
     *             "courseId"	String 课程id
     *             "chapterId" String 章节id
     *             "roomId" String 直播间id
     *             "playType" int 播放类型
     *             "liveId" String 直播id
     * @JSbridge CLIENT_OPEN_CLASSICAL_COURSE
     */
    private void openLiveRoom(String data) {
        // Fast repeats are dropped before the busy flag is touched, so these calls never need to
        // release it.
        if (CommonUtils.isFastClick(2000)) return;
        if (requesting) return;
        requesting = true;
        RkParams params = GsonProvider.get().fromJson(data, RkParams.class);
        // No observer will run on this path, so the flag has to be released here or every later
        // call would be ignored.
        if (params == null) {
            requesting = false;
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String fid = AccountManager.getInstance().getAccount().getFid();
        // With playType 0, the chapter id and live id become empty strings in both the signature
        // and the request.
        String chapterId = params.getPlayType() == 0 ? "" : params.getChapterId();
        String liveId = params.getPlayType() == 0 ? "" : params.getLiveId();
        // Local time to the hour. The same string is both signed and sent.
        String time = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        String version = "v2";
        // The string holds key=value pairs in alphabetical key order, joined by &, with a fixed
        // suffix after version. Each of these values is also passed to enterLiveRoom, so a field
        // changed in one place must be changed in both.
        String signStr = "chapterId=" + chapterId + "&courseId=" + params.getCourseId() + "&fid=" + fid + "&liveId="
                + liveId + "&playType=" + params.getPlayType() + "&puid=" + puid + "&roomId=" + params.getRoomId() +
                "&time=" + time + "&version=" + version + "[YOUR_SIGN_SALT]";
        String sign = Md5Utils.md5(signStr);

        // The cast throws unless the host activity implements LifecycleOwner.
        ApiClient.withBaseUrl("https://api.example/")
                .create(LiveApi.class)
                .enterLiveRoom(params.getCourseId(), chapterId, params.getRoomId(), puid, fid, liveId, time, version, params.getPlayType(), sign)
                .observe((LifecycleOwner) activity, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccess()) {
                            requesting = false;
                            parseLiveResponse(params, resource.data);
                        } else if (resource.isError()) {
                            requesting = false;
                            finishRequest();
                        }
                    }
                });

    }

    @Override
    public void handle(String data) {
        openLiveRoom(data);
    }

    private void finishRequest() {

    }

    /**
     * Empty input, empty data, an unparsable payload and JSON errors all end with no feedback
     * beyond a printed stack trace. A missing status counts as failure. On failure, empty data
     * shows msg as a toast, and any other data is used as the URL of a link dialog.
     */
    private void parseLiveResponse(RkParams params, String response) {
        if (TextUtils.isEmpty(response)) return;

        String data;
        JSONObject responseObj;

        try {
            responseObj = new JSONObject(response);

            if (responseObj.optBoolean("status")) {
                data = responseObj.optString("data");
                if (TextUtils.isEmpty(data)) return;
                Rk46LiveParams info = GsonProvider.get().fromJson(data, Rk46LiveParams.class);
                if (info == null) return;
                dispatchLiveRoom(params, info);
            } else {
                String msg = responseObj.optString("msg");
                data = responseObj.optString("data");
                if (TextUtils.isEmpty(data)) {
                    ToastUtils2.show(activity, msg);
                } else {
                    showLinkDialog(msg, data);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only playType 0 and 1 launch anything. Any other value ends silently after a successful
     * response.
     */
    private void dispatchLiveRoom(RkParams params, Rk46LiveParams liveParams) {
        switch (params.getPlayType()) {
            case 0:
                LiveLauncher.openCourseRoom(activity, params, liveParams);
                break;
            case 1:
                LiveLauncher.openChapterLive(activity, params, liveParams);
                break;
        }
    }

    /**
     * The dialog is not cancelable. Cancel only dismisses it. Confirm also opens url in
     * WebAppViewerActivity with the client tool type and toolbar type set to 0.
     */
    private void showLinkDialog(String msg, String url) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setTitleResource(R.string.comment_reminder);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.pcenter_contents_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.pcenter_contents_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                params.setUseClientTool(0);
                params.setToolbarType(0);
                Intent intent = new Intent(activity, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }
}
