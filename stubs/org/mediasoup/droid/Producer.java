// Stand-in for the mediasoup Android client (org.mediasoup.droid.Producer): local media sent through a SendTransport.
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;

public abstract class Producer {

    public interface Listener {
        void onTransportClose(Producer producer);
    }

    public abstract String getId();

    public abstract boolean isClosed();

    public abstract void replaceTrack(MediaStreamTrack track) throws MediasoupException;

    public abstract void close();
}
