/*
 * Holds one text string in a public field, returned by getText.
 */
package app.chat.model;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
