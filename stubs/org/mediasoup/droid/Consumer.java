// Stand-in for the mediasoup Android client (org.mediasoup.droid.Consumer): remote media received through a RecvTransport.
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;

public abstract class Consumer {

    public interface Listener {
        void onTransportClose(Consumer consumer);
    }

    public abstract String getId();

    public abstract String getKind();

    public abstract String getAppData();

    public abstract MediaStreamTrack getTrack();

    public abstract boolean isClosed();

    public abstract void close();
}
