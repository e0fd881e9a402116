/*
 * Opens UsersTopicTabActivity for the group named by bbsid in the page's JSON. The id is wrapped
 * in an otherwise empty Group and passed in an argument bundle with fixed flags. Nothing is sent
 * back to the page.
 */
package app.group.protocol;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic.UsersTopicTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_MY_TOPIC_LIST")
public class OpenMyTopicListProtocol extends BaseProtocol {
    public OpenMyTopicListProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }


    @Override
    public void handle(String params) {
        try {
            // Params that StringUtils3.isBlank rejects end the call without opening anything.
            if (StringUtils3.isBlank(params)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(params);
            String bbsid = jsonObject.optString("bbsid", "");
            // Only bbsid is set on the Group, and a missing key leaves it as "".
            Group group = new Group();
            group.setBbsid(bbsid);
            Bundle args = new Bundle();
            args.putParcelable("group", group);
            args.putBoolean("choiceModel", false);
            args.putInt("client_open_my_topic_list",1);
            UsersTopicTabActivity.start(activity, args);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        super.destory();
    }
}
