// Stand-in for com.elnoren.camera.listener.ErrorListener of the camera view library (outside library):
// how the camera view reports that the camera or the microphone could not be used.
package com.elnoren.camera.listener;

public interface ErrorListener {

    void onError();

    void AudioPermissionError(String message);

    void singerOptartionToast();
}
