package group.topic.loader;

import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

import account.ConfirmCallback;
import chat.conversation.ui.ChatInputListener;

/**
 * A ChatInputListener that ignores every event, plus the attach-menu pick; hosts override only
 * the events they handle (most often the smiley picks).
 */
public abstract class DefaultAttachMenuListener implements ChatInputListener {

    @Override
    public void onInputTypeChanged(int type) {
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData smileData) {
    }

    @Override
    public void onExpressionSelected(ExpressionInfo info) {
    }

    @Override
    public void onMessageSent(CharSequence text, ChatMsgReply reply, ConfirmCallback confirmCallback) {
    }

    @Override
    public void onInputCleared() {
    }

    /**
     * An entry of the attach menu was picked; menuType is the entry's string id.
     */
    public void onMenuSelected(int menuType) {
    }
}
