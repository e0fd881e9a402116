package app.client.mobile.webapp.protocol.contacts;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_OPEN_ABOUTUSER_FOCUS: opens the follow page of a user on the tab of
 * the users this user follows.
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_FOCUS")
public class OpenAboutUserFocusProtocol extends BaseProtocol {

    public OpenAboutUserFocusProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String puid = json.optString("puid");
            Account account = new Account();
            account.setPuid(puid);
            account.setUid(json.optString("uid"));
            account.setName(json.optString("realname"));
            account.setSex(json.optInt("sex"));
            boolean isSelf = StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid);

            Intent intent = new Intent(activity, MyFollowToFollowMeActivity.class);
            intent.putExtra("isCurrentUser", isSelf);
            intent.putExtra("user", account);
            intent.putExtra("displayChild", MyFollowToFollowMeActivity.CHILD_MY_FOLLOW);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
