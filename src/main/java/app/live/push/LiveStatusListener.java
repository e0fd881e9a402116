package app.live.push;

import com.elnoren.mobile.live.LiveStatus;

/**
 * Told each time the tracked status of a live changes.
 */
public interface LiveStatusListener {

    void onStatusChanged(LiveStatus liveStatus);
}
