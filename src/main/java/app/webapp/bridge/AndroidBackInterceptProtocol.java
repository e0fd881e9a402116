/*
 * Lets the page take over the back button. The JSON argument's intercept flag either installs a
 * callback on the hosting activity or clears the current one. Once installed, each call to the
 * callback sends the data string to the page under this protocol's name and returns true. Nothing
 * changes if the activity does not implement BackInterceptor.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import d.g.w.filepicker.bridge.BackInterceptCallback;
import d.g.w.filepicker.bridge.BackInterceptor;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 拦截返回按钮
 */
@Protocol(name = "CLIENT_ANDROID_BACK_INTERCEPT")
public class AndroidBackInterceptProtocol extends BaseProtocol {
    public AndroidBackInterceptProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String executor) {
        try {
            if (StringUtils2.isEmpty(executor)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(executor);
            // optBoolean yields false when the key is missing, so an argument without intercept
            // clears any earlier callback.
            boolean isIntercept = jsonObject.optBoolean("intercept");
            // The data string is captured once here and replayed unchanged on every intercepted
            // back press until the callback is replaced.
            final String callbackData = jsonObject.optString("data");
            if (getActivity() instanceof BackInterceptor) {
                BackInterceptor backInterceptor = (BackInterceptor) getActivity();
                if (isIntercept) {
                    backInterceptor.setCallback(new BackInterceptCallback() {
                        @Override
                        public boolean intercept() {
                            callback(getProtocolName(), callbackData);
                            return true;
                        }
                    });
                } else {
                    backInterceptor.setCallback(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
