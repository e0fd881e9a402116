/*
 * Turns an attachment JSON string into an Attachment by taking the first entry of its "videolist"
 * array and deserializing that entry's "attachment" string field with GsonFactory. Malformed JSON,
 * a missing or empty list, or any other exception all end in a null return, so callers must handle
 * null.
 */
package app.attachment.player;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.account.AccountManager;

import app.json.GsonFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentParser {

    public static Attachment parseAttachment(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int playPosition = object.optInt("playPosition", 0);
            String videoInfoURLStr = object.optString("videoInfoURLStr");
            StringBuffer sb = new StringBuffer(videoInfoURLStr);
            if (!TextUtils.isEmpty(videoInfoURLStr) && videoInfoURLStr.contains("?")) {
                String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                sb.append("puid=" + puid);
            }
            String realUrl = sb.toString();
            JSONArray array = object.optJSONArray("videolist");
            if (array != null && array.length() > 0) {
                // Only index 0 is used and later entries are ignored; a non-object element fails
                // the cast and falls through to the null return.
                Object videoObject = array.get(0);
                JSONObject o = (JSONObject) videoObject;
                String v = o.optString("attachment");
                return GsonFactory.fromJson(v, Attachment.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
