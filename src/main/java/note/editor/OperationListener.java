/*
 * Adds a callback for a changed tool index to ChatInputListener.
 */
package note.editor;

import chat.conversation.ui.ChatInputListener;

public interface OperationListener extends ChatInputListener {

    void onToolIndexChanged(int toolIndex);

}
