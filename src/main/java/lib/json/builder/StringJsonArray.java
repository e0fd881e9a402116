package lib.json.builder;

import org.json.JSONArray;

/**
 * A JSON array of strings, built one value at a time.
 */
public class StringJsonArray extends JSONArray {

    public StringJsonArray add(String value) {
        put(value);
        return this;
    }
}
