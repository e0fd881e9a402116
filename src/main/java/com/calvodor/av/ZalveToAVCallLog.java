package com.calvodor.av;

/**
 * One audio/video call record, as written by the call state machine (callType 1, 2 or 3). Times
 * are in milliseconds and duration in seconds.
 */
public class ZalveToAVCallLog {
	public long calllogId;
	public String realCallId;
	public String number;
	public int callType;
	public boolean isVideoCall;
	public long start;
	public long realStart;
	public int duration;
}
