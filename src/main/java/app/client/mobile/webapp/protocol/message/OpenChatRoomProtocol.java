package app.client.mobile.webapp.protocol.message;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import chat.conversation.ui.ChatRoomFragment;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 打开聊天室
 */
@Protocol(name = "CLIENT_OPEN_CHATROOM")
public class OpenChatRoomProtocol extends BaseProtocol {

    public OpenChatRoomProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            String chatRoomId = object.optString("chatRoomId");
            if (StringUtils3.isEmpty(chatRoomId)) {
                return;
            }
            ChatRoomFragment.launch(getActivity(), chatRoomId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
