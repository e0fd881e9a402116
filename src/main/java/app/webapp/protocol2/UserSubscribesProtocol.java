/*
 * Opens another user's subscription list when the web page sends CLIENT_USER_SUBSCRIBES. invoke
 * reads uid and realName from the nested userInfo object. It then starts ContainerFragmentActivity
 * hosting CollectionListFragment, with those values in its "data" bundle.
 */
package app.webapp.protocol2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.course.create.CollectionListFragment;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

import app.util2.StringUtils3;

/**
 * 打开用户订阅
 */
@Protocol(name = "CLIENT_USER_SUBSCRIBES")
public class UserSubscribesProtocol extends BaseProtocol {
    public UserSubscribesProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }


    /**
     * 打开指定用户的订阅
     */
    @Override
    public void invoke(String json) {

        if (StringUtils3.isEmpty(json)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(json);
            JSONObject UidJson = obj.optJSONObject("userInfo");

            // A missing userInfo makes UidJson null, so this call throws and the catch below ends
            // the request without opening anything.
            String uid = UidJson.optString("uid");
            String name = UidJson.optString("realName");
            openUserSubscribes(uid, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserSubscribes(String uid, String name) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class",
                CollectionListFragment.class.getName());
        Bundle args = new Bundle();
        // uid is always put here, even when it is empty, with no fallback to puid.
        args.putString("uid", uid);
        args.putString("name", name);
        intent.putExtra("data", args);
        activity.startActivity(intent);
    }
}
