package app.base.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the messages sent to the activity it is added to (see MessageBus).
 */
public interface MessageReceiver {

    void onMessage(Activity activity, int what, Bundle data);
}
