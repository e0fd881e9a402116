/*
 * Wraps one int index; there is no setter, but the field is public.
 */
package app.notice.model;

public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
