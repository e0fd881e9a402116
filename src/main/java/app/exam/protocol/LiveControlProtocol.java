/*
 * Ends the exam live session when the page asks. The JSON request is parsed into
 * LiveControlParams. Only a funConfig whose closeLive is 1 has any effect: it stops capture, ends
 * the live session and clears the manager's listener, in that order.
 */
package app.exam.protocol;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.exam.bean.LiveControlParams;
import com.elnoren.mobile.exam.bean.LiveFunConfig;
import com.elnoren.mobile.exam.live.ExamLiveManager;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.json.GsonFactory;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_EXAM_LIVE_CONTROL")
public class LiveControlProtocol extends BaseProtocol {
    public LiveControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleRequest(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        LiveControlParams controlParams = GsonFactory.fromJson(params, LiveControlParams.class);
        // A null parse result, like empty input, returns without any action.
        if (controlParams == null) {
            return;
        }
        LiveFunConfig config = controlParams.getFunConfig();
        // A request without funConfig, or with any closeLive value other than 1, changes nothing.
        if (config != null) {
            if (config.getCloseLive() == 1) {
                // 关闭直播
                ExamLiveManager.getInstance().stopCapture();
                ExamLiveManager.getInstance().endLive();
                ExamLiveManager.getInstance().setListener(null);
            }
        }
    }

    @Override
    public void destory() {
        super.destory();
    }
}
