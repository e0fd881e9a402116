/*
 * Holds a read receipt for one message: parseNotifyMsg reads id and sl, and getJson serializes id
 * plus the MRV type into a JSON string, logging and returning an empty string on a JSONException.
 */
package com.calvodor.chat.entity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

//消息已读回执
@NBSInstrumented
public class MRV extends ChatPushMsg {
public static final String TYPE = "MRV";
	
	public String msgSerialNum;

	@Override
	public String getType() {
		return TYPE;
	}
	
	public String getJson() {
		try {
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("id", msgSerialNum);
			dataJsonObject.put("type", getType());
			// The payload matches MRD's except for the type value, MRV instead of MRD.
			return NBSJSONObjectInstrumentation.toString(dataJsonObject);
		} catch (JSONException e) {
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
		}

		return "";
	}
	
	public static MRV parseNotifyMsg(JSONObject jsonObj) {
		MRV msg = new MRV();
		msg.msgSerialNum = getString(jsonObj, "id");
		msg.sl = getSl(jsonObj);
		return msg;
	}
}
