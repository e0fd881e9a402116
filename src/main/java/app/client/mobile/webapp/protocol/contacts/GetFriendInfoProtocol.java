package app.client.mobile.webapp.protocol.contacts;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.contacts.ContactManager2;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_GET_FRIEND_INFO: answers the page with the relation of the current
 * user to the person named by "puid" or "uid" (0 none, 1 followed, 2 each other), the remark
 * given to that person and the contact entry when the person is a friend.
 */
@Protocol(name = "CLIENT_GET_FRIEND_INFO")
public class GetFriendInfoProtocol extends BaseProtocol {

    public GetFriendInfoProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String puid = json.optString("puid");
            String uid = json.optString("uid");
            ContactManager2 manager = ContactManager2.getInstance(activity);
            int relation;
            String remark;
            if (!StringUtils3.isEmpty(puid)) {
                relation = manager.getRelationshipByPuid(puid);
                remark = manager.getRemarkByPuid(puid);
            } else {
                relation = manager.getRelationshipByUid(uid);
                remark = manager.getRemarkByUid(uid);
            }
            JSONObject result = new JSONObject();
            result.put("puid", puid);
            result.put("uid", uid);
            result.put("relation", relation);
            result.put("isFriend", relation != 0);
            result.put("remark", remark == null ? "" : remark);
            List<ContactPersonInfo> friends = new ArrayList<>(ContactManager2.getFriends());
            for (ContactPersonInfo friend : friends) {
                boolean samePuid = !StringUtils3.isEmpty(puid) && puid.equals(friend.getPuid());
                boolean sameUid = !StringUtils3.isEmpty(uid) && uid.equals(friend.getUid());
                if (samePuid || sameUid) {
                    result.put("friend", new JSONObject(GsonProvider.getGson().toJson(friend)));
                    break;
                }
            }
            sendResult(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
