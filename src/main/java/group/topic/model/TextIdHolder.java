/*
 * Pairs an int id with optional text; the one-argument constructor leaves text null.
 */
package group.topic.model;

public class TextIdHolder {
    public TextIdHolder(int id) {
        this.id = id;
    }

    public TextIdHolder(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int id;
    public String text;
}
