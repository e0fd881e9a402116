/*
 * Wraps an input connection so that a listener can swallow single-character backspaces before they
 * reach the wrapped target; every other edit passes straight through.
 */
package app.chat.message;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * 用于拦截软键盘的退格键
 */
public class DeleteInterceptConnection extends InputConnectionWrapper {
    public DeleteKeyListener listener;
    public interface DeleteKeyListener {
        boolean shouldInterceptDelete();
    }
    public DeleteInterceptConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }
    public void setListener(DeleteKeyListener listener) {
        this.listener = listener;
    }
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Only a deletion of one character before the cursor with none after is offered to the
        // listener. A true answer is reported as handled without deleting anything.
        if (listener != null && beforeLength == 1 && afterLength == 0) {
            if (listener.shouldInterceptDelete()) {
                return true;
            }
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}
