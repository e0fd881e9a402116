/*
 * Represents a message-read notice: parseNotifyMsg takes the message id and sl from a push, and
 * getJson builds the outgoing payload with that id and the MRD type, returning an empty string if
 * building fails.
 */
package com.calvodor.chat.entity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

//消息已读
@NBSInstrumented
public class MRD extends ChatPushMsg {
	public static final String TYPE = "MRD";
	
	public String msgSerialNum;

	@Override
	public String getType() {
		return TYPE;
	}

	public String getJson() {
		try {
			JSONObject dataJsonObject = new JSONObject();
			// A null msgSerialNum leaves id out, because put with null removes the key.
			dataJsonObject.put("id", msgSerialNum);
			dataJsonObject.put("type", getType());
			
			return NBSJSONObjectInstrumentation.toString(dataJsonObject);
		} catch (JSONException e) {
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
		}

		return "";
	}
	
	public static MRD parseNotifyMsg(JSONObject jsonObj) {
		MRD msg = new MRD();
		msg.msgSerialNum = getString(jsonObj, "id");
		msg.sl = getSl(jsonObj);
		return msg;
	}
}
