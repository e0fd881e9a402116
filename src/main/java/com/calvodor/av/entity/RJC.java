/*
 * Models a call rejection carrying call id, sender, timestamp, target name and a numeric cause,
 * and writes and reads it under the same JSON keys both ways.
 */
package com.calvodor.av.entity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫拒绝
 */
@NBSInstrumented()
public class RJC extends AVPushMsg {

	public static final  String TYPE = "RJC";

	/**
	 * These cause codes are strings while the cause field and its JSON value are ints, so
	 * comparing one with the other needs a conversion.
	 */
	public static final String CAUSE_REJECT = "1";
	public static final String CAUSE_IN_CALL = "2";
	public static final String CAUSE_OTHER = "255";
	/**
	 * 通话id
	 */
	public String callId = null;
	
	/**
	 * 源用户名，自己
	 */
	public String srcname = null;
	
	/**
	 * 源uid
	 */
	public String src = null;
	
	/**
	 * 时间戳, 毫秒
	 */
	public long time = 0;
	
	/**
	 * Read from the "cause" key; it is 0 when the key is missing or not numeric, which matches
	 * none of the listed codes.
	 */
	public int cause;
	
	/**
	 * 目标用户名， 对方
	 */
	public String destname = null;
	
	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getJson() {
		try {
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("type", TYPE);
			jsonObject.put("srcname", srcname);
			jsonObject.put("src", src);
			jsonObject.put("id", callId);
			jsonObject.put("time", time);
			jsonObject.put("cause", cause);
			jsonObject.put("dest", destname);
			
			// On a JSONException the caller gets an empty string, not null.
			return NBSJSONObjectInstrumentation.toString(jsonObject);
		} catch (JSONException e) {
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
			return "";
		}
	}
	
	public static AVPushMsg parseNotifyMsg(JSONObject jsonObject) {
		RJC rjc = new RJC();
		
		rjc.callId = getString(jsonObject, "id");
		rjc.src = getString(jsonObject, "src");
		rjc.srcname = getString(jsonObject, "srcname");
		rjc.time = getLong(jsonObject, "time");
		rjc.cause = getInt(jsonObject, "cause");
		rjc.destname = getString(jsonObject, "dest");
		
		return rjc;
	}
}
