package app.client.mobile.webapp.protocol.special;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.core.course.SyncManager;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取悬浮圆球状态：status 1 正在显示（url 为圆球打开的页面），0 未显示
 */
@Protocol(name = "CLIENT_OPEN_GET_FLOATSTATE")
public class GetFloatStateProtocol extends BaseProtocol {

    public GetFloatStateProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        SyncManager manager = SyncManager.getInstance();
        boolean showing = manager.ballView != null;
        try {
            JSONObject result = new JSONObject();
            result.put("status", showing ? 1 : 0);
            if (showing) {
                result.put("url", manager.url);
            }
            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
