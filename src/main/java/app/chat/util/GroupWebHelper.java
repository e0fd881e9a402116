package app.chat.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.attachment.videoupload.ConversationManager;
import app.base.lifecycle.ActivityLauncher;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import chat.conversation.ui.OpenRedPacketFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Red packets in chats: opens a packet's page and builds the tip messages that tell who received a
 * packet.
 */
public class GroupWebHelper {

    /**
     * Opens the page of a red packet.
     */
    public static void openRedPacket(Context context, String redPacketId) {
        Bundle args = new Bundle();
        args.putString("redPacketId", redPacketId);
        ActivityLauncher.start(context, OpenRedPacketFragment.class, args);
    }

    /**
     * Opens the page of a red packet from a screen that says where it was opened (from).
     */
    public static void openRedPacket(Context context, String redPacketId, int from) {
        Bundle args = new Bundle();
        args.putString("redPacketId", redPacketId);
        args.putInt(ListRequestCodes.KEY_FROM, from);
        ActivityLauncher.start(context, OpenRedPacketFragment.class, args);
    }

    /**
     * The tip kept in the creator's chat when someone received the creator's packet, from the
     * "redPacketReceive" command that the receiver sent.
     */
    public static EMMessage createRedPacketMessage(EMMessage cmdMessage, PacketReceiveInfo info) {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setType(ChatMessageTip.TYPE_RED_PACKET);
        tip.setId(info.getPacketId());
        tip.setShowUserId(cmdMessage.getFrom());
        tip.setShowDefaultUserName(info.getReceiveName());
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setChatType(cmdMessage.getChatType());
        message.setFrom(cmdMessage.getFrom());
        message.setTo(cmdMessage.getTo());
        return buildTipMessage(message, tip);
    }

    /**
     * The tip kept in the chat of cmdMessage (from its sender), for example when someone entered
     * or left a course chat.
     */
    public static EMMessage createTipMessage(EMMessage cmdMessage, ChatMessageTip tip) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setChatType(cmdMessage.getChatType());
        message.setFrom(cmdMessage.getFrom());
        message.setTo(cmdMessage.getTo());
        return buildTipMessage(message, tip);
    }

    /**
     * The tip kept in the chat chatId when the current user received a packet of their own.
     */
    public static EMMessage createMessage(PacketReceiveInfo info, String chatId) {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setType(ChatMessageTip.TYPE_RED_PACKET);
        tip.setId(info.getPacketId());
        tip.setShowUserId(AccountManager.getInstance().getCurrentAccount().getUid());
        tip.setShowDefaultUserName(info.getReceiveName());
        EMMessage message;
        if (info.getIsSingleChat() == 2) {
            message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setChatType(EMMessage.ChatType.Chat);
        } else {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setChatType(info.getIsSingleChat() == 10 ? EMMessage.ChatType.ChatRoom : EMMessage.ChatType.GroupChat);
        }
        message.setFrom(AccountManager.getInstance().getCurrentAccount().getUid());
        message.setTo(chatId);
        return buildTipMessage(message, tip);
    }

    /**
     * "你领取了自己的红包" for the current user, else "<name>领取了你的红包"; the word 红包 opens the
     * packet.
     */
    public static CharSequence buildRedPacketText(final Context context, final ChatMessageTip tip) {
        String uid = tip.getShowUserId();
        String name;
        if (TextUtils.equals(uid, AccountManager.getInstance().getCurrentAccount().getUid())) {
            name = "你";
        } else {
            ContactPersonInfo person = TextUtils.isEmpty(uid) ? null : ConversationManager.getInstance(context).getContactPerson(uid);
            name = person != null && !TextUtils.isEmpty(person.getName()) ? person.getName() : tip.getShowDefaultUserName();
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
        }
        String text = name + ("你".equals(name) ? "领取了自己的" : "领取了你的");
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = builder.length();
        builder.append("红包");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openRedPacket(context, tip.getId());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFFFA9E3A);
            }
        }, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The tip travels in the "chatMessageTip" attribute; the body is a single space so it is not
     * empty. The time is now, so the tip sorts as newest.
     */
    private static EMMessage buildTipMessage(EMMessage message, ChatMessageTip tip) {
        message.addBody(new EMTextMessageBody(" "));
        try {
            message.setAttribute("chatMessageTip", new JSONObject(GsonProvider.getGson().toJson(tip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }
}
