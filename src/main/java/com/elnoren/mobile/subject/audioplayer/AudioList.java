package com.elnoren.mobile.subject.audioplayer;

import java.util.List;

/**
 * A playlist sent by the web page: its title, where the entries come from, the entry to start with
 * and the URL of the fuller list.
 */
public class AudioList {
	public String title;
	public int sourceType;
	public int activeIndex;
	public String playlist;
	public List<SubjectAudioProfile> list;

	public String getTitle() {
		return title;
	}

	public int getSourceType() {
		return sourceType;
	}

	public int getActiveIndex() {
		return activeIndex;
	}

	public String getPlaylist() {
		return playlist;
	}

	public List<SubjectAudioProfile> getList() {
		return list;
	}

	public void setList(List<SubjectAudioProfile> list) {
		this.list = list;
	}
}
