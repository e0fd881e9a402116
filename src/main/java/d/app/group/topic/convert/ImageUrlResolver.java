package d.app.group.topic.convert;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Turns a sized image-host url (one whose path carries a "&lt;w&gt;_&lt;h&gt;" size token, such
 * as an avatar thumbnail ".../120_120c/a.jpg") into the url of the full-size image, by putting
 * "origin" in place of the size token. Other urls, and urls already resolved, stay as they are.
 */
public class ImageUrlResolver {

    private static final String ORIGIN_TOKEN = "origin";
    private static final Pattern SIZE_TOKEN = Pattern.compile("/[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*/");

    public static String resolve(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        return SIZE_TOKEN.matcher(url).replaceFirst("/" + ORIGIN_TOKEN + "/");
    }
}
