package app.editor;

import java.util.UUID;

/**
 * Receives the value a script in the editor page returns. Each callback has its own id, which the
 * page passes back with the result so the bridge can find the waiting callback.
 */
public abstract class StringCallback {

    private final String callbackId = UUID.randomUUID().toString();

    public String getCallbackId() {
        return callbackId;
    }

    public String getKey() {
        return callbackId;
    }

    /**
     * A callback that returns true gets all the values of the script through onResult(String...).
     */
    public boolean isMultiResult() {
        return false;
    }

    public abstract void onResult(String result);

    public void onResult(String... results) {
        onResult(results == null || results.length == 0 ? null : results[0]);
    }
}
