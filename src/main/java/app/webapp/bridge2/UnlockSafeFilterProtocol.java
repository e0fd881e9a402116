/*
 * Ends a safety verification screen once the web page reports success. A request whose JSON status
 * is 1 makes VerificationHelper notify and clear, and then finishes the hosting activity. Empty
 * input, other status values and parse errors leave the screen open.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.study.course.VerificationHelper;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 安全拦截
 */
@Protocol(name = "CLIENT_UNLOCK_SAFE_FILTER")
public class UnlockSafeFilterProtocol extends BaseProtocol {


    public UnlockSafeFilterProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleData(String data) {
        checkAndHandle(data);
    }

    @Override
    public void destory() {
        super.destory();
    }

    private void checkAndHandle(String data) {
        if (StringUtils3.isEmpty(data)) return;
        handleStatus(data);
    }


    private void handleStatus(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing status defaults to 0, so only an explicit 1 unlocks.
            int status = jsonObject.optInt("status", 0);
            if (status==1){
                VerificationHelper.getInstance().notifyAndClear();
                // Finishing comes after the notify-and-clear call, so that call runs while the
                // activity is still open.
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
