package app.client.mobile.webapp.protocol.message;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.datalist.ListRequestCodes;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;
import d.g.w.filepicker.bridge.MediaPickerBridge;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选择群聊，选中的群聊以 selectInfo 回传页面
 */
@Protocol(name = "CLIENT_SELECT_CHAT")
public class SelectChatProtocol extends BaseProtocol {

    public static final int REQUEST_SELECT_CHAT = 37145;

    public SelectChatProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        Intent intent = new Intent(getActivity(), MyChatGroupsActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromChatGroupSelect);
        intent.putExtra("choiceModel", true);
        if (!StringUtils3.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                int maxCount = object.optInt("maxSelectLimitCount");
                if (maxCount > 0) {
                    intent.putExtra("maxcount", maxCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(intent, REQUEST_SELECT_CHAT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_CHAT && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ConversationInfo> selected = data.getParcelableArrayListExtra("selectedItems");
            new MediaPickerBridge().sendChats(selected, this);
        }
    }
}
