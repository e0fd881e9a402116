package app.client.mobile.webapp.protocol.message;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把页面给的人加进群聊（没有群聊 id 时新建群聊）
 */
@Protocol(name = "CLIENT_IM_ADD_PERSON_TO_GROUP")
public class ImAddPersonToGroupProtocol extends BaseProtocol {

    public static final int REQUEST_ADD_PERSON = 37146;

    public ImAddPersonToGroupProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            JSONArray personArray = object.optJSONArray("persons");
            if (personArray == null || personArray.length() == 0) {
                return;
            }
            ArrayList<ContactPersonInfo> persons = GsonProvider.getGson().fromJson(personArray.toString(),
                    new TypeToken<ArrayList<ContactPersonInfo>>() {
                    }.getType());
            SelPersonInfo selPersonInfo = new SelPersonInfo();
            selPersonInfo.list_person.addAll(persons);
            Intent intent = new Intent(getActivity(), CreateChatOrAddMemberActivity.class);
            intent.putExtra("selPersonInfo", selPersonInfo);
            intent.putExtra("imGroupId", object.optString("groupId", object.optString("chatid")));
            intent.putExtra("groupName", object.optString("groupName"));
            startActivityForResult(intent, REQUEST_ADD_PERSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ADD_PERSON) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            // The screen answers RESULT_OK either way; only a success carries a result intent,
            // with a new group under data/groupChatId.
            result.put("status", resultCode == Activity.RESULT_OK && data != null ? 1 : 0);
            if (data != null && data.getBundleExtra("data") != null) {
                result.put("groupId", data.getBundleExtra("data").getString("groupChatId"));
            }
            sendResult(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
