/*
 * Holds two ClassPPT values, first and second, each readable and replaceable through getters and
 * setters.
 */
package app.chat.model;

import com.elnoren.mobile.fanya.ClassPPT;

public class PptPair {
    public ClassPPT first;
    public ClassPPT second;

    public PptPair(ClassPPT first, ClassPPT second) {
        this.first = first;
        this.second = second;
    }

    public ClassPPT getFirst() {
        return first;
    }

    public ClassPPT getSecond() {
        return second;
    }

    public void setFirst(ClassPPT first) {
        this.first = first;
    }

    public void setSecond(ClassPPT second) {
        this.second = second;
    }

    /**
     * This constructor sets only first; second stays null until setSecond is called.
     */
    public PptPair(ClassPPT first) {
        this.first = first;
    }
}
