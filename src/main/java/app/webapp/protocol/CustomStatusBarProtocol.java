/*
 * Hides or shows the status bar for the web page by toggling FLAG_FULLSCREEN in the activity
 * window's attributes. execute passes the JSON to setStatusBarHidden, where hidden 1 sets the flag
 * and any other value clears it. destory clears the flag again, so the activity leaves full-screen
 * when the protocol is torn down. Each change reads the attributes, edits the flags and writes
 * them back with setAttributes, because editing the returned object alone does not update the
 * window.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义状态栏协议[隐藏和显示状态栏]
 */
@Protocol(name = "CLIENT_CUSTOM_STATUSBAR")
public class CustomStatusBarProtocol extends BaseProtocol {
    public CustomStatusBarProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {

        setStatusBarHidden(json);
    }


    @Override
    public void destory() {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // Clears only the full-screen bit and keeps every other window flag as it was.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(attrs);
    }

    public void setStatusBarHidden(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-numeric hidden reads as 0, which shows the status bar.
            int action = jsonObject.optInt("hidden", 0);

            if (action == 1) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                // Sets only the full-screen bit, leaving the other flags untouched.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);

            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
