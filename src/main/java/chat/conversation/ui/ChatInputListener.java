package chat.conversation.ui;

import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

import account.ConfirmCallback;

/**
 * Events from the chat input bar to its host, covering input type changes, sending and clearing.
 */
public interface ChatInputListener {
    void onInputTypeChanged(int type);

    void onSmileSelected(SmileUtils.SmileData smileData);

    void onExpressionSelected(ExpressionInfo info);

    void onMessageSent(CharSequence text, ChatMsgReply reply, ConfirmCallback confirmCallback);

    void onInputCleared();

    /**
     * An operation of the attach panel was picked; stringId is the string id of its label.
     */
    default void onFileSelected(int stringId) {
    }

    /**
     * The hold-to-talk button was pressed.
     */
    default void onRecordStart() {
    }

    /**
     * The panel under the input changed; -1 for the operation panel.
     */
    default void onPanelSwitched(int panel) {
    }
}
