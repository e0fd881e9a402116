/*
 * Links a remote video track to a renderer for as long as its surface exists. The renderer becomes
 * the track's sink when the surface is created and is removed when the surface is destroyed.
 * Frames are therefore pushed only while a surface is there, and size changes need no action.
 */
package d.e0.engine;

import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import app.rtc.util.Logger2;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public class RemoteSurfaceCallback implements SurfaceHolder.Callback {

    final public RoomEngine engine;
    final public String peerId;
    final public String type;
    final public VideoTrack track;
    final public SurfaceViewRenderer render;

    public RemoteSurfaceCallback(RoomEngine engine, String peerId, String type, VideoTrack track, SurfaceViewRenderer render) {
        this.engine = engine;
        this.peerId = peerId;
        this.track = track;
        this.render = render;
        this.type = type;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        Logger2.logDebug("ZalveToRTCEngine",String.format("onRoomRequest--remoteRender--surfaceCreated--enter, peerId: %s, type: %s", peerId, type));
        // Adding the sink starts frame delivery to the renderer, so track and render must be
        // non-null by this point.
        track.addSink(render);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        Logger2.logDebug("ZalveToRTCEngine",String.format("onRoomRequest--remoteRender--surfaceDestroyed--enter, peerId: %s, type: %s", peerId, type));
        if (track != null && render != null) {
            // The sink is removed before the surface goes, so the track stops pushing frames to a
            // renderer with no surface.
            track.removeSink(render);
        }
    }
}
