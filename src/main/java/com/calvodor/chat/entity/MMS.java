/*
 * Holds a one-to-one chat message push. parseNotifyMsg reads the common fields including dest,
 * then uses the upper-cased mime to pick the payload: text for TEXT and CUSTOM, and file id, size
 * and name for IMAGE, AUDIO, VIDEO and FILE, plus width and height, duration or thumbnail id where
 * the kind has them. ChatPushMsg.build calls it and then derives chatId from srcname and dest.
 */
package com.calvodor.chat.entity;

import java.util.Locale;

import org.json.JSONObject;

//点对点消息推送
public class MMS extends ChatPushMsg {
	public static final String TYPE = "MMS";

	/**
	 * 消息ID
	 */
	public String msgSerialNum; 
	
	/**
	 * 发送方账号
	 */
	public String sender;
	
	/**
	 * 发送方id
	 */
	public String senderUid;
	
	/**
	 * 时间戳
	 */
	public long time;
	
	/**
	 * 目的人
	 */
	public String dest;
	
	/**
	 * 消息类型
	 */
    public String msgType; 
    
    /**
     * 扩展字段
     */
    public String extension;
    
    /**
     * 文本消息内容
     */
	public String content;
	
	/**
	 * 文件消息文件id
	 */
	public long fileId;
	
	/**
	 * 文件大小
	 */
	public long fileSize;
	
	/**
	 * 文件名
	 */
	public String fileName;
	
	/**
	 * 播放时长
	 */
	public int duration;
	
	/** 视频缩略图文件id*/
	public long thumbFileId;
	
	/** 照片宽度 */
	public int imgWidth;

	/** 照片高度 */
	public int imgHeight;

	/** 预览 */
	public String msgSummary;
	
	
	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String toString() {
		// Omits senderUid, dest, thumbFileId, image width and height, and msgSummary.
		return new StringBuffer()
		.append(TYPE)
		.append("[")
		.append("msgSerialNum=").append(msgSerialNum).append(", ")
		.append("sender=").append(sender).append(", ")
		.append("time=").append(time).append(", ")
		.append("msgType=").append(msgType).append(", ")
		.append("extension=").append(extension).append(", ")
		.append("content=").append(content).append(", ")
		.append("fileId=").append(fileId).append(", ")
		.append("fileSize=").append(fileSize).append(", ")
		.append("fileName=").append(fileName).append(", ")
		.append("duration=").append(duration)
		.append("]").toString();
	}
	
	public static MMS parseNotifyMsg(JSONObject jsonObj) {
		MMS msg = new MMS();
		msg.msgSerialNum = getString(jsonObj, "id");
		msg.senderUid = getString(jsonObj ,"src");
		msg.time = getLong(jsonObj, "time");
		msg.sender = getString(jsonObj, "srcname");
		msg.extension = getString(jsonObj, "ext");
		// dest is stored here and also read by build, which picks it as chatId when the sender is
		// the current user.
		msg.dest = getString(jsonObj, "dest");
		msg.sl = getSl(jsonObj);
		msg.msgSummary = getString(jsonObj, "msgsum");
		// Locale.ROOT makes "video" become "VIDEO" whatever the device language; an absent mime
		// yields "" so none of the branches run and the payload fields keep their defaults.
		msg.msgType = getString(jsonObj, "mime").toUpperCase(Locale.ROOT);
		
		
		// Unlike GMG there is no remind field and no empty id check, so a push missing most keys
		// still yields a message.
		if ("TEXT".equals(msg.msgType)) {
			msg.content = getString(jsonObj, "text");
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
		
		return msg;
	}

}
