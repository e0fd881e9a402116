/*
 * build parses raw JSON text, reads its "type" field and hands the object to the parser of NCR,
 * RJC, RMC or ASR. Each subclass reports its type string and writes itself back to JSON, and the
 * static getters read single fields with zero or empty defaults.
 */
package com.calvodor.av.entity;

import android.text.TextUtils;

import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AVPushMsg {

	public static final String TAG = AVPushMsg.class.getSimpleName();
	
	public abstract String getType();
	
	/**
	 * 获取推送消息的json格式数据
	 */
	public abstract String getJson();
	
	/**
	 * Returns null for empty input, malformed JSON, a missing "type" key or a type none of the
	 * four parsers claims; errors are logged, not thrown.
	 */
	public static AVPushMsg build(String msgContent) {
		if (TextUtils.isEmpty(msgContent)) {
			return null;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(msgContent);
			String type = jsonObject.getString("type");
		
			if(NCR.TYPE.equals(type)) {
				return NCR.parseNotifyMsg(jsonObject);
			} else if(RJC.TYPE.equals(type)) {
				return RJC.parseNotifyMsg(jsonObject);
			} else if(RMC.TYPE.equals(type)) {
				return RMC.parseNotifyMsg(jsonObject);
			} else if(ASR.TYPE.equals(type)) {
				return ASR.parseNotifyMsg(jsonObject);
			} 
		} catch (Exception e) {
			ZalveToLog.e(TAG, "build -- error info=" + e.getMessage(), e);
		} 
		
		return null;
	}
	
	/**
	 * Gives 0 both when the key is absent and when its value can't be read as an int, so a real 0
	 * can't be told from a missing one.
	 */
	public static int getInt(JSONObject jsonObject, String key) {
		try {
			int result = 0;
			if(jsonObject.has(key)) {
				result = jsonObject.getInt(key);
			}
			return result;
		} catch (JSONException e) {
			ZalveToLog.w(TAG, "getInt -- not find key =" + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static long getLong(JSONObject jsonObject, String key) {
		try {
			long result = 0;
			if(jsonObject.has(key)) {
				result = jsonObject.getLong(key);
			}
			return result;
		} catch (JSONException e) {
			ZalveToLog.w(TAG, "getLong -- not find key =" + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * An absent key yields "" rather than null, so callers can test with isEmpty without a null
	 * check.
	 */
	public static String getString(JSONObject jsonObject, String key) {
		try {
			String result = "";
			if(jsonObject.has(key)) {
				result = jsonObject.getString(key);
			} 
			return result;
		} catch (JSONException e) {
			ZalveToLog.w(TAG, "getString -- not find key =" + key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
