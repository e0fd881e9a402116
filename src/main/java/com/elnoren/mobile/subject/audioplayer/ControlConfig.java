package com.elnoren.mobile.subject.audioplayer;

import java.io.Serializable;

/**
 * Player control state exchanged with the web page: 0 stopped or paused, 1 playing, 2 loading.
 */
public class ControlConfig implements Serializable {
	public int playState;

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}
}
