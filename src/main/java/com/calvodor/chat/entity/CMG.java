/*
 * Holds a group conversation state push. parseNotifyMsg copies group, gname, total, time, srcname,
 * descri and mask into the public fields, and takes sl through the ChatPushMsg helpers;
 * ChatPushMsg.build calls it when type is CMG.
 */
package com.calvodor.chat.entity;

import org.json.JSONObject;

// 群会话状态变化推送
public class CMG extends ChatPushMsg {
	public static final String TYPE = "CMG";

	/** 群id */
	public String groupId;
	
	/** 群名称 */
	public String groupName;
	
	/** 群当前人数 */
	public int groupUserCounts;
	
	/** 时间 */
	public long time;
	
	/** 操作者  */
	public String sender;
	
	/** 群描述  */
	public String groupDescription; 
	
	/** 会话状态 */
	public int remindStatus = -1;
	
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
		.append("groupName=").append(groupName).append(", ")
		.append("groupUserCounts=").append(groupUserCounts).append(", ")
		.append("time=").append(time).append(", ")
		.append("sender=").append(sender).append(", ")
		.append("groupDescription=").append(groupDescription)
		.append("]").toString();
	}
	
	public static CMG parseNotifyMsg(JSONObject jsonObj) {
		CMG msg = new CMG();
		msg.groupId = getString(jsonObj, "group");
		msg.groupName = getString(jsonObj, "gname");
		msg.groupUserCounts = getInt(jsonObj, "total");
		msg.time = getLong(jsonObj, "time");
		msg.sender = getString(jsonObj, "srcname");
		msg.groupDescription = getString(jsonObj, "descri");
		// A missing mask makes getInt return 0, so the -1 default only survives on instances not
		// built here; toString does not print this field.
		msg.remindStatus = getInt(jsonObj, "mask");
		msg.sl = getSl(jsonObj);
		return msg;
	}
}
