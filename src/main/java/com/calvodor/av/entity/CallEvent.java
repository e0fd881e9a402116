/*
 * Carries one call event: an integer action code taken from the constants below, plus a map of
 * named parameters read back through an unchecked generic get.
 */
package com.calvodor.av.entity;

import java.util.HashMap;
import java.util.Map;

public class CallEvent {

	/**
	 * Values are not contiguous and 20 is declared after 21, so code that handles these events
	 * should match each constant rather than rely on ranges.
	 */
	public static final int ACTION_GATHER_SDP_COMPLETE_EVENT = 0;
	public static final int ACTION_EVENT_RECIVED_RMC = 1;
	public static final int ACTION_EVENT_RECIVED_RJC = 2;
	public static final int ACTION_EVENT_RECIVED_RJC_OTHER_DEVICE = 3;
	public static final int ACTION_EVENT_RECIVED_NCR = 4;
	public static final int ACTION_EVENT_RECIVED_ASR = 5;
	public static final int ACTION_RECIVE_JNI_REGISTER_EVENT = 10;
	public static final int ACTION_RECIVE_JNI_IN_ANSWER_EVENT = 11;
	public static final int ACTION_RECIVE_JNI_CALLFREE_EVENT = 12;
	public static final int ACTION_RECIVE_JNI_RING = 13;
	public static final int ACTION_RECIVE_ICE_CONNECT_FAILED = 14;
	public static final int ACTION_WAIT_APP_ANSWER_TIMEOUT_EVENT = 21;

	public static final int ACTION_RECIVE_JNI_REGISTER_TIMEOUT_EVENT = 20;
	
	public static final int ACTION_APP_UI_DIAL_EVENT = 30;
	public static final int ACTION_APP_UI_ANSWER_EVENT = 31;
	public static final int ACTION_APP_UI_HANGUP_EVENT = 32;
	
	public int action;
	
	public Map<String, Object> params = new HashMap<String, Object>();
	
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		return (T) params.get(key);
	}
	
	public void put(String key, Object value) {
		params.put(key, value);
	}
}
