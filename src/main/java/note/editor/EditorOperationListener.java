package note.editor;

import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

import account.ConfirmCallback;

/**
 * What the panels of the editor's bottom bar report: a tool chosen in the tool grid (its title
 * string id), the panel closed, the record state reset, and the chat-style input events.
 */
public interface EditorOperationListener {
    void onToolItemClick(int titleResId);

    void onPanelClosed();

    void onRecordStatusReset(boolean isResetStatus);

    void onExpressionSelected(ExpressionInfo expressionInfo);

    void onSmileSelected(SmileUtils.SmileData smileData);

    void onMessageSent(CharSequence content, ChatMsgReply reply, ConfirmCallback confirmCallback);

    void onInputCleared();
}
