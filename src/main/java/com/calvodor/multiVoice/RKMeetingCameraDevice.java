package com.calvodor.multiVoice;

import android.hardware.Camera;

/**
 * Camera used in a video meeting; getCamera() is the device camera id passed to the engine.
 */
public enum RKMeetingCameraDevice {
	BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
	FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

	private final int camera;

	RKMeetingCameraDevice(int camera) {
		this.camera = camera;
	}

	public int getCamera() {
		return camera;
	}
}
