package app.client.mobile.webapp.protocol.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.PersonAboutActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.person.list.UserActivesFragment;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_OPEN_ABOUTUSER: opens the about page of a user.
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER")
public class OpenAboutUserProtocol extends BaseProtocol {

    public OpenAboutUserProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String puid = json.optString("puid");
            String uid = json.optString("uid");
            if (StringUtils3.isEmpty(puid) && StringUtils3.isEmpty(uid)) {
                return;
            }
            UserProfile user = new UserProfile();
            user.setPuid(puid);
            user.setUid(uid);
            user.setName(json.optString("realname"));
            user.setSex(json.optInt("sex", -1));
            user.setPic(json.optString("pic"));

            Intent intent = new Intent(activity, PersonAboutActivity.class);
            Bundle args = new Bundle();
            args.putSerializable(UserActivesFragment.KEY_USER, user);
            args.putBoolean("isShowTopBar", true);
            args.putString("activityTitle", json.optString("title"));
            intent.putExtra("data", args);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
