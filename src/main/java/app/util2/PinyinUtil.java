package app.util2;

import app.contacts.pinyin.PinyinConverter;

import java.util.Locale;

/**
 * Pinyin of a text for sorting and matching names.
 */
public class PinyinUtil {

    /**
     * The text with each Chinese character replaced by its pinyin, in lower case; "" for null.
     * For example "张Tom" gives "zhangtom".
     */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (PinyinConverter.Token token : PinyinConverter.getInstance().convert(text)) {
            sb.append(token.type == PinyinConverter.Token.PINYIN ? token.pinyin : token.text);
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }
}
