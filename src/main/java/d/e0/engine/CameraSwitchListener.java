/*
 * Handles the result of a WebRTC camera switch for one RoomEngine. On success it records the first
 * device name listed for the chosen camera. On failure it reports error 516 to the engine's
 * callback on the main handler.
 */
package d.e0.engine;

import com.zalveto.rtcengine.constants.ZalveToRTCEngineCamera;

import app.rtc.engine.error.ErrorMessages;

import app.rtc.util.Logger2;

import org.webrtc.CameraVideoCapturer;

public class CameraSwitchListener implements CameraVideoCapturer.CameraSwitchHandler {

    final public RoomEngine engine;
    final public ZalveToRTCEngineCamera camera;

    public CameraSwitchListener(RoomEngine engine, ZalveToRTCEngineCamera camera) {
        this.engine = engine;
        this.camera = camera;
    }

    @Override
    public void onCameraSwitchDone(boolean b) {
        Logger2.logDebug("ZalveToRTCEngine","changeCamera--onCameraSwitchDone enter, result: "+ b);
        // This runs for either boolean result. The getCameraDevices map needs a non-empty list for
        // this camera, or the get(0) lookup fails.
        RoomEngine.setCameraDeviceName(engine, RoomEngine.getCameraDevices(engine).get(camera).get(0));
    }

    @Override
    public void onCameraSwitchError(String s) {
        Logger2.logWarn("ZalveToRTCEngine","changeCamera--onCameraSwitchError enter, error info: "+s);
        if (RoomEngine.getCallback(engine) != null) {
            // The lambda reads the callback again, so it is fetched when the main thread runs the
            // task, not when the error arrived.
            RoomEngine.getMainHandler(engine).post(() -> RoomEngine.getCallback(engine)
                    .onError(516, ErrorMessages.getMessage(516)));
        }
    }
}
