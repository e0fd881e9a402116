/*
 * Holds a group chat message push. parseNotifyMsg fills the common fields, upper-cases mime and
 * reads only the fields that kind carries: text and remind for TEXT, file id, size and name for
 * IMAGE, AUDIO, VIDEO and FILE, plus image size, duration or thumbnail id where they apply, and
 * text for CUSTOM. Fields of other kinds keep their Java defaults. A push with no group id is
 * rejected by throwing, which ChatPushMsg.build turns into a null result.
 */
package com.calvodor.chat.entity;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Locale;

//群消息推送
public class GMG extends ChatPushMsg {
	public static final String TYPE = "GMG";
	
	/** 群ID */
	public String groupId;						
	
	/** 消息序列号*/
	public String msgSerialNum;
	
	/** 发送方账号 */
	public String sender; 
	
	/** 发送方id */
	public String senderUid;
	
	/** 发送方时间戳*/
	public long time;		
	
	/** 消息类型 */
	public String msgType; 
	
	/** 扩展字段 */
	public String extension;
	
	/** 文本消息内容*/
	public String content;								
	
	/** @成员账号 remind */
	public String atUser;

	/** 预览 */
	public String msgSummary;
	
	/** 文件消息文件id*/
	public long fileId;			
	
	/** 视频消息缩略图文件id*/
	public long thumbFileId;					
	
	/** 文件大小 */
	public long fileSize;									
	
	/** 播放时长*/
	public int duration;
	
	/** 文件名 */
	public String fileName;	
	
	/** 照片宽度 */
	public int imgWidth;

	/** 照片高度 */
	public int imgHeight;
	
	@Override
	public String getType() {
		return TYPE;
	}
	
	@Override
	public String toString() {
		// Leaves out senderUid, atUser, msgSummary and the image width and height.
		return new StringBuffer()
		.append(TYPE)
		.append("[")
		.append("groupId=").append(groupId).append(", ")
		.append("msgSerialNum=").append(msgSerialNum).append(", ")
		.append("sender=").append(sender).append(", ")
		.append("time=").append(time).append(", ")
		.append("msgType=").append(msgType).append(", ")
		.append("extension=").append(extension).append(", ")
		.append("content=").append(content).append(", ")
		.append("fileId=").append(fileId).append(", ")
		.append("thumbFileId=").append(thumbFileId).append(", ")
		.append("fileSize=").append(fileSize).append(", ")
		.append("fileName=").append(fileName).append(", ")
		.append("duration=").append(duration)
		.append("]").toString();
	}
	
	public static GMG parseNotifyMsg(JSONObject jsonObj) {
		GMG msg = new GMG();
		msg.groupId = getString(jsonObj, "group");
		msg.msgSerialNum = getString(jsonObj, "id");
		msg.senderUid = getString(jsonObj ,"src");
		msg.time = getLong(jsonObj, "time");
		msg.sender = getString(jsonObj, "srcname");
		msg.extension = getString(jsonObj, "ext");
		msg.sl = getSl(jsonObj);
		msg.msgSummary = getString(jsonObj, "msgsum");
		// Locale.ROOT keeps the case change independent of the device language, so "image" maps to
		// "IMAGE"; a missing mime gives "" and matches no branch below.
		msg.msgType = getString(jsonObj, "mime").toUpperCase(Locale.ROOT);
		
		if ("TEXT".equals(msg.msgType)) {
			msg.content = getString(jsonObj, "text");
			// remind is read only for text messages; every other kind leaves atUser null.
			msg.atUser=getString(jsonObj, "remind");
		} 
		else if ("IMAGE".equals(msg.msgType)) {
			msg.fileId = getLong(jsonObj, "fid");
			msg.fileSize = getLong(jsonObj, "size");
			msg.fileName = getString(jsonObj, "filename");
			msg.imgWidth = getInt(jsonObj, "width");
			msg.imgHeight = getInt(jsonObj, "height");
		} 
		else if ("AUDIO".equals(msg.msgType)) {
			msg.duration = getInt(jsonObj, "duration");
			msg.fileId = getLong(jsonObj, "fid");
			msg.fileSize = getLong(jsonObj, "size");
			msg.fileName = getString(jsonObj, "filename");
		} 
		else if ("VIDEO".equals(msg.msgType)) {
			msg.duration = getInt(jsonObj, "duration");
			msg.fileId = getLong(jsonObj, "fid");
			msg.fileSize = getLong(jsonObj, "size");
			msg.fileName = getString(jsonObj, "filename");
			// ftid is read only for VIDEO, so thumbFileId stays 0 for every other kind.
			msg.thumbFileId = getLong(jsonObj, "ftid");
		} 
		else if ("FILE".equals(msg.msgType)) {
			msg.fileId = getLong(jsonObj, "fid");
			msg.fileSize = getLong(jsonObj, "size");
			msg.fileName = getString(jsonObj, "filename");
		}
		else if ("CUSTOM".equals(msg.msgType)) {
			msg.content = getString(jsonObj, "text");
		}

		// Checked after all parsing, so an empty group id discards the whole message; build
		// catches the exception and returns null.
		if (TextUtils.isEmpty(msg.groupId)) {
			throw new IllegalArgumentException("group id was null.");
		}

		return msg;
	}

}
