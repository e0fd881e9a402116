package com.elnoren.mobile.subject.audioplayer;

/**
 * Answer of an entry's media info URL: result 1 with the mp3 address, or the server message.
 */
public class AudioContentResult {
	public int result;
	public String msg;
	public Content data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public Content getData() {
		return data;
	}

	public static class Content {
		public String mp3;

		public String getMp3() {
			return mp3;
		}
	}
}
