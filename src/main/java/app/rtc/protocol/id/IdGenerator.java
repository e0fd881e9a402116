/*
 * Hands out increasing int ids from one static counter shared by all callers.
 */
package app.rtc.protocol.id;

public class IdGenerator {
    public static int counter = 100000000;

    public IdGenerator() {
    }

    /**
     * Returns the current value and then increments it, so the first call yields 100000000;
     * synchronized keeps concurrent callers from getting the same id.
     */
    public static synchronized int next() {
        return counter++;
    }
}
