/*
 * Holds a request to clear one conversation's messages: parseNotifyMsg reads chatid and sl, and
 * getJson writes chatid with the ODR type back to JSON.
 */
package com.calvodor.chat.entity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请清除某个会话消息
 */
@NBSInstrumented
public class ODR extends ChatPushMsg {
	public static final String TYPE = "ODR";
	
	/**
	 * This field hides the inherited chatId: parseNotifyMsg and getJson use it, while code holding
	 * the object as a ChatPushMsg reads the base field, which build does not set for ODR.
	 */
	public String chatId;
	
	@Override
	public String getType() {
		return TYPE;
	}

	public String getJson() {
		try {
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("chatid", chatId);
			dataJsonObject.put("type", getType());
			
			return NBSJSONObjectInstrumentation.toString(dataJsonObject);
		} catch (JSONException e) {
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
		}

		return "";
	}
	
	public static ODR parseNotifyMsg(JSONObject jsonObj) {
		ODR msg = new ODR();
		msg.chatId = getString(jsonObj, "chatid");
		msg.sl = getSl(jsonObj);
		return msg;
	}
}
