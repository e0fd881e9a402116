package app.chat.util;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.attachment.videoupload.ChatManager;
import app.imaging.GsonProvider;

/**
 * Inserts grey tip lines into a conversation.
 */
public class TipMessageHelper {

    /**
     * Keeps a read tip with text in the conversation of message, timestamped time.
     */
    public static void insertTip(EMMessage message, String text, long time) {
        EMMessage tipMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(text);
        tipMessage.setAttribute("chatMessageTip", GsonProvider.getGson().toJson(chatMessageTip));
        tipMessage.addBody(new EMTextMessageBody(" "));
        tipMessage.setChatType(message.getChatType());
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            tipMessage.setFrom(message.conversationId());
        } else {
            tipMessage.setFrom(message.getFrom());
            tipMessage.setTo(message.conversationId());
        }
        tipMessage.setMsgTime(time);
        ChatManager.saveReadMessage(tipMessage);
    }
}
