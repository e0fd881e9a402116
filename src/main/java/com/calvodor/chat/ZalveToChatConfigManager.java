package com.calvodor.chat;

import android.content.Context;

import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.util.CommonConfig;

/**
 * Settings of the chat module for the signed-in account: the new-message reminder settings the
 * server holds and when the account's groups were last synced.
 */
public class ZalveToChatConfigManager extends CommonConfig {

    public static final String KEY_SYNC_MY_GROUPS_LAST_TIME = "chat.sync.mygroups.lasttime";

    public static ZalveToChatConfigManager mInstance;
    public static String mAccount;

    public static synchronized ZalveToChatConfigManager getInstance(Context context) {
        String account = ZalveTo.getUserName();
        if (mInstance == null || !account.equals(mAccount)) {
            mInstance = new ZalveToChatConfigManager(context, account);
            mAccount = account;
        }
        return mInstance;
    }

    private ZalveToChatConfigManager(Context context, String account) {
        super(context, "zalveto_chat_config_" + account);
    }

    public void setMsgRemindBoolean(String key, boolean value) {
        put(key, value);
    }

    public void setMsgRemindString(String key, String value) {
        put(key, value);
    }

    public void setSyncMyGroupsLastTime() {
        put(KEY_SYNC_MY_GROUPS_LAST_TIME, System.currentTimeMillis());
    }
}
