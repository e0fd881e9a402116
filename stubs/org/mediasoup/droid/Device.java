// Stand-in for the mediasoup Android client (org.mediasoup.droid.Device): the local endpoint of a mediasoup room. The native client is
// not here: loading the router's capabilities fails with a MediasoupException, which the callers
// handle, and a device that is not loaded makes no transports.
package org.mediasoup.droid;

public class Device {

    private boolean disposed;

    public void load(String routerRtpCapabilities) throws MediasoupException {
        throw new MediasoupException("mediasoup client not available");
    }

    public boolean isLoaded() {
        return false;
    }

    private MediasoupException notLoaded() {
        return new MediasoupException("Not loaded");
    }

    public String getRtpCapabilities() throws MediasoupException {
        throw notLoaded();
    }

    public boolean canProduce(String kind) throws MediasoupException {
        throw notLoaded();
    }

    public SendTransport createSendTransport(SendTransport.Listener listener, String id, String iceParameters,
                                             String iceCandidates, String dtlsParameters) throws MediasoupException {
        throw notLoaded();
    }

    public RecvTransport createRecvTransport(RecvTransport.Listener listener, String id, String iceParameters,
                                             String iceCandidates, String dtlsParameters, String appData)
            throws MediasoupException {
        throw notLoaded();
    }

    public void dispose() {
        disposed = true;
    }
}
