/*
 * Holds one text string that can be read and replaced through its getter and setter.
 */
package app.chat.model;

public class MutableTextHolder {
    public String text;

    public MutableTextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
