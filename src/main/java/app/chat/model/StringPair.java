/*
 * Holds two strings, first and second, in public fields with getters.
 */
package app.chat.model;

public class StringPair {
    public String first;
    public String second;

    /**
     * The no-argument constructor leaves both strings null.
     */
    public StringPair() {}

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
