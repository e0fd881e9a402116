package app.chat.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * Opens the single chat with a user, first sending a text message to the user when one is given.
 */
public class ChatLauncher {

    /**
     * Sends text (if not empty) to the user uid, then opens the chat with that user.
     */
    public static void startChat(Context context, String uid, String text) {
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            EMMessage message = EMMessage.createTxtSendMessage(text, uid);
            message.setChatType(EMMessage.ChatType.Chat);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        Intent intent = new Intent();
        intent.putExtra(ChattingActivity.EXTRA_USERNAME, uid);
        ChattingActivity.start(context, intent);
    }
}
