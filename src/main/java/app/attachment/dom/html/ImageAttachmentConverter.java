/*
 * Wraps each img element in a div that holds a ui-attachment element and is tagged with the image
 * atttype. When the tag has a data-width, the div also gets a style whose bottom padding keeps the
 * data-height to data-width ratio. Each dimension is read from the tag text by its own regex scan,
 * and the ratio is written as a percentage with two decimals.
 */
package app.attachment.dom.html;

import android.text.TextUtils;

import app.attachment.dom.AttTypes;
import app.base2.util.StringUtils2;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageAttachmentConverter implements HtmlConverter {

    @Override
    public String encodeHtml(String html) {
        if (StringUtils2.isEmpty(html)) return "";
        // Case-sensitive match of an img start tag plus an optional closing tag after whitespace.
        // A missing closing tag is appended so that both replace calls produce a balanced div.
        Matcher matcher = Pattern.compile("<img[^>]*?>(\\s*</img>)?").matcher(html);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String out = matcher.group();
            if (!out.endsWith("</img>")) out += "</img>";
            int width = parseDataWidth(out);
            int height = parseDataHeight(out);
            // When data-width is missing, width is 0 and no aspect-ratio style is added.
            String imageStyle = aspectRatioStyle(width, height);

            String typeAttribute = typeAttribute(AttTypes.TYPE_IMAGE);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(out)
                    .replace("<img", "<div " + imageStyle + typeAttribute + "><ui-attachment")
                    .replace("</img>", "</ui-attachment></div>"));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    @Override
    public String decodeHtml(String html) {
        return null;
    }

    public static String typeAttribute(int type) {
        String template = "atttype=\\\\\"%d\\\\\"";
        return String.format(template, type);
    }

    public static String aspectRatioStyle(int width, int height) {
        String template = "style=\\\\\"max-width:100%%;height:0;padding-bottom:%.2f%%\\\\\"";
        // 宽高比
        if (width <= 0) return "";
        // For data-width 1600 and data-height 900 this gives 56.25, written as
        // padding-bottom:56.25%. A missing height gives 0.00%.
        float aspectRatio = height * 100.0F / width;
        // The fixed locale keeps the decimal separator the same whatever the device locale is.
        return String.format(Locale.CHINA, template, aspectRatio);
    }

    private int parseDataWidth(String out) {
        // The greedy leading .* lets a later repeat of data-width on the same line win. A value
        // beyond int range makes parseInt throw out of encodeHtml.
        Matcher m = Pattern.compile(".*data-width\\s*=\\s*\"(\\d+)\".*?").matcher(out);
        if (m.find()) {
            String data = m.group(1).trim();
            if (TextUtils.isDigitsOnly(data)) {
                return Integer.parseInt(data);
            }
        }
        return 0;
    }

    private int parseDataHeight(String out) {
        Matcher m = Pattern.compile(".*data-height\\s*=\\s*\"(\\d+)\".*?").matcher(out);
        if (m.find()) {
            String data = m.group(1).trim();
            if (TextUtils.isDigitsOnly(data)) {
                return Integer.parseInt(data);
            }
        }
        return 0;
    }
}
