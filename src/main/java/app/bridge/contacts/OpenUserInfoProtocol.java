/*
 * Opens a profile screen for the user named in a JSON request from the web page. Empty input or a
 * guest account ends the call silently. A request with neither id shows a toast. Otherwise it
 * builds the profile intent from the web fragment's context, adds the ids and a showUnit flag, and
 * starts it through that fragment.
 */
package app.bridge.contacts;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.mine.info.ProfileIntents;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_USERINFO")
public class OpenUserInfoProtocol extends BaseProtocol {

    public OpenUserInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // Malformed JSON or any failure while building or starting the intent is caught and
        // printed, and the page gets no error reply.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string for an absent key, so missing ids reach the
            // emptiness check as "" and not as null.
            String puid = jsonObject.optString("passportID");
            String source = jsonObject.optString("source");
            String uid = jsonObject.optString("UserID");

            if (StringUtils3.isEmpty(puid) && StringUtils3.isEmpty(uid)) {
                ToastUtils2.show(activity, "puid和uid不能同时为空");
                return;
            }

            Intent intent;
            intent = ProfileIntents.createProfileIntentForIds(getWebFragment().getContext(),
                    puid,
                    uid);
            intent.putExtra("puid", puid);
            intent.putExtra("uid", uid);
            // showUnit is 1 only when source equals "zhuanti". For example, {"source":"zhuanti"}
            // gives 1, while any other or missing source gives 0.
            intent.putExtra("showUnit", StringUtils3.isEqual(source, "zhuanti") ? 1 : 0);
            getWebFragment().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
