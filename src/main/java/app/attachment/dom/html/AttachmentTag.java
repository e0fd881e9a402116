/*
 * Mutable holder for the style and attribute strings that AttachmentHtmlCodec splices into a
 * generated span. The codec never sets type.
 */
package app.attachment.dom.html;

public class AttachmentTag {
    public String style;

    public String attributes;
    public int type;

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    public String getAttributes() {
        return attributes;
    }

    public int getType() {
        return type;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public void setType(int type) {
        this.type = type;
    }
}
