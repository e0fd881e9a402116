/*
 * Opens a person's profile screen from JSON carrying passportID and/or UserID. It ignores empty
 * input and guest users, and passes a showUnit flag taken from the source field.
 */
package app.webapp.bridge.action;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elnoren.study.account.AccountManager;

import app.mine.info.ProfileIntents;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * 跳转到人员信息页面
 */
public class UserInfoAction extends JsBridgeAction {

    public UserInfoAction(Activity activity, WebView webView) {
        super(activity, webView);
        actionName = "CLIENT_OPEN_USERINFO";
    }

    @Override
    public void process(String json) {
        if (StringUtils3.isEmpty(json)) return;
        AccountManager accMan = AccountManager.getInstance();
        if (accMan.isGuest()) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string for missing keys, so a missing id looks like an
            // empty one.
            String puid = jsonObject.optString("passportID");
            String source = jsonObject.optString("source");
            String uid = jsonObject.optString("UserID");
            // At least one of the two ids is needed; otherwise the user sees a toast and nothing
            // opens.
            if (StringUtils3.isEmpty(puid) && StringUtils3.isEmpty(uid)) {
                ToastUtils2.show(activity,"puid和uid不能同时为空");
                return;
            }
            Intent intent = ProfileIntents.createProfileIntentForIds(activity, puid, uid);
            // showUnit is 1 only when source equals "zhuanti", and 0 otherwise.
            intent.putExtra("showUnit", StringUtils3.isEqual(source, "zhuanti") ? 1 : 0);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Malformed JSON is logged and no screen opens.
            e.printStackTrace();
        }
    }
}
