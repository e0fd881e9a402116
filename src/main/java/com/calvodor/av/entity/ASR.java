/*
 * Carries a call id, source and target names and a millisecond timestamp, and converts them to and
 * from JSON under the keys type, id, srcname, time and dest.
 */
package com.calvodor.av.entity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫时对方占线回复
 */
@NBSInstrumented()
public class ASR extends AVPushMsg {

	public static final  String TYPE = "ASR";
	
	/**
	 * 通话id
	 */
	public String callId = null;
	
	/**
	 * 源用户名，自己
	 */
	public String srcname = null;
	
	/**
	 * 时间戳, 毫秒
	 */
	public long time = 0;
	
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
			jsonObject.put("id", callId);
			jsonObject.put("time", time);
			jsonObject.put("dest", destname);
			
			// The JSON text comes from the instrumented toString; on a JSONException the caller
			// gets an empty string, not null.
			return NBSJSONObjectInstrumentation.toString(jsonObject);
		} catch (JSONException e) {
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
			return "";
		}
	}
	
	/**
	 * A missing key leaves callId, srcname and destname as "" and time as 0, because the AVPushMsg
	 * getters supply those defaults.
	 */
	public static AVPushMsg parseNotifyMsg(JSONObject jsonObject) {
		ASR asr = new ASR();
		
		asr.callId = getString(jsonObject, "id");
		asr.srcname = getString(jsonObject, "srcname");
		asr.time = getLong(jsonObject, "time");
		asr.destname = getString(jsonObject, "dest");
		
		return asr;
	}
	
}
