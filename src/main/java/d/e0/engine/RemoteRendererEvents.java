/*
 * Logs render milestones for one remote video stream and changes no state. On the first drawn
 * frame it logs the time since startTime, with the engine's current peer, producer, consumer and
 * display-view counts. It also logs each resolution change.
 */
package d.e0.engine;

import app.rtc.util.Logger2;

import org.webrtc.RendererCommon;

public class RemoteRendererEvents implements RendererCommon.RendererEvents {

    final public RoomEngine engine;
    /**
     * This must be a System.currentTimeMillis value, because the logged duration is now minus
     * this. For example, a start of 1000 and a first frame at 1350 logs a duration of 350.
     */
    final public long startTime;
    final public String peerId;
    final public String producerId;
    final public String type;

    public RemoteRendererEvents(RoomEngine engine, long startTime, String peerId, String producerId, String type) {
        this.engine = engine;
        this.startTime = startTime;
        this.peerId = peerId;
        this.producerId = producerId;
        this.type = type;
    }
    @Override
    public void onFirstFrameRendered() {
        long time = System.currentTimeMillis();
        // The four counts are read at the moment of the first frame, so they show the room size
        // when this stream began drawing.
        Logger2.logDebug("ZalveToRTCEngine",String.format("onRoomRequest--onFirstFrameRendered--remoteRender onFirstFrameRendered enter, peerId: %s, producerId: %s, type: %s, duration: %d, peersSize: %d, publishIdsSize: %d, consumersSize: %d, remoteRenderersSize: %d", peerId, producerId, type, time-startTime, RoomEngine.getPeers(engine).size(),RoomEngine.getProducerIds(engine).size(),RoomEngine.getConsumers(engine).size(), RoomEngine.getDisplayViews(engine).size()));
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        // The labels i, i1 and i2 print width, height and rotation, in that order.
        Logger2.logDebug("ZalveToRTCEngine",String.format("onRoomRequest--onFrameResolutionChanged--remoteRender onFrameResolutionChanged enter, parameters: i=%s, i1=%s, i2=%s",
                videoWidth,videoHeight,rotation));
    }

}
