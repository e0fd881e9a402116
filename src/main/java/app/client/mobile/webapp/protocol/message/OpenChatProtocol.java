package app.client.mobile.webapp.protocol.message;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 打开聊天窗口
 */
@Protocol(name = "CLIENT_OPEN_CHAT")
public class OpenChatProtocol extends BaseProtocol {

    public OpenChatProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            String chatid = object.optString("chatid");
            if (StringUtils3.isEmpty(chatid)) {
                return;
            }
            Intent intent = new Intent();
            // 较短的 id 是单人会话，否则是群组
            if (chatid.length() < 13) {
                intent.putExtra("imUsername", chatid);
            } else {
                intent.putExtra("imGroupName", chatid);
            }
            ChattingActivity.start(getActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
