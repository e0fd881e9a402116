/*
 * Detects web addresses in text and turns emails, web addresses and phone-like digit runs in a
 * TextView into clickable links. Everything is driven by regular expressions, and URL_PATTERN is
 * shared by isUrl and both linkify methods.
 */
package app.image3;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Pattern;

import app.util2.StringUtils3;

public class LinkUtils {
    /**
     * 判断字符串中是否含有网址
     */
    public static boolean isUrl(String url) {
        if (StringUtils3.isEmpty(url)) {
            return false;
        }

        Pattern uri = Pattern.compile(URL_PATTERN);
        // find() succeeds on a match anywhere in the text, so "see example.com now" counts as
        // containing a URL.
        return uri.matcher(url).find();
    }

    /**
     * 为TextView增加自动识别其中的链接功能
     */
    public static void addAllLinks(TextView textView) {
        if (textView == null) {
            return;
        }

        // 添加邮箱链接
        Pattern pEmail = Pattern.compile("[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+");
        Linkify.addLinks(textView, pEmail, "email://");

        // 添加网址
        Linkify.addLinks(textView, Pattern.compile(URL_PATTERN), "http://");

        // 添加电话号码
        Pattern pPhone = Pattern.compile("[0-9](([0-9]*[/-]?)*)[0-9]");
        // The filter keeps matches of 6 to 15 characters, separators included: "12-3456" (7) is
        // linked, "12345" is not.
        Linkify.addLinks(textView, pPhone, "phone://", (s, start, end) -> {
            int length = end - start;
            return length >= 6 && length <= 15;
        }, null);

        // Without this movement method, taps on the link spans do not open them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void addHttpLinks(TextView textView) {
        if (textView == null) {
            return;
        }
        Linkify.addLinks(textView, Pattern.compile(URL_PATTERN), "http://");
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Optional http, https or ftp scheme. Then either a dotted IPv4 address with each part 0 to
     * 255, or domain labels ending in one of the listed suffixes, each with an optional port. Then
     * an optional path.
     */
    public static final String URL_PATTERN = "((http[s]{0,1}|ftp)://)?" +
            "(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}"//IP开头
            + "(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)"//IP结尾 端口
            + "|(([a-zA-Z0-9\\-]+\\.)+"//开头域名
            + "((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)"
            + "|(top)|(cn)|(wang)"
            + "|(net)|(org)|(co)|(cc)" + "|(me)|(pw)|(la)|(asia)|(biz)|(mobi)"
            + "|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)"//结尾域名 端口
            + "(/[a-zA-Z0-9\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?";//文档路径

}
