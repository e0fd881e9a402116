package app.mobile.main.chat.util;

import app.util2.PinyinUtil;

/**
 * Reads numbers written in Chinese (九十五, 一百零二, 两千) and gives the pinyin of names.
 */
public class ChineseTextUtil {

    private static final String DIGITS = "零一二三四五六七八九";

    /**
     * The value of a Chinese numeral, or -1 when the text holds anything else.
     */
    public static long parseChineseNumber(String text) {
        if (text == null || text.trim().isEmpty()) {
            return -1;
        }
        long total = 0;
        long section = 0;
        long digit = 0;
        for (char c : text.trim().replace('两', '二').replace('〇', '零').toCharArray()) {
            int d = DIGITS.indexOf(c);
            if (d >= 0) {
                digit = d;
            } else if (c == '十') {
                section += (digit == 0 ? 1 : digit) * 10;
                digit = 0;
            } else if (c == '百') {
                section += digit * 100;
                digit = 0;
            } else if (c == '千') {
                section += digit * 1000;
                digit = 0;
            } else if (c == '万') {
                total += (section + digit) * 10000;
                section = 0;
                digit = 0;
            } else {
                return -1;
            }
        }
        return total + section + digit;
    }

    public static String toPinyin(String text) {
        return PinyinUtil.toPinyin(text);
    }
}
