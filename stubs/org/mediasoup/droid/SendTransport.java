// Stand-in for the mediasoup Android client (org.mediasoup.droid.SendTransport): the transport that sends local media.
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;

import java.util.List;

public abstract class SendTransport extends Transport {

    public interface Listener extends Transport.Listener {
        String onProduce(Transport transport, String kind, String rtpParameters, String appData);
    }

    public abstract Producer produce(Producer.Listener listener, MediaStreamTrack track, List<?> encodings,
                                     String codecOptions) throws MediasoupException;

    public Producer produce(Producer.Listener listener, MediaStreamTrack track, List<?> encodings,
                            String codecOptions, String appData) throws MediasoupException {
        return produce(listener, track, encodings, codecOptions);
    }
}
