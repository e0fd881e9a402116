/*
 * Opens a group resource by passing the group id and bbsid from the page's JSON to
 * GroupUtils.openResourceFromTopic. Nothing is reported back to the page.
 */
package app.group.protocol;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.group.listing.GroupUtils;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_GROUPRES")
public class OpenGroupResProtocol extends BaseProtocol {

    public OpenGroupResProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // The keys are read with exactly this casing, and a missing key is passed on as "".
            String groupBbsid = jsonObject.optString("Groupbbsid");
            String groupId = jsonObject.optString("GroupId");
            GroupUtils.openResourceFromTopic(activity, groupId, groupBbsid, 0,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
