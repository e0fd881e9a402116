package app.client.mobile.webapp.protocol.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.course.create.CollectionListFragment;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 个人主页：打开用户的订阅（收藏）。自己的打开我的收藏，他人的打开其收藏列表
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_SUBRES")
public class OpenAboutUserSubResProtocol extends BaseProtocol {

    public OpenAboutUserSubResProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String puid = json.optString("puid");
            String uid = json.optString("uid");
            String name = json.optString("realname", json.optString("name"));
            Intent intent;
            if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid)) {
                intent = new Intent(activity, ResourceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowBackBtn", true);
                intent.putExtra("args", bundle);
            } else {
                intent = new Intent(activity, ContainerFragmentActivity.class);
                intent.putExtra("class", CollectionListFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("commonTitle", "收藏");
                // The other user is named by uid when the page gives one, else by puid.
                if (StringUtils3.isEmpty(uid)) {
                    bundle.putString("puid", puid);
                } else {
                    bundle.putString("uid", uid);
                }
                intent.putExtra("data", bundle);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
