package com.calvodor.multiVoice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A meeting invitation received as an "INV" message: who invited, to which room.
 */
public class ZalveToMeetingInvitedInfoBean {
	public String type;
	public String srcAccount;
	public String roomId;
	public String extension;

	/**
	 * Returns null when the text is not a JSON object.
	 */
	public static ZalveToMeetingInvitedInfoBean parseJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			ZalveToMeetingInvitedInfoBean info = new ZalveToMeetingInvitedInfoBean();
			info.type = object.optString("type");
			info.srcAccount = object.optString("src");
			info.roomId = object.optString("room");
			info.extension = object.optString("ext");
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
