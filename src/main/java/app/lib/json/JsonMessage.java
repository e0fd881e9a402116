package app.lib.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object built key by key for a message; toString() gives the JSON text. A value that
 * JSON can't hold (NaN or infinite numbers) is left out.
 */
public class JsonMessage {

    private final JSONObject json = new JSONObject();

    public JsonMessage put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonMessage put(String key, double value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
