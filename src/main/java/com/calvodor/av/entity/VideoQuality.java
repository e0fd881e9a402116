/*
 * Three quality levels whose value rises from 0 for low to 2 for high.
 */
package com.calvodor.av.entity;

public enum VideoQuality {

	VIDEO_QUALITY_LOW(0), VIDEO_QUALITY_MEDIUM(1), VIDEO_QUALITY_HIGH(2);
	
	public int value;
	private VideoQuality(int value) {
		this.value = value;
	}
}
