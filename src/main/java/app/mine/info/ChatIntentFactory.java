package app.mine.info;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;

/**
 * Intents that open chat screens.
 */
public class ChatIntentFactory {

    /**
     * The chat screen of the group chat groupId; callers add their own extras before starting it.
     */
    public static Intent createGroupChatIntent(Context context, String groupId) {
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("imGroupName", groupId);
        return intent;
    }
}
