// Stand-in for the mediasoup Android client (org.mediasoup.droid.RecvTransport): the transport that receives remote media.
package org.mediasoup.droid;

public abstract class RecvTransport extends Transport {

    public interface Listener extends Transport.Listener {
    }

    public abstract Consumer consume(Consumer.Listener listener, String id, String producerId, String kind,
                                     String rtpParameters, String appData) throws MediasoupException;
}
