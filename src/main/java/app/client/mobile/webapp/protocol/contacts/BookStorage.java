package app.client.mobile.webapp.protocol.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.attention.fragment.ActionRecordFragment;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_OPEN_ABOUTUSER_USAGELOG: opens the action record (usage log) of a
 * user, with a title chosen by who the user is.
 */
@Protocol(name = "CLIENT_OPEN_ABOUTUSER_USAGELOG")
public class BookStorage extends BaseProtocol {

    public BookStorage(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            int puid = json.optInt("puid");
            String uid = json.optString("uid");
            int sex = json.optInt("sex");
            String title;
            if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                title = activity.getString(R.string.something_xuexitong_myAction);
            } else if (sex == 0) {
                title = activity.getString(R.string.something_xuexitong_herAction);
            } else if (sex == 1) {
                title = activity.getString(R.string.something_xuexitong_hisAction);
            } else {
                title = activity.getString(R.string.something_xuexitong_taAction);
            }
            Intent intent = new Intent(activity, ContainerFragmentActivity.class);
            intent.putExtra("class", ActionRecordFragment.class.getName());
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowTitle", true);
            bundle.putString("uid", uid);
            bundle.putString("puid", puid + "");
            bundle.putString("title", title);
            intent.putExtra("data", bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
