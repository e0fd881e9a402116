/*
 * Callback through which a caller is told whether a value may be edited.
 */
package chat.conversation.ui;

public interface ValueChangeCallback {
    void setEditable(boolean canBeEdit);
}
