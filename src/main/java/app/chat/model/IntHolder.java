/*
 * Holds one int count in a public field, set by the constructor.
 */
package app.chat.model;

public class IntHolder {
    public int count;

    public IntHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
