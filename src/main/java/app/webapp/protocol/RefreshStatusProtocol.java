/*
 * Reads "status" from the JSON and, only when it equals 1, asks the WebViewerUtil instance to
 * update its fragments with that value. Other values do nothing, and malformed JSON is caught and
 * printed.
 */
package app.webapp.protocol;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_REFRESH_STATUS")
public class RefreshStatusProtocol extends BaseProtocol {

    public RefreshStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            // The value passed on below is always 1, because of the check that follows.
            int mainTab = jsonObject.optInt("status");
            if (mainTab == 1) {
                WebViewerUtil.getInstance().updateFragments(mainTab);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
