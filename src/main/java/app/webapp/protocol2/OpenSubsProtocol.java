/*
 * Opens a user's subscriptions when the web page sends CLIENT_OPEN_SUBS with uid, puid and uname.
 * invoke parses these and hands them to openSubsTarget, which compares them with the signed-in
 * account. The user's own subscriptions open ResourceActivity with a back button, and anyone
 * else's open ContainerFragmentActivity hosting CollectionListFragment. Any exception while
 * parsing or launching is printed, and nothing opens.
 */
package app.webapp.protocol2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import app.course.create.CollectionListFragment;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_SUBS")
public class OpenSubsProtocol extends BaseProtocol {

    public OpenSubsProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    /**
     * 打开订阅
     */
    @Override
    public void invoke(String json) {

        try {
            if (StringUtils3.isEmpty(json)) {
                return;
            }
            JSONObject obj = new JSONObject(json);
            String uid = obj.optString("uid");
            String puid = obj.optString("puid");
            String uname = obj.optString("uname");

            openSubsTarget(uid, puid, uname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSubsTarget(String uid, String puid, String uname) {
        // Either identifier matching the current account counts as self, so a matching uid wins
        // even when puid differs.
        boolean isSelf = StringUtils3.isEqual(uid, AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtils3.isEqual(puid, AccountManager.getInstance().getCurrentAccount().getPuid());
        if (isSelf) {
            Intent intent = new Intent(activity, ResourceActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", args);
            activity.startActivity(intent);
        } else {
            // CollectionListFragment is named by class in the "class" extra and receives its
            // arguments in the "data" bundle.
            Intent intent = new Intent(activity, ContainerFragmentActivity.class);
            intent.putExtra("class",
                    CollectionListFragment.class.getName());
            Bundle args = new Bundle();
            // uid takes precedence, and puid is sent only when uid is empty. For example,
            // {"puid":"42"} puts only puid in the bundle.
            if (!StringUtils3.isEmpty(uid)) {
                args.putString("uid", uid);
            } else {
                args.putString("puid", puid);
            }
            args.putString("name", uname);
            intent.putExtra("data", args);
            activity.startActivity(intent);
        }
    }
}
