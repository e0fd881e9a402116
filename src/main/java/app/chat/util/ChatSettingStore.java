package app.chat.util;

import android.content.Context;

import app.image3.PreferenceUtils;

/**
 * Chat setting kept in the app preferences; the web-browser command clears its flag before it
 * opens the pushed page.
 */
public class ChatSettingStore {
    private static final String KEY_FLAG = "chat_setting_flag";
    private static ChatSettingStore instance;
    private final Context context;

    public ChatSettingStore(Context context) {
        this.context = context;
    }

    public static synchronized ChatSettingStore getInstance(Context context) {
        if (instance == null) {
            instance = new ChatSettingStore(context.getApplicationContext());
        }
        return instance;
    }

    public void setFlag(boolean flag) {
        PreferenceUtils.putBoolean(context, KEY_FLAG, flag);
    }
}
