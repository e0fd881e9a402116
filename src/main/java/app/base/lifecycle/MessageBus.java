package app.base.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity that takes messages from other screens (e.g. the one it opened) and hands them to
 * its receivers.
 */
public interface MessageBus {

    /**
     * The activity opened just before this one, or null.
     */
    Activity previousActivity();

    void sendMessage(int what, Bundle data);

    void addMessageReceiver(MessageReceiver receiver);

    void removeMessageReceiver(MessageReceiver receiver);
}
