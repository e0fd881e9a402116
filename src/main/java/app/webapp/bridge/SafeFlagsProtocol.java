/*
 * Lets the web page turn FLAG_SECURE on or off for the host window, which blocks screenshots and
 * screen capture of its content. onInvoke reads changeSafeFlag: 0 or a missing key clears the
 * flag, 1 adds it, and any other value leaves it unchanged. destory clears the flag before the
 * base cleanup so it does not outlive the protocol.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SAFE_FLAGS")
public class SafeFlagsProtocol extends BaseProtocol {

    public SafeFlagsProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void addSecureFlag() {
        if (ownerActivity != null && ownerActivity.getWindow() != null) {
            ownerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void clearSecureFlag() {
        if (ownerActivity != null && ownerActivity.getWindow() != null) {
            ownerActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onInvoke(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int changeSafeFlag = jsonObject.optInt("changeSafeFlag", 0);
            if (changeSafeFlag == 0)
                clearSecureFlag();
            else if (changeSafeFlag == 1)
                addSecureFlag();
        } catch (Exception e) {
            // Invalid JSON leaves the window flag as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        clearSecureFlag();
        super.destory();
    }
}
