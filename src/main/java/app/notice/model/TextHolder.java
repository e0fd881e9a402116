/*
 * Boxes a String in a mutable object. The text may be null, since neither the constructor nor
 * setText checks it.
 */
package app.notice.model;

/**
 * 消息：文本实体
 */
public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
