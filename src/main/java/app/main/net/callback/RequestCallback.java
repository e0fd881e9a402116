package app.main.net.callback;

/**
 * Answer of a server request, on the main thread: the parsed body, or the error.
 */
public interface RequestCallback {

    void onComplete(Object result);

    void onError(Throwable throwable);
}
