package app.client.mobile.webapp.protocol.message;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.ui.WebClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import app.contacts.ContactCache;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取群聊成员，回传页面 persons（uid、name、pic）
 */
@Protocol(name = "CLIENT_GET_IMGROUP_PERSONS")
public class GetImGroupPersonsProtocol extends BaseProtocol {

    public GetImGroupPersonsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            String groupId = object.optString("groupId", object.optString("chatid"));
            EMGroup group = StringUtils3.isEmpty(groupId) ? null : EMClient.getInstance().groupManager().getGroup(groupId);
            JSONObject result = new JSONObject();
            result.put("groupId", groupId);
            if (group == null) {
                // 本地没有该群聊
                result.put("status", 0);
                sendResult(result.toString());
                return;
            }
            List<String> uids = new ArrayList<>();
            if (group.getOwner() != null) {
                uids.add(group.getOwner());
            }
            if (group.getMembers() != null) {
                for (String uid : group.getMembers()) {
                    if (!uids.contains(uid)) {
                        uids.add(uid);
                    }
                }
            }
            JSONArray persons = new JSONArray();
            for (String uid : uids) {
                ContactPersonInfo person = ContactCache.getInstance().getByUid(uid);
                JSONObject item = new JSONObject();
                item.put("uid", uid);
                item.put("name", person != null ? person.getShowName() : uid);
                item.put("pic", person != null ? person.getPic() : "");
                persons.put(item);
            }
            result.put("status", 1);
            result.put("persons", persons);
            sendResult(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
