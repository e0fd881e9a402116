/*
 * Pairs a string with a boolean flag; both are public fields set by the constructor.
 */
package app.chat.model;

public class StringFlagPair {
    public String text;
    public boolean flag;

    public StringFlagPair(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }

    public String getText() {
        return text;
    }

    public boolean getFlag() {
        return flag;
    }
}
