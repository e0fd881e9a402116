/*
 * Holds a group dissolution push: parseNotifyMsg reads gid, owner, time, srcname and sl, and build
 * also copies gid into chatId.
 */
package com.calvodor.chat.entity;

import org.json.JSONObject;

//群解散推送
public class TRG extends ChatPushMsg {
	public static final String TYPE = "TRG";

	/**
	 * 消息ID
	 */
	public String msgSerialNum; 
	
	/**
	 * 群id
	 */
	public String groupId;
	
	/**
	 * 群创建者
	 */
	public String groupCreater;
	
	/**
	 * 时间戳
	 */
	public long time;
	
	/**
	 * 发送方账号
	 */
	public String sender;
	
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
		.append("groupCreater=").append(groupCreater).append(", ")
		.append(", ")
		.append("time=").append(time).append(", ")
		.append("sender=").append(sender)
		.append("]").toString();
	}
	
	public static TRG parseNotifyMsg(JSONObject jsonObj) {
		TRG msg = new TRG();
		// The group key here is gid rather than group as in the other group pushes, and there is
		// no empty check, so a missing gid gives an empty groupId and chatId.
		msg.groupId = getString(jsonObj, "gid");
		msg.groupCreater = getString(jsonObj, "owner");
		msg.time = getLong(jsonObj, "time");
		msg.sender = getString(jsonObj, "srcname");
		msg.sl = getSl(jsonObj);
		return msg;
	}

}
