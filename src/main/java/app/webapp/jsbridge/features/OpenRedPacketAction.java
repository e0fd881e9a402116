/*
 * Handles CLIENT_OPEN_PACKET after a red packet is opened in a web page. execute parses the params
 * and requires a chatid. For chat types 1, 2 or 10, it maps the same JSON into PacketReceiveInfo
 * and records status 1 for the packet. It then either saves a local message, when creator and
 * receiver are the same, or sends a redPacketReceive command message to the chat. JSON parse
 * failures are only printed.
 */
package app.webapp.jsbridge.features;

import android.app.Activity;

import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import app.study.mobile.media.manager.ActivityHelper;
import app.attachment.videoupload.ChatManager;
import app.chat.util.GroupWebHelper;
import app.imaging.GsonProvider;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开红包
 */
@Protocol(name = "CLIENT_OPEN_PACKET")
public class OpenRedPacketAction extends BaseProtocol {

    public OpenRedPacketAction(Activity activity, WebClient client) {

        super(activity, client);
    }

    @Override
    public void execute(String params) {
        try {
            JSONObject paramObj = new JSONObject(params);
            // optString returns "" for a missing key, so the empty check rejects params that have
            // no chatid.
            String groupId = paramObj.optString("chatid");
            if (groupId == null || groupId.equals("")) {
                return;
            }
            int isSingleChat = paramObj.optInt("isSingleChat");
            // Only these three values go on; below, 1 becomes a group chat, 2 a one-to-one chat
            // and 10 a chat room, and any other value does nothing.
            if (isSingleChat == 1 || isSingleChat == 2 || isSingleChat == 10) {

                PacketReceiveInfo receiveInfo =
                        GsonProvider.getGson().fromJson(params, PacketReceiveInfo.class);
                if (receiveInfo != null) {
                    // Status 1 is recorded for the packet id before either branch runs.
                    ActivityHelper.getInstance(activity).updateStatus(receiveInfo.getPacketId(), 1);
                    // When the creator and the receiver are the same id, only a read message is
                    // saved locally and nothing is sent.
                    if (receiveInfo.getCreateId().equals(receiveInfo.getReceiveId())) {
                        EMMessage message = GroupWebHelper.createMessage(receiveInfo, groupId);
                        ChatManager.saveReadMessage(message);
                    } else {
                        // 发送cmd消息通知红包领取
                        String action = "redPacketReceive";
                        // The command message is addressed to the chatid, uses the chat type taken
                        // from isSingleChat, and carries the full params as its data attribute.
                        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                        if (isSingleChat == 1) {
                            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
                        } else if (isSingleChat == 2) {
                            cmdMsg.setChatType(EMMessage.ChatType.Chat);
                        } else if (isSingleChat == 10) {
                            cmdMsg.setChatType(EMMessage.ChatType.ChatRoom);
                        }
                        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
                        cmdMsg.addBody(cmdBody);
                        cmdMsg.setTo(groupId);
                        try {
                            // The same string already parsed at the top of execute, so this parse
                            // succeeds; the checked exception still has to be caught.
                            cmdMsg.setAttribute("data", new JSONObject(params));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
