package app.cache;

/**
 * Outcome of one server operation: onSuccess with its result, or onError with the server's
 * result code and message.
 */
public interface OperationCallback {

    void onSuccess(Object result);

    void onError(int code, String message);
}
