package chat.conversation.ui;

import android.os.Bundle;

/**
 * 群聊历史文件: the files sent in the group chat (argument "chatId"), opened from the group detail
 * screens. The list is the one of FileSearchFragment for that conversation; the arguments
 * "isOwner" and "isAdmin" travel along for the host.
 */
public class ChatGroupSettingActivity extends FileSearchFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && !args.containsKey("conversationId")) {
            args.putString("conversationId", args.getString("chatId"));
        }
        super.onActivityCreated(savedInstanceState);
    }
}
