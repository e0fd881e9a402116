package app.chat.util;

import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMMessage;

import app.imaging.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read state of the members of a group message, read from the message's msgReadUserInfoList
 * attribute once and kept by message id, so read receipts update one shared list.
 */
public class MsgReadInfoManager {
    private static MsgReadInfoManager instance;
    private final Map<String, List<MsgReadUserInfo>> readInfos = new HashMap<>();

    public static synchronized MsgReadInfoManager getInstance() {
        if (instance == null) {
            instance = new MsgReadInfoManager();
        }
        return instance;
    }

    /**
     * The members of message msgId with their read times, or null when the message keeps none.
     */
    public synchronized List<MsgReadUserInfo> getReadInfos(String msgId, EMMessage message) {
        List<MsgReadUserInfo> infos = readInfos.get(msgId);
        if (infos != null) {
            return infos;
        }
        String json = message.getStringAttribute("msgReadUserInfoList", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            infos = GsonProvider.getGson().fromJson(json, new TypeToken<List<MsgReadUserInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (infos != null) {
            readInfos.put(msgId, infos);
        }
        return infos;
    }
}
