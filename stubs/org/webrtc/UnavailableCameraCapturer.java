// Part of the WebRTC stand-in: the camera capturer handed out by the enumerators. Capturing needs the
// WebRTC engine, which is not here: starting reports a camera error through the events handler.
package org.webrtc;

import android.content.Context;

class UnavailableCameraCapturer implements CameraVideoCapturer {

    private final String cameraName;
    private final CameraEventsHandler eventsHandler;

    UnavailableCameraCapturer(String cameraName, CameraEventsHandler eventsHandler) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (eventsHandler != null) {
            eventsHandler.onCameraError("Camera capture not available: " + cameraName);
        }
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchError("Camera capture not available");
        }
    }
}
