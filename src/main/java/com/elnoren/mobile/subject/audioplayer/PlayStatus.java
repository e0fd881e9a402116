package com.elnoren.mobile.subject.audioplayer;

import java.io.Serializable;

/**
 * The play status of one playlist entry, as broadcast to the app and posted to the web page.
 */
public class PlayStatus implements Serializable {
	public int sourceType;
	public String mediaId;
	public ControlConfig controlConfig;

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public ControlConfig getControlConfig() {
		return controlConfig;
	}

	public void setControlConfig(ControlConfig controlConfig) {
		this.controlConfig = controlConfig;
	}
}
