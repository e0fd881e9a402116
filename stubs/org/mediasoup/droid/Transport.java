// Stand-in for the mediasoup Android client (org.mediasoup.droid.Transport): a WebRTC transport to the mediasoup server. No transport
// can be made here (see Device).
package org.mediasoup.droid;

public abstract class Transport {

    public interface Listener {
        void onConnect(Transport transport, String dtlsParameters);

        void onConnectionStateChange(Transport transport, String connectionState);
    }

    public abstract String getId();

    public abstract boolean isClosed();

    public abstract void restartIce(String iceParameters) throws MediasoupException;

    public abstract void close();
}
