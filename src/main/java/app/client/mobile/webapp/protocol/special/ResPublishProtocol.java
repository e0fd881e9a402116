package app.client.mobile.webapp.protocol.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.branch.GroupSelectorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.group.listing.GroupSelectorLauncher;
import app.launch.ResourceParser;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布资源：选择小组，把页面给的资源作为话题附件发到小组；status 1 已发布，0 未发布
 */
@Protocol(name = "CLIENT_RES_PUBLISH")
public class ResPublishProtocol extends BaseProtocol {

    public static final int REQUEST_RES_PUBLISH = 0xff8b;

    public ResPublishProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        Resource resource = null;
        try {
            resource = ResourceParser.parseResource(new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resource == null) {
            ToastUtils2.showText(activity, "数据源出错!");
            sendStatus(0);
            return;
        }
        // As GroupSelectorLauncher.startGroupSelectorForResource, with the result coming back
        // to this protocol: from 2 forwards a library resource into the chosen group.
        Intent intent = new Intent(activity, GroupSelectorActivity.class);
        Bundle b = new Bundle();
        b.putInt("from", 2);
        b.putInt("selectMode", GroupSelectorLauncher.MODE_MULTI);
        b.putParcelable("resource", resource);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_RES_PUBLISH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RES_PUBLISH) {
            sendStatus(resultCode == Activity.RESULT_OK ? 1 : 0);
        }
    }

    private void sendStatus(int status) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", status);
            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
