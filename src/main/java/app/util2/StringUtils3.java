package app.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils3 {

    /**
     * null 和长度为 0 的字符串都算空。
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isEmptyText(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isEmptyString(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isNull(CharSequence str) {
        return isEmpty(str);
    }

    /**
     * null、空串和只含空白的字符串都算空白。
     */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isBlankText(CharSequence str) {
        return isBlank(str);
    }

    /**
     * Same test as isBlank; the attendance schedule compares group names with it.
     */
    public static boolean forwardButton(CharSequence str) {
        return isBlank(str);
    }

    /**
     * True when the url is null or empty; callers go on only with a url that has text.
     */
    public static boolean isEmptyUrl(CharSequence url) {
        return isEmpty(url);
    }

    /**
     * True when the name is null or empty; the downloader goes on only with a name that has text.
     */
    public static boolean isEmptyName(CharSequence name) {
        return isEmpty(name);
    }

    /**
     * 比较两个字符串，两者都为 null 时相等。
     */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.toString().equals(b.toString());
    }

    public static boolean isSame(CharSequence a, CharSequence b) {
        return isEqual(a, b);
    }

    public static boolean isEquals(CharSequence a, CharSequence b) {
        return isEqual(a, b);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return isEqual(a, b);
    }

    public static boolean isSameString(CharSequence a, CharSequence b) {
        return isEqual(a, b);
    }

    public static boolean isSameText(CharSequence a, CharSequence b) {
        return isEqual(a, b);
    }

    public static boolean equalsValue(CharSequence a, CharSequence b) {
        return isEqual(a, b);
    }

    public static boolean equalsText(CharSequence a, CharSequence b) {
        return isEqual(a, b);
    }

    /**
     * 忽略大小写比较，两者都为 null 时相等。
     */
    public static boolean isEqualIgnoreCase(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.toString().equalsIgnoreCase(b.toString());
    }

    public static boolean equalsIgnore(CharSequence a, CharSequence b) {
        return isEqualIgnoreCase(a, b);
    }

    /**
     * Compares two file paths after making them absolute and removing a trailing separator.
     */
    public static boolean isSamePath(String path1, String path2) {
        if (path1 == null || path2 == null) {
            return path1 == path2;
        }
        return normalizePath(path1).equals(normalizePath(path2));
    }

    private static String normalizePath(String path) {
        String p = new File(path).getAbsolutePath();
        while (p.length() > 1 && p.endsWith(File.separator)) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    public static boolean isHttp(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("http://");
    }

    public static boolean isHttps(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("https://");
    }

    /**
     * http 或 https 地址
     */
    public static boolean isUrl(String url) {
        return isHttp(url) || isHttps(url);
    }

    public static boolean isHttpUrl(String url) {
        return isUrl(url);
    }

    public static boolean isWebUrl(String url) {
        return isUrl(url);
    }

    /**
     * UTF-8 编码，null 编码为空串。
     */
    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Like String.substring, but null stays null and the bounds are kept inside the string.
     */
    public static String substring(String text, int start, int end) {
        if (text == null) {
            return null;
        }
        start = Math.max(0, start);
        end = Math.min(text.length(), end);
        if (start >= end) {
            return "";
        }
        return text.substring(start, end);
    }

    /**
     * Unparseable input yields 0.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 复制文字到剪贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
    }

    /**
     * Returns a new builder holding text with every occurrence of keyword (ignoring case)
     * colored.
     */
    public static SpannableStringBuilder highlight(CharSequence text, String keyword, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        return applyHighlight(ssb, keyword, color);
    }

    /**
     * Colors every occurrence of keyword (ignoring case) in ssb itself and returns ssb.
     */
    public static SpannableStringBuilder applyHighlight(SpannableStringBuilder ssb, String keyword, int color) {
        if (ssb == null || isEmpty(keyword)) {
            return ssb;
        }
        String text = ssb.toString().toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int index = text.indexOf(key);
        while (index >= 0) {
            ssb.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(key, index + key.length());
        }
        return ssb;
    }
}
