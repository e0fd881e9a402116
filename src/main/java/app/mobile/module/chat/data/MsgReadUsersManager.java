package app.mobile.module.chat.data;

import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import app.chat.util.MsgReadInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the members a group message was sent to into readers and non-readers, from the read
 * state the message keeps (kept up to date by the CMD_GROUP_MSG_READ receipts).
 */
public class MsgReadUsersManager {
    private static MsgReadUsersManager instance;

    public static synchronized MsgReadUsersManager getInstance() {
        if (instance == null) {
            instance = new MsgReadUsersManager();
        }
        return instance;
    }

    /**
     * Readers and non-readers of message msgId, or null when the message or its read state is
     * not on this device.
     */
    public MsgReadUsers getMsgReadUsers(String msgId) {
        EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
        if (message == null) {
            return null;
        }
        List<MsgReadUserInfo> infos = MsgReadInfoManager.getInstance().getReadInfos(msgId, message);
        if (infos == null) {
            return null;
        }
        List<MsgReadUserInfo> readUsers = new ArrayList<>();
        List<String> unreadUserIds = new ArrayList<>();
        for (MsgReadUserInfo info : infos) {
            if (info == null) {
                continue;
            }
            if (info.getTime() > 0) {
                readUsers.add(info);
            } else {
                unreadUserIds.add(info.getFromUid());
            }
        }
        MsgReadUsers readUsersResult = new MsgReadUsers();
        readUsersResult.setReadUsers(readUsers);
        readUsersResult.setUnReadUserIds(unreadUserIds);
        return readUsersResult;
    }
}
