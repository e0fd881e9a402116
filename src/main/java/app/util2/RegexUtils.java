/*
 * Regular-expression checks and extractions over text: URLs, e-mail addresses, ISBNs, mobile
 * numbers, and @-mention ranges. The is* methods use Pattern.matches, which must cover the whole
 * input. containsUrl, the extract methods and findMentionRanges search for matches anywhere in the
 * text.
 */
package app.util2;

import android.util.SparseIntArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * Matches http, https or ftp in any letter case, followed by "://" and a run of the listed
     * ASCII URL characters. The match stops at a space or any non-ASCII character.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("((https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))", Pattern.CASE_INSENSITIVE);

    public static boolean isEmail(String email) {
        if (email == null)
            return false;
        String regex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        return Pattern.matches(regex, email);
    }

    public static boolean isIsbn(String isbn) {
        if (StringUtils3.isEmpty(isbn))
            return false;
        String regex = "(\\d){1,5}(-?(\\d){1,7}){3}-?(\\d|X)";
        // One to five digits, then three groups of 1 to 7 digits, each optionally preceded by a
        // hyphen, then a final digit or an upper-case X. For example, "978-7-111-12345-6" matches.
        return Pattern.matches(regex, isbn);
    }

    public static boolean isMobile(String number) {
        if (number == null)
            return false;
        String regex = "^(1)\\d{10}$";
        // Exactly 11 digits starting with 1. For example, "13800000000" matches, while a leading
        // "+86" or a space does not.
        return Pattern.matches(regex, number);
    }

    public static boolean containsUrl(String text) {
        if (StringUtils3.isEmpty(text))
            return false;
        Matcher matcher = URL_PATTERN.matcher(text);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查找文本中所有@提及的范围，key为匹配到的@符号的索引，value为匹配结束后的一个位置
     * （包含其后紧跟的空格或逗号）。
     */
    public static SparseIntArray findMentionRanges(String text) {
        if (StringUtils3.isEmpty(text))
            return null;
        SparseIntArray mentionRangeArray = new SparseIntArray();
        // The pattern is compiled on every call. Java's \w covers only [A-Za-z0-9_] here, plus the
        // middle dot. For example, "@Tom, hi" yields key 0 with end 6, because the comma and space
        // after the name are included.
        Pattern pattern = Pattern.compile("@+[\\w·]+[\\s+,，]*");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            mentionRangeArray.put(matcher.start(), matcher.end());
        }
        return mentionRangeArray;
    }

    public static SparseIntArray findMentionRanges(CharSequence text) {
        // Unlike the String form, empty text is not rejected here, so it returns an empty array
        // rather than null.
        if (text == null)
            return null;
        SparseIntArray mentionRangeArray = new SparseIntArray();
        Pattern pattern = Pattern.compile("@+[\\w·]+[\\s+,，]*");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            mentionRangeArray.put(matcher.start(), matcher.end());
        }
        return mentionRangeArray;
    }

    public static String extractIsbn(String isbn) {
        if (StringUtils3.isEmpty(isbn))
            return null;
        String regex = "(\\d){1,5}(-?(\\d){1,7}){3}-?(\\d|X)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(isbn);
        // The loop returns on its first pass, so only the first match is returned.
        while (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    public static String extractUrl(String text) {
        if (StringUtils3.isEmpty(text))
            return null;
        Matcher matcher = URL_PATTERN.matcher(text);
        // Returns only the first URL found.
        while (matcher.find()) {
            return matcher.group();
        }
        return null;
    }
}
