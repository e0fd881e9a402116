package app.client.mobile.webapp.protocol.special;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 新建专题：打开新建专题页，可带上所在文件夹和标题
 */
@Protocol(name = "CLIENT_CREATE_SPECIAL")
public class CreateSpecialProtocol extends BaseProtocol {

    public CreateSpecialProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isGuest()) {
            accountManager.toLogin();
            return;
        }
        Intent intent = new Intent(activity, CreateSubjectActivity.class);
        intent.putExtra("type", CreateSubjectActivity.TYPE_NEW_COMPOSITION);
        if (!StringUtils3.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                intent.putExtra("folderResId", json.optString("folderResId"));
                intent.putExtra("title", json.optString("title"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity.startActivity(intent);
    }
}
