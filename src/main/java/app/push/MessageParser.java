package app.push;

import android.text.TextUtils;

import com.elnoren.mobile.messagecenter.MessageProfile;

import app.core.main.profile.settings.SettingsPrefs;

import org.json.JSONObject;

/**
 * Reads a pushed message into a MessageProfile. The text is the message JSON itself, or the push
 * vendor's envelope that carries it in body.custom.
 */
public class MessageParser {

    /**
     * Parses text; opened tells that the user is opening the message (a tapped notification), so
     * it is read, otherwise it has just arrived and is unread. Returns null for text that is no
     * message.
     */
    public static MessageProfile parse(String text, boolean opened) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = unwrap(new JSONObject(text));
            if (json == null) {
                return null;
            }
            MessageProfile profile = new MessageProfile();
            profile.setId(json.optString("id"));
            profile.setCataid(json.optInt("cataid"));
            profile.setCataname(json.optString("cataname"));
            profile.setTypeid(json.optInt("typeid"));
            profile.setTypename(json.optString("typename"));
            profile.setTitle(json.optString("title"));
            profile.setSender(json.optString("sender"));
            profile.setSendername(json.optString("sendername"));
            profile.setSendtime(json.optLong("sendtime"));
            profile.setEndtime(json.optLong("endtime"));
            profile.setUpdatetime(json.optLong("updatetime"));
            profile.setDescription(json.optString("description"));
            profile.setBody(json.optString("body"));
            profile.setLogoimg(json.optString("logoimg"));
            profile.setInvaild(json.optInt("invaild"));
            profile.setSid(json.optString("sid"));
            profile.setPid(json.optString("pid"));
            profile.setMessageID(json.optString("messageID"));
            profile.setAtype(json.optInt("atype"));
            profile.setAbname(json.optString("abname"));
            profile.setWt(json.optString("wt"));
            profile.setWst(json.optString("wst"));
            profile.setWlogo(json.optString("wlogo"));
            profile.setUnread(opened ? 0 : 1);
            return profile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The vendor envelope looks like {"body":{"custom":"{...}"}}; the message JSON is returned as
     * it is.
     */
    private static JSONObject unwrap(JSONObject json) throws Exception {
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            String custom = body.optString("custom");
            return TextUtils.isEmpty(custom) ? null : new JSONObject(custom);
        }
        return json;
    }

    /**
     * True when the user turned the new-message tips off in the message settings (the stored
     * value 1 means off).
     */
    public static boolean isDisabled() {
        return SettingsPrefs.zeroInt == 1;
    }
}
