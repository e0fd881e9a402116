package reader.pages;

/**
 * Receives a single string value.
 */
public interface StringCallback {

    void onValue(String v);

}
