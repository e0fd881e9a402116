/*
 * Holds a push that withdraws an earlier message, built by ChatPushMsg.build for type MSR; build
 * sets no chatId for it.
 */
package com.calvodor.chat.entity;

import org.json.JSONObject;

public class RevokeMessage extends ChatPushMsg {
	public static final String TYPE = "MSR";

	/** revoke message id */
	public String mId;

	/** id of the revoked message. */
	public String mRevokedId;

	/** uid of the sender */
	public String mSrcUid;

	/** sender */
	public String mSrcName;

	/** send time */
	public long mTime;

	public String getType() {
		return TYPE;
	}

	/**
	 * Returns the id of the withdrawn message (revokeid), not mId, which is the id of this revoke
	 * push itself.
	 */
	public String getRevokeMsgId() {
		return mRevokedId;
	}

	public static RevokeMessage parseNotifyMsg(JSONObject msgJsonObj) {
		RevokeMessage message = new RevokeMessage();
		message.mId = getString(msgJsonObj, "id");
		// A missing revokeid makes getString return an empty string, so getRevokeMsgId returns ""
		// rather than null.
		message.mRevokedId = getString(msgJsonObj, "revokeid");
		message.mSrcUid = getString(msgJsonObj, "src");
		message.mSrcName = getString(msgJsonObj, "srcname");
		message.mTime = getLong(msgJsonObj, "time");
		message.sl = getSl(msgJsonObj);
		return message;
	}

	@Override
	public String toString() {
		return new StringBuffer().append(TYPE).append("[").append("mId=")
				.append(mId).append(", ").append("mRevokedId=").append(mRevokedId)
				.append(", ").append("mSrcUid=").append(mSrcUid).append(", ")
				.append("mSrcName=").append(mSrcName).append(", ").append("mTime=")
				.append(mTime).append(", ").append("TYPE=").append(TYPE)
				.append("]").toString();
	}
}
