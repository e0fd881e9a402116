/*
 * Callback that reports either a typed result or an error code with a message.
 */
package app.util;

public interface Callback2<T> {

    void onSuccess(T result);

    void onError(int code, String message);
}
