/*
 * Models a call cancel carrying call id, sender, timestamp and video flag, and writes and reads it
 * under the keys type, srcname, src, id, time and isvideo.
 */
package com.calvodor.av.entity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消呼叫
 */
@NBSInstrumented()
public class RMC extends AVPushMsg {

	public static final  String TYPE = "RMC";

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
	 * 时间戳， 毫秒
	 */
	public long time = 0;
	
	/**
	 * 通话类型： true表示视频通话；false表示语音通话
	 */
	public boolean isVideoCall = false;
	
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
			// The flag goes out as 1 or 0, and parseNotifyMsg maps only 1 back to true.
			jsonObject.put("isvideo", isVideoCall ? 1 : 0);
			
			return NBSJSONObjectInstrumentation.toString(jsonObject);
		} catch (JSONException e) {
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
			return "";
		}
	}
	
	public static AVPushMsg parseNotifyMsg(JSONObject jsonObject) {
		RMC rmc = new RMC();
		
		rmc.callId = getString(jsonObject, "id");
		rmc.src = getString(jsonObject, "src");
		rmc.srcname = getString(jsonObject, "srcname");
		rmc.time = getLong(jsonObject, "time");
		// The has check keeps the field's false default when the key is absent; getInt would give
		// 0 and so false anyway, so the guard matters only if that default changes.
		if (jsonObject.has("isvideo")) {
			rmc.isVideoCall = getInt(jsonObject, "isvideo") == 1;
		}
		
		return rmc;
	}
}
