/*
 * Wraps one String value, exposed through the public field and the getter.
 */
package d.g.w.e1.model;

public class ValueHolder {
    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
