/*
 * Holds a group update push carrying only the group id and sl; parseNotifyMsg throws when group is
 * absent or empty, before sl is read, and build then returns null.
 */
package com.calvodor.chat.entity;

import android.text.TextUtils;

import org.json.JSONObject;

//群更新推送
public class GUP extends ChatPushMsg {
	public static final String TYPE = "GUP";
	
	/** 群ID */
	public String groupId; 
	
	@Override
	public String getType() {
		return TYPE;
	}
	
	@Override
	public String toString() {
		return new StringBuffer()
		.append(TYPE)
		.append("[")
		.append("groupId=").append(groupId)
		.append("]").toString();
	}
	
	public static GUP parseNotifyMsg(JSONObject jsonObj) {
		GUP msg = new GUP();
		msg.groupId = getString(jsonObj, "group");
		
		if (TextUtils.isEmpty(msg.groupId)) {
			throw new IllegalArgumentException("group id was null.");
		}

		msg.sl = getSl(jsonObj);
		
		return msg;
	}

}
