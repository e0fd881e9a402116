/*
 * Handles the CLIENT_BIND_XUEHAO call from the web page. It parses the JSON argument for bindUrl
 * and ignoreUrl and opens StudentIdBindDialog on the host activity with them.
 */
package app.bridge.contacts;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import account.login.StudentIdBindDialog;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_BIND_XUEHAO")
public class BindXuehaoProtocol extends BaseProtocol {

    public BindXuehaoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * The URLs arrive in ignore-then-bind order but are passed to the dialog in bind-then-ignore
     * order, so keep both orders in step.
     */
    private void bindUrls(String ignoreUrl, String bindUrl) {
        Activity activity = getActivity();
        StudentIdBindDialog.show(activity, bindUrl, ignoreUrl);
    }


    @Override
    public void execute(String arg) {
        if (StringUtils3.isEmpty(arg))
            return;

        try {

            JSONObject json = new JSONObject(arg);
            // optString returns an empty string for a missing key, so the dialog still opens when
            // either URL is absent.
            String bindUrl = json.optString("bindUrl");
            String ignoreUrl = json.optString("ignoreUrl");
            bindUrls(ignoreUrl, bindUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
