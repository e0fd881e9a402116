/*
 * Receives an event as an integer id plus a string payload.
 */
package reader.pages;

public interface EventListener {

    void onEvent(int id, String data);

}
