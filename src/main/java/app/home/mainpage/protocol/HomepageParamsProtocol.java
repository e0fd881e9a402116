/*
 * Handles the CLIENT_HOMEPAGE_PARAMS message from web content by reading its status field and
 * expanding or collapsing the hosting HomeMicroAppActivity.
 */
package app.home.mainpage.protocol;

import android.app.Activity;

import com.elnoren.mobile.study.home.mainpage.ui.HomeMicroAppActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用作跳转首页的app传递的参数处理
 */
@Protocol(name = "CLIENT_HOMEPAGE_PARAMS")
public class HomepageParamsProtocol extends BaseProtocol {


    public HomepageParamsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleParams(String jsonParams) {
        // Null or empty params are ignored, and malformed JSON is printed and dropped, so in both
        // cases no state changes.
        if (StringUtils2.isNotEmpty(jsonParams)) {
            try {
                JSONObject jo = new JSONObject(jsonParams);
                // A missing status reads as 0, so {} collapses the activity. Only exactly 1
                // expands it; status 2, for example, also collapses. The type and isFinishing
                // checks skip hosts that cannot take the call.
                final int status = jo.optInt("status", 0);
                if (activity instanceof HomeMicroAppActivity) {
                    if (!activity.isFinishing()) {
                        ((HomeMicroAppActivity) activity).setExpanded(status == 1);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
