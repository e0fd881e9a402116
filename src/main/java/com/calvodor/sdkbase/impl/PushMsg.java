/*
 * Base for push messages: build reads the JSON type field and chooses a parser, and the static
 * getters return defaults in place of absent or mistyped keys. Subclasses report their type and
 * JSON form.
 */
package com.calvodor.sdkbase.impl;

import android.text.TextUtils;

import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONObject;

public abstract class PushMsg {

	public static final String TAG = "PushMsg";

	/**
	 * 解析消息
	 * 
	 * @param msgJson 消息的json字符串
	 * @return 解析出的消息，无法解析时返回null
	 */
	public static PushMsg build(String msgJson) {
		// Null or empty input returns null before any parsing.
		if (TextUtils.isEmpty(msgJson)) {
			return null;
		}

		try {
			JSONObject jreq = new JSONObject(msgJson);
			// getString throws when type is absent; the catch below turns that into a null result.
			String type = jreq.getString("type");
			if (PPM.TYPE.equals(type)) {
				return PPM.parseNotifyMsg(jreq);
			} else if("PPMC".equals(type)){
				return PPM.parseNotifyMsg(jreq);
			} else {
				ZalveToLog.w(TAG, "unKnow message = " + msgJson);
			}
		} catch (Exception e) {
			ZalveToLog.e(TAG, "build -- error info=" + e.getMessage(), e);
		}
		
		return null;
	}

	public static int getInt(JSONObject jo, String key) {
		try {
			// An absent key gives 0; a present value that is not a number throws and also gives 0.
			return jo.has(key) ? jo.getInt(key) : 0;
		} catch (Exception e) {
			ZalveToLog.w(TAG, "getInt -- not find key =" + key);
			return 0;
		}
	}
	
	public static long getLong(JSONObject jo, String key) {
		try {
			return jo.has(key) ? jo.getLong(key) : 0;
		} catch (Exception e) {
			ZalveToLog.w(TAG, "getLong -- not find key =" + key);
			return 0;
		}
	}

	public static String getString(JSONObject jo, String key) {
		try {
			// An absent key gives ""; a failed read is caught and also gives "".
			return jo.has(key) ? jo.getString(key) : "";
		} catch (Exception e) {
			ZalveToLog.w(TAG, "getString -- not find key =" + key);
			return "";
		}
	}

	// 返回类型
	public abstract String getType();
	// 返回json格式数据
	public abstract String getJson();
}
