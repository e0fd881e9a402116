/*
 * Contract for converters that rewrite HTML one way with encodeHtml and back with decodeHtml.
 */
package app.attachment.dom.html;

public interface HtmlConverter {
    String encodeHtml(String html);
    String decodeHtml(String html);
}
