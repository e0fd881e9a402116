/*
 * Holds a push about a member leaving a group: parseNotifyMsg reads group, total, srcname, leave,
 * ltype and time, then throws if the group id is empty so build returns null.
 */
package com.calvodor.chat.entity;

import android.text.TextUtils;

import org.json.JSONObject;

//离开群推送
public class LMG extends ChatPushMsg {
	public static final String TYPE = "LMG";
	
	public LMG() { }

	/**
	 * 群id
	 */
	public String groupId = null;								
	
	/**
	 * 群成员数量
	 * */
	public int groupUserCount = 0;	
	
	/**
	 * 退群发起人
	 * */
	public String opeUser = null;									
	
	/**
	 * 离开此群成员
	 * */
	public String leaver = null;		
	
	/**
	 * 退群类型 0--正常退群，1--被踢出群聊
	 */
	public int leaveType = -1;
	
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
		.append("groupUserCount=").append(groupUserCount).append(", ")
		.append("opeUser=").append(opeUser).append(", ")
		.append("leaver=").append(leaver).append(", ")
		.append("leaveType=").append(leaveType).append(", ")
		.append("time=").append(time)
		.append("]").toString();
	}
	
	public static LMG parseNotifyMsg(JSONObject jsonObj) {
		LMG msg = new LMG();
		msg.groupId = getString(jsonObj, "group");
		msg.groupUserCount = getInt(jsonObj, "total");
		msg.opeUser = getString(jsonObj, "srcname");
		msg.leaver = getString(jsonObj, "leave");
		// getInt returns 0 when ltype is missing or unreadable, the same value as a normal leave,
		// so the -1 default appears only on instances not made by this method.
		msg.leaveType = getInt(jsonObj, "ltype");
		msg.time = getLong(jsonObj, "time");
		// build sets sl again from the same key.
		msg.sl = getSl(jsonObj);

		if (TextUtils.isEmpty(msg.groupId)) {
			throw new IllegalArgumentException("group id was null.");
		}
		
		return msg;
	}

}
