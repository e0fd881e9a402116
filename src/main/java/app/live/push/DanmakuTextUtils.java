package app.live.push;

import android.content.Context;

import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers of the live danmaku: blank checks, and the large emoji that a message made of a
 * single emoji token is drawn as.
 */
public class DanmakuTextUtils {
    /**
     * Size in dp of an emoji sent alone.
     */
    public static final int BIG_EMOJI_SIZE = 40;

    /**
     * One emoji of the large emoji panel: the token sent as text, like "[微笑]", and its picture.
     */
    public static class Emoji {
        public String text;
        public int resId;

        public Emoji(String text, int resId) {
            this.text = text;
            this.resId = resId;
        }

        public String getText() {
            return text;
        }

        public int getResId() {
            return resId;
        }
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The emoji of the chat panel, in panel order.
     */
    public static List<Emoji> getEmojis() {
        List<Emoji> emojis = new ArrayList<>();
        for (SmileUtils.SmileData smileData : SmileUtils.listPanelSmile) {
            emojis.add(new Emoji(smileData.text, smileData.resId));
        }
        return emojis;
    }

    /**
     * True when the message is exactly one known emoji token.
     */
    public static boolean isSpecialMessage(String message) {
        return message != null && SmileUtils.mapAllSmile.containsKey(message.trim());
    }

    /**
     * The message with its emoji drawn large.
     */
    public static CharSequence formatSpecialMessage(Context context, String message) {
        return SmileUtils.getSmiledTextByIconSize(context, message.trim(), BIG_EMOJI_SIZE);
    }
}
