/*
 * Opens a user's collections when the web page sends CLIENT_OPEN_ABOUTUSER_COLLECTION. invoke
 * reads puid as an integer along with realname, then routes the request. A puid equal to the
 * signed-in account's opens the user's own resources in ResourceActivity. Any other positive puid
 * opens CollectionListFragment inside ContainerFragmentActivity. Parsing or launch failures are
 * printed, and nothing opens.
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

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_COLLECTION")
public class OpenUserCollectionProtocol extends BaseProtocol {

    public OpenUserCollectionProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void invoke(String json) {

        if (StringUtils3.isEmpty(json)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(json);
            int puid = obj.optInt("puid");
            String realName = obj.optString("realname");
            obj.optInt("");

            // puid is compared as text, so 42 becomes "42" before it is matched against the
            // account's puid string.
            if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                openUserResource(activity);
            } else {
                // optInt returns 0 for a missing or non-numeric puid, so such requests end here
                // without opening anything.
                if (puid <= 0) {
                    return;
                }
                openUserGroup(activity, realName, puid + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserResource(Activity context) {
        Intent intent = new Intent(context, ResourceActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("isShowBackBtn", true);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    /**
     * The target fragment is named in the "class" extra, and its arguments, including puid as a
     * string, travel in the "data" bundle.
     */
    private void openUserGroup(Activity context, String realName, String puid) {
        Intent intent = new Intent(context, ContainerFragmentActivity.class);
        intent.putExtra("class",
                CollectionListFragment.class.getName());
        Bundle args = new Bundle();
        args.putString("name", realName);
        args.putString("commonTitle", "");
        args.putString("puid", puid);
        intent.putExtra("data", args);
        context.startActivity(intent);
    }
}
