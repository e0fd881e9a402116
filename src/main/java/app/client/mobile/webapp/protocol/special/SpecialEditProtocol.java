package app.client.mobile.webapp.protocol.special;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 编辑专题：打开专题的编辑页
 */
@Protocol(name = "CLIENT_SPECIAL_EDIT")
public class SpecialEditProtocol extends BaseProtocol {

    public SpecialEditProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String id = json.optString("id");
            if (StringUtils3.isEmpty(id)) {
                return;
            }
            Intent intent = new Intent(activity, SubjectActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("title", json.optString("title"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
