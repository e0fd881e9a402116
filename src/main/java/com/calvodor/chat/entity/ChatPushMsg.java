/*
 * Turns one pushed JSON string into a typed chat message: build reads type, calls the matching
 * subclass parser, sets chatId for some types and resets sl on any result. The static getters
 * shared by every parser catch all exceptions and fall back to 0 or an empty string. So build
 * returns null only when the text is empty, type is missing or unknown, or a parser throws.
 */
package com.calvodor.chat.entity;

import android.text.TextUtils;

import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatPushMsg {
	public static final String TAG = "ChatPushMsg";
	
	/**
	 * Set by build only for MMS, GMG, JMG, LMG, GUP and TRG; every other type leaves it null.
	 */
	public String chatId; // 会话Id
	
	public long sl = 0;
	
	public abstract String getType();

	public static ChatPushMsg build(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		ChatPushMsg msg = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String type = jsonObject.getString("type");
			if (MMS.TYPE.equals(type)) {
				msg = MMS.parseNotifyMsg(jsonObject);
				// When srcname matches ZalveTo.getUserName(), the chat is keyed by dest, otherwise
				// by srcname, so messages sent and received with the same person share one chatId.
				if (getString(jsonObject, "srcname").equals(ZalveTo.getUserName())) {
					msg.chatId = getString(jsonObject, "dest");
				} else {
					msg.chatId = getString(jsonObject, "srcname");
				}
				
			} else if (GMG.TYPE.equals(type)) {
				msg = GMG.parseNotifyMsg(jsonObject);
				msg.chatId = getString(jsonObject, "group");
				
			} else if (JMG.TYPE.equals(type)) {
				msg = JMG.parseNotifyMsg(jsonObject);
				msg.chatId = getString(jsonObject, "group");
				
			} else if (LMG.TYPE.equals(type)) {
				msg = LMG.parseNotifyMsg(jsonObject);
				msg.chatId = getString(jsonObject, "group");
				
			} else if (GUP.TYPE.equals(type)) {
				msg = GUP.parseNotifyMsg(jsonObject);
				msg.chatId = getString(jsonObject, "group");
				
			} else if (RevokeMessage.TYPE.equals(type)) {
				msg = RevokeMessage.parseNotifyMsg(jsonObject);
				
			} else if (CMG.TYPE.equals(type)) {
				msg = CMG.parseNotifyMsg(jsonObject);
				
			} else if (MRV.TYPE.equals(type)) {
				msg = MRV.parseNotifyMsg(jsonObject);
				
			} else if (MRD.TYPE.equals(type)) {
				msg = MRD.parseNotifyMsg(jsonObject);
				
			} else if (MCS.TYPE.equals(type)) {
				msg = MCS.parseNotifyMsg(jsonObject);
				
			} else if (TRG.TYPE.equals(type)) {
				msg = TRG.parseNotifyMsg(jsonObject);
				msg.chatId = getString(jsonObject, "gid");
				
			} else if (ODR.TYPE.equals(type)) {
				msg = ODR.parseNotifyMsg(jsonObject);
			}
 
			if(msg != null) {
				// Overwrites whatever sl the parser set, so the value JMG reads with getLong is
				// replaced by getSl's result.
				msg.sl = getSl(jsonObject);
			}
		} catch (Exception e) {
			ZalveToLog.w(TAG, "build -- error info=" + e.getMessage());
		}
		return msg;

	}

	/**
	 * 获取单层json中指定key的值(int型)
	 * @param json
	 * @param key
	 * @return
	 *            key对应的值，异常情况下返回0
	 */
	public static int getInt(JSONObject json, String key) {
		int data = 0;
		try {
			// An absent key gives 0 silently; a value that cannot be read as an int throws
			// JSONException, is logged and still yields 0, and a null json falls to the general
			// catch.
			data = json.has(key) ? json.getInt(key) : 0;
		} catch (JSONException e) {
			ZalveToLog.w(TAG, "getInt -- not find key =" + key);
		}  catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * 获取单层json中指定key的值(long型)
	 * @param json
	 * @param key
	 * @return
	 *            key对应的值，异常情况下返回0
	 */
	public static long getLong(JSONObject json, String key) {
		long data = 0;
		try {
			data = json.has(key) ? json.getLong(key) : 0;
		} catch (JSONException e) {
			ZalveToLog.w(TAG, "getLong -- not find key =" + key);
		}  catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
	
	/**
	 * 获取单层json中sl字段的值(long型)
	 * @param json
	 * @return
	 *            sl对应的值，为空或异常情况下返回0
	 */
	public static long getSl(JSONObject json) {
		long data = 0;
		try {
			// A numeric sl comes back from optString as text, so 42 becomes "42" and parses to 42;
			// a non-numeric string throws NumberFormatException and leaves 0.
			String sl = json.optString("sl", null);
			data = TextUtils.isEmpty(sl) ? 0 : Long.parseLong(sl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
	
	/**
	 * 获取单层json中指定key的值(String型)
	 * @param json
	 * @param key
	 * @return
	 *            key对应的值，异常情况下返回空字符串
	 */
	public static String getString(JSONObject json, String key) {
		String data = "";
		try {
			data = json.has(key) ? json.getString(key) : "";
		} catch (JSONException e) {
			ZalveToLog.w(TAG, "getString -- not find key =" + key);
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return data;
	}
}
