/*
 * Holds one string value in a public field with a getter.
 */
package app.chat.model;

public class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
