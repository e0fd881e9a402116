/*
 * Opens the recent-records screen when the web page sends CLIENT_OPEN_RECENT_USE, passing along
 * the page's showCommonUsed flag.
 */
package app.webapp.protocol2;

import android.app.Activity;

import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开最近使用
 */
@Protocol(name = "CLIENT_OPEN_RECENT_USE")
public class OpenRecentUseProtocol extends BaseProtocol {
    /**
     * The same activity handed to the constructor, kept as the context for starting
     * RecentRecordActivity.
     */
    public Activity hostActivity;

    public OpenRecentUseProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
        hostActivity = context;
    }

    /**
     * 跳转最近使用页面
     */
    @Override
    public void invoke(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-numeric showCommonUsed yields 0. JSON that fails to parse opens
            // nothing, because the exception is only printed.
            int showCommonUsed = jsonObject.optInt("showCommonUsed");
            showRecentRecord(showCommonUsed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showRecentRecord(int showCommonUsed) {
        RecentRecordActivity.start(hostActivity, showCommonUsed);
    }
}
