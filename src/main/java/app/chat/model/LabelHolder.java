/*
 * Holds one string label in a public field; it has no getter.
 */
package app.chat.model;

public class LabelHolder {
    public String label;

    public LabelHolder(String label) {
        this.label = label;
    }
}
