/*
 * Logs the user out on the web page's request. handle revokes the privacy policy through
 * PrivacyPolicyHelper for the application, then calls AccountManager.logout. The listener
 * registered in the constructor handles onLogoutFinished by returning to MainTabActivity, asking
 * it to switch to the Mine tab, and opening the intent AccountManager supplies on top.
 */
package d.g.w.t2.c0.login;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;

import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import account.AccountCallback;
import app.base.lifecycle.AppLifecycleManager;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 退出登录
 */
@Protocol(name = "CLIENT_LOGOUT")
public class Logout extends BaseProtocol {
    public Logout(Activity context, WebClient client) {
        super(context, client);

        // The cast requires the Activity passed in to be a LifecycleOwner; any other Activity
        // makes the constructor throw ClassCastException.
        AccountManager.getInstance().registerAccountListener((LifecycleOwner) context, new AccountCallback() {
            @Override
            public void onLogoutFinished() {
                Intent i = new Intent(getActivity(), MainTabActivity.class);
                i.putExtra("switchToMineTab", true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Intent i2 = AccountManager.getInstance().getUiIntent();
                Intent[] intents = {i, i2};
                // startActivities stacks the intents in order, so i2 ends on top of
                // MainTabActivity. CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity
                // instead of creating a new one.
                getActivity().startActivities(intents);
            }
        });
    }

    @Override
    public void handle(String value) {
        PrivacyPolicyHelper.revokePolicy(AppLifecycleManager.getInstance().getApplication());
        AccountManager.getInstance().logout();
    }
}
