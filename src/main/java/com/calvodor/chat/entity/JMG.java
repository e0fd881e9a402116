/*
 * Holds a push about members joining a group, with group id, member total, inviter, invitees and
 * time, parsed from one JSON object.
 */
package com.calvodor.chat.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

//加入群推送
public class JMG extends ChatPushMsg {
	public static final String TYPE = "JMG";
	
	public JMG() { }

	/**
	 * 群id
	 */
	public String groupId = null;									
	
	/**
	 * 群成员数量
	 */
	public int groupUserCount = 0;	
	
	/**
	 * 邀请人
	 */
	public String inviter = null;									
	
	/**
	 * 被邀请人
	 */
	public String invitees = null;
	
	/**
	 * 时间戳
	 */
	public long time = 0;
	
	@Override
	public String getType() {
		return TYPE;
	}
	
	@Override
	public String toString() {
		return new StringBuffer()
		.append(TYPE)
		.append("[")
		.append("groupId=").append(groupId).append(", ")
		.append("gourpUserCount=").append(groupUserCount).append(", ")
		.append("inviter=").append(inviter).append(", ")
		.append("invitees=").append(invitees).append(", ")
		.append("time=").append(time)
		.append("]").toString();
	}
	
	public static JMG parseNotifyMsg(JSONObject jsonObj) throws JSONException {
		JMG msg = new JMG();
		// Unlike the other parsers this reads group directly, so a missing key throws
		// JSONException here, while an empty value reaches the IllegalArgumentException check
		// below; build catches both.
		msg.groupId = jsonObj.getString("group");
		// optInt returns 0 when total is absent or unreadable.
		msg.groupUserCount = jsonObj.optInt("total", 0);
		msg.inviter = getString(jsonObj, "srcname");
		msg.invitees = getString(jsonObj, "join");
		msg.time = getLong(jsonObj, "time");
		// build later overwrites this with getSl.
		msg.sl = getLong(jsonObj, "sl");
		
		if (TextUtils.isEmpty(msg.groupId)) {
			throw new IllegalArgumentException("group id was null.");
		}

		return msg;
	}

}
