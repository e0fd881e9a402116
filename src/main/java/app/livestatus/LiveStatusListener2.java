package app.livestatus;

import app.live.push.LiveStatusListener;

/**
 * The live status listener under the name the module interfaces (LiveService2) use; it is the
 * same listener, so it can be handed to the status manager as it is.
 */
public interface LiveStatusListener2 extends LiveStatusListener {
}
