/*
 * Rewrites empty iframe elements into span-wrapped ui-attachment elements that carry a layout
 * style, an atttype and a random attid, and rewrites such spans back into iframes. Both directions
 * use Matcher.appendReplacement over a StringBuffer, so text between matches passes through
 * unchanged.
 */
package app.attachment.dom.html;

import app.attachment.dom.AttTypes;
import app.base2.util.StringUtils2;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentHtmlCodec implements HtmlConverter {

    @Override
    public String encodeHtml(String html) {
        long start = System.currentTimeMillis();
        if (StringUtils2.isEmpty(html)) return "";
        // Only iframes with nothing between their tags match. For example, <iframe
        // src="x/insertVideo.html"></iframe> becomes a span holding <ui-attachment
        // src="x/insertVideo.html"></ui-attachment>.
        Matcher matcher = Pattern.compile("<iframe[^>]*?></iframe>", Pattern.CASE_INSENSITIVE).matcher(html);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String out = matcher.group();
            AttachmentTag tag = createTag(out);
            // When createTag returns null nothing is appended here, so the next appendReplacement
            // or appendTail copies the iframe unchanged.
            if (tag != null) {
                // The match goes through quoteReplacement so that appendReplacement reproduces it
                // literally. That same unescaping turns the doubled backslashes in the style and
                // attribute strings into one backslash before each quote.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(out)
                        .replaceAll("(?i)<iframe", Matcher.quoteReplacement("<span " + tag.getStyle() + tag.getAttributes() + "><ui-attachment"))
                        .replaceAll("(?i)</iframe>", "</ui-attachment></span>"));
            }
        }
        matcher.appendTail(sb);

        String out = sb.toString();
        String cost = "" + (System.currentTimeMillis() - start);
        return out;
    }

    private AttachmentTag createTag(String out) {
        AttachmentTag tag = null;

        if (out.contains("insertVoice.html")) {
            return null;
        }

        if (out.contains("insertVideo.html")) {
            tag = new AttachmentTag();
            // Zero height plus a bottom padding of 56.25% gives a box whose height is 9/16 of its
            // width.
            tag.setStyle("style=\\\\\"width:100%;height:0;padding-bottom:56.25%;margin:5px 0;display:block;\\\\\"");
            tag.setAttributes(buildAttributes(AttTypes.TYPE_VIDEO, UUID.randomUUID().toString()));
        } else if (out.contains("attach-module") && out.contains("attach-insert")) {
            tag = new AttachmentTag();
            tag.setAttributes(buildAttributes(AttTypes.TYPE_ATTACHMENT, UUID.randomUUID().toString()));
            tag.setStyle("style=\\\\\"width:100%;height:74px;margin:5px 0;display:block;\\\\\"");
        }

        return tag;
    }

    @Override
    public String decodeHtml(String html) {
        if (StringUtils2.isEmpty(html)) return "";
        // Any span that directly wraps an empty or whitespace-only ui-attachment matches. The
        // span's own attributes, such as style, atttype and attid, are dropped, while the
        // ui-attachment attributes stay on the iframe.
        Matcher matcher = Pattern.compile("<\\s*span[^>]*?><ui-attachment[^>]*?>\\s*</ui-attachment></span>", Pattern.CASE_INSENSITIVE).matcher(html);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String attDom = matcher.group();
            attDom = Matcher.quoteReplacement(attDom)
                    .replaceAll("(?i)<\\s*span[^>]*?><ui-attachment", "<iframe")
                    .replaceAll("(?i)</ui-attachment></span>", "</iframe>");
            matcher.appendReplacement(sb, attDom);
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String buildAttributes(int atttype, String attId) {
        String template = "atttype=\\\\\"%d\\\\\" attid=\\\\\"%s\\\\\"";
        return String.format(template, atttype, attId);
    }
}
