/*
 * Holds one process-wide enabled flag, true by default and set back to true by reset; getInstance
 * creates it lazily without locking.
 */
package app.attachment.videoupload;

public class ChatEnabledState {

    public boolean enabled = true;

    public static ChatEnabledState instance;

    public static ChatEnabledState getInstance() {
        if (instance == null) {
            instance = new ChatEnabledState();
        }
        return instance;
    }

    public void reset() {
        enabled = true;
    }

    public void release() {

    }
}
