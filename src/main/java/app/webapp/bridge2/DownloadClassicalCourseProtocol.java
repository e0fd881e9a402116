/*
 * Opens course download screens when the web page asks for them. handleData ignores empty input
 * and passes the JSON to handleDownload, which reads a course id, a type and an optional share
 * value. Type 0 opens the selectable download list for that course and passes the share value
 * along. Type 1 opens the offline download list with no extras. Other types do nothing, and JSON
 * errors are logged under the rk tag.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.rklive.RkOffLineDownloadActivity;
import com.elnoren.mobile.rklive.RkSelectDownloadActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.permission.request.PermissionRequester;

/**
 * 经典课程下载协议
 */
@Protocol(name = "CLIENT_DOWNLOAD_CLASSICAL_COURSE")
public class DownloadClassicalCourseProtocol extends BaseProtocol {
    public Activity activity;
    /**
     * Built in the constructor from the activity cast to FragmentActivity, so a host of another
     * kind fails construction with ClassCastException.
     */
    public PermissionRequester permissionRequester;

    public DownloadClassicalCourseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
        permissionRequester = new PermissionRequester((FragmentActivity) this.activity);
    }

    @Override
    public void handleData(final String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        handleDownload(data);
    }

    private void handleDownload(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            //课程id
            int courseId = jsonObject.optInt("courseId");
            //type==0  可选择下载列表
            //type==1  打开离线列表  RkOffLineDownloadActivity
            int type = jsonObject.optInt("type");
            // Stays empty unless the request carries a share key.
            String sTempKey = "";
            if (jsonObject.has("share")) {
                sTempKey = jsonObject.getString("share");
            }

            //0- 下载部分类和列表
            if (type == 0) {
                Intent intent = new Intent(activity, RkSelectDownloadActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("share", sTempKey);
                activity.startActivity(intent);
            } else if (type == 1) {
                //离线下载列表
                Intent intent = new Intent(activity, RkOffLineDownloadActivity.class);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            Logger2.error("rk", Log.getStackTraceString(e));
        }
    }


}
