/*
 * Pairs an int count with a string label, both public fields with plain getters.
 */
package app.chat.model;

public class IntStringPair {

    public int count;
    public String label;

    public IntStringPair(int count, String label) {
        this.count = count;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

}
