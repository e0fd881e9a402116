/*
 * Carries a message receipt: parseNotifyMsg reads id, value and sl from a push, and getJson writes
 * the id, the MCS type and the receipt value back out as a JSON string.
 */
package com.calvodor.chat.entity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

//消息回执
@NBSInstrumented
public class MCS extends ChatPushMsg {
	public static final String TYPE = "MCS";

	/**
	 * 获取消息类别
	 */
	public String getType() {
		return TYPE;
	}
	
	/**
	 * 消息的ID
	 */
	public String msgSerialNum;
	
	/**
	 * 回执值
	 */
	public String receiptValue;
	
	public String getJson() {
		try {
			JSONObject dataJsonObject = new JSONObject();
			// JSONObject.put with a null value removes the key, so an unset field is simply absent
			// from the output.
			dataJsonObject.put("id", msgSerialNum);
			dataJsonObject.put("type", getType());
			dataJsonObject.put("value", receiptValue);
			
			return NBSJSONObjectInstrumentation.toString(dataJsonObject);
		} catch (JSONException e) {
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
		}

		return "";
	}
	
	public static MCS parseNotifyMsg(JSONObject jsonObj) {
		MCS msg = new MCS();
		msg.msgSerialNum = getString(jsonObj, "id");
		msg.receiptValue =  getString(jsonObj, "value");
		msg.sl = getSl(jsonObj);
		return msg;
	}
}
